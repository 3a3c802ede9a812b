/*
 * Mutable holder for one set of scale readings plus the person's sex, age and height. It has only
 * plain getters and setters, with no validation, unit handling or derived values. Numeric fields
 * read as zero and the two String fields as null until a setter runs, so a caller cannot tell an
 * unset reading from a real zero.
 */
package com.solbevio.code.bean;

public class DataBean {
	private long id;
    private float weight;
    private float bmi;
    private float axunge;
    private float muscle;
    private float viscera;
    private float bone;
    private float metabolism;
    private float water;
    private float corpulent;
    private float protein;
    /**
     * Kept as text. The class never parses it, so its format is whatever the caller stores.
     */
    private String weight_time;
    /**
     * Stored as a String next to the float weight field, and nothing here keeps the two values in
     * step.
     */
    private String scaleweight;
    private float bw;

    /**
     * A signed Java byte: a source value above 127 stored through the setter reads back as
     * negative.
     */
    private byte scaleproperty;

    /**
     * These three ints take any value as given, including zero or negative numbers.
     */
    private int sex;
    private int age;
    private int height;

    public String getScaleweight() {
        return scaleweight;
    }

    public void setScaleweight(String scaleweight) {
        this.scaleweight = scaleweight;
    }

    public float getCorpulent() {
        return corpulent;
    }

    public void setCorpulent(float corpulent) {
        this.corpulent = corpulent;
    }

    public float getProtein() {
        return protein;
    }

    public void setProtein(float protein) {
        this.protein = protein;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public float getBmi() {
        return bmi;
    }

    public void setBmi(float bmi) {
        this.bmi = bmi;
    }

    public float getAxunge() {
        return axunge;
    }

    public void setAxunge(float axunge) {
        this.axunge = axunge;
    }

    public float getMuscle() {
        return muscle;
    }

    public void setMuscle(float muscle) {
        this.muscle = muscle;
    }

    public float getViscera() {
        return viscera;
    }

    public void setViscera(float viscera) {
        this.viscera = viscera;
    }

    public float getBone() {
        return bone;
    }

    public void setBone(float bone) {
        this.bone = bone;
    }

    public float getMetabolism() {
        return metabolism;
    }

    public void setMetabolism(float metabolism) {
        this.metabolism = metabolism;
    }

    public float getWater() {
        return water;
    }

    public void setWater(float water) {
        this.water = water;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getWeight_time() {
        return weight_time;
    }

    public void setWeight_time(String weight_time) {
        this.weight_time = weight_time;
    }

    public byte getScaleproperty() {
        return scaleproperty;
    }

    public void setScaleproperty(byte scaleproperty) {
        this.scaleproperty = scaleproperty;
    }

    public float getBw() {
        return bw;
    }

    public void setBw(float bw) {
        this.bw = bw;
    }

    public float getR1() {
        return r1;
    }

    public void setR1(float r1) {
        this.r1 = r1;
    }

    /**
     * Declared after its accessors, which Java allows. Like the other floats it reads 0.0 until
     * setR1 is called.
     */
    private float r1;

}
