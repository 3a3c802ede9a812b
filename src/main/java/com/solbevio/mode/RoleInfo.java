/*
 * Mutable profile of one role under an account: id and account_id, nickname, sex and birthday
 * strings, an int height, a float weight_goal, icon_image_path, create and modify times as
 * strings, and an int current_state. It is Serializable, and JsonRolesInfo and JsonLoginInfo carry
 * lists of it.
 */
package com.solbevio.mode;

import java.io.Serializable;

public class RoleInfo implements Serializable {
    /**
     * Public key text shared by callers; lookups by key match exact strings, so the writer and the
     * reader must both use this constant.
     */
    public static final String ROLE_KEY = "role_info";

    private int id;
    private int account_id;
    private String nickname;
    private String sex;
    private String birthday;
    /**
     * Numeric here but a String in JsonRoleInfo, as is weight_goal, so filling this field from
     * that class needs parsing, which throws on null or non-numeric text.
     */
    private int height;
    private float weight_goal;
    private String icon_image_path;
    private String create_time;
    private String modify_time;
    private int current_state;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAccount_id() {
        return account_id;
    }

    public void setAccount_id(int account_id) {
        this.account_id = account_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public float getWeight_goal() {
        return weight_goal;
    }

    public void setWeight_goal(float weight_goal) {
        this.weight_goal = weight_goal;
    }

    public String getIcon_image_path() {
        return icon_image_path;
    }

    public void setIcon_image_path(String icon_image_path) {
        this.icon_image_path = icon_image_path;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getModify_time() {
        return modify_time;
    }

    public void setModify_time(String modify_time) {
        this.modify_time = modify_time;
    }

    public int getCurrent_state() {
        return current_state;
    }

    public void setCurrent_state(int current_state) {
        this.current_state = current_state;
    }
}
