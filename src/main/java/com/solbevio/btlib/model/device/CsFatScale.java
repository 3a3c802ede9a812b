package com.solbevio.btlib.model.device;

/**
 * One body-fat reading as decoded from the scale. Weight and bone in kg, fat/muscle/water in %.
 */
public class CsFatScale {
    private int roleId;
    private double weight;
    private double axunge;
    private double age;
    private double bone;
    private double bmr;
    private double muscle;
    private double visceral_fat;
    private double water;
    private byte scaleProperty;
    private String scaleWeight;
    private float impedance;

    public int getRoleId() { return roleId; }
    public void setRoleId(int roleId) { this.roleId = roleId; }
    public double getWeight() { return weight; }
    public void setWeight(double weight) { this.weight = weight; }
    public double getAxunge() { return axunge; }
    public double getAge() { return age; }
    public double getBone() { return bone; }
    public double getBmr() { return bmr; }
    public double getMuscle() { return muscle; }
    public double getVisceral_fat() { return visceral_fat; }
    public double getWater() { return water; }
    public byte getScaleProperty() { return scaleProperty; }
    public void setScaleProperty(byte scaleProperty) { this.scaleProperty = scaleProperty; }
    public String getScaleWeight() { return scaleWeight; }
    public void setScaleWeight(String scaleWeight) { this.scaleWeight = scaleWeight; }
    public float getImpedance() { return impedance; }
    public void setImpedance(float impedance) { this.impedance = impedance; }
}
