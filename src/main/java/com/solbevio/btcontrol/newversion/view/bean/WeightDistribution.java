package com.solbevio.btcontrol.newversion.view.bean;

/**
 * One bucket of the weight distribution of people of a height: how many weigh this much.
 */
public class WeightDistribution {
    private float weight;
    private float count;

    public float getWeight() {
        return weight;
    }

    public float getCount() {
        return count;
    }
}
