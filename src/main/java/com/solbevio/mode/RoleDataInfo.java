/*
 * Mutable record of one reading for a role: the float weight and further float measures, the
 * weight_time and sync_time strings, account_id and role_id, scale fields, and height, sex and age
 * ints. Gson round trips build lists of it in JsonAccountProfileInfo and JsonRoleDataInfo, and
 * maps of it in the date-keyed day and week helpers. Field names, not accessor names, therefore
 * decide which JSON keys fill it.
 */
package com.solbevio.mode;

public class RoleDataInfo extends BaseInfo {
    /**
     * A long id, so narrowing it to int anywhere would corrupt ids above Integer.MAX_VALUE.
     */
    private long id;
    private float weight;
    /**
     * getTime below returns this field, so a reading without weight_time reports a null time even
     * when the inherited time is set.
     */
    private String weight_time;
    private float bmi;
    private float axunge;
    private float bone;
    private float muscle;
    private float water;
    private float metabolism;
    private float body_age;
    private float viscera;
    private int account_id;
    private int role_id;
    private String sync_time;
    private int isdelete;
    /**
     * Gson reads the keys scaleweight and scaleproperty, which are the field names, although the
     * accessors are named ScaleWeight and ScaleProperty. scaleproperty, a byte, holds -128 to 127.
     */
    private String scaleweight;
    private byte scaleproperty;
    private long productid;
    /**
     * Held per reading as ints; RoleInfo keeps sex as a String, so passing sex between the two
     * types needs a conversion.
     */
    private int height;
    private int sex;
    private int age;
    private float r1;
    private int score;
    private float bw;
    /**
     * transient keeps it out of Java serialization and, under Gson's defaults, out of JSON too, so
     * every reading built by the gson helpers starts with expanded false.
     */
    private transient boolean expanded;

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

    public String getWeight_time() {
        return weight_time;
    }

    public void setWeight_time(String weight_time) {
        this.weight_time = weight_time;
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

    public float getBone() {
        return bone;
    }

    public void setBone(float bone) {
        this.bone = bone;
    }

    public float getMuscle() {
        return muscle;
    }

    public void setMuscle(float muscle) {
        this.muscle = muscle;
    }

    public float getWater() {
        return water;
    }

    public void setWater(float water) {
        this.water = water;
    }

    public float getMetabolism() {
        return metabolism;
    }

    public void setMetabolism(float metabolism) {
        this.metabolism = metabolism;
    }

    public float getBody_age() {
        return body_age;
    }

    public void setBody_age(float body_age) {
        this.body_age = body_age;
    }

    public float getViscera() {
        return viscera;
    }

    public void setViscera(float viscera) {
        this.viscera = viscera;
    }

    public int getAccount_id() {
        return account_id;
    }

    public void setAccount_id(int account_id) {
        this.account_id = account_id;
    }

    public int getRole_id() {
        return role_id;
    }

    public void setRole_id(int role_id) {
        this.role_id = role_id;
    }

    public String getSync_time() {
        return sync_time;
    }

    public void setSync_time(String sync_time) {
        this.sync_time = sync_time;
    }

    public int getIsdelete() {
        return isdelete;
    }

    public void setIsdelete(int isdelete) {
        this.isdelete = isdelete;
    }

    public long getProductid() {
        return productid;
    }

    public void setProductid(long productid) {
        this.productid = productid;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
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

    public float getR1() {
        return r1;
    }

    public void setR1(float r1) {
        this.r1 = r1;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public float getBw() {
        return bw;
    }

    public void setBw(float bw) {
        this.bw = bw;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getScaleWeight() {
        return scaleweight;
    }

    public void setScaleWeight(String scaleWeight) {
        this.scaleweight = scaleWeight;
    }

    public byte getScaleProperty() {
        return scaleproperty;
    }

    public void setScaleProperty(byte scaleProperty) {
        this.scaleproperty = scaleProperty;
    }

    /**
     * A reading's list time is its weight_time.
     */
    @Override
    public String getTime() {
        return weight_time;
    }
}
