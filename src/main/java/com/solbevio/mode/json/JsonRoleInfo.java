package com.solbevio.mode.json;

import java.lang.reflect.Type;

public class JsonRoleInfo {
    private String birthday;
    private String height;
    private String icon_image_path;
    private String modify_time;
    private String nickname;
    private String sex;
    private String weight_goal;

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getIcon_image_path() {
        return icon_image_path;
    }

    public void setIcon_image_path(String icon_image_path) {
        this.icon_image_path = icon_image_path;
    }

    public String getModify_time() {
        return modify_time;
    }

    public void setModify_time(String modify_time) {
        this.modify_time = modify_time;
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

    public String getWeight_goal() {
        return weight_goal;
    }

    public void setWeight_goal(String weight_goal) {
        this.weight_goal = weight_goal;
    }

    public static Type getType() {
        return JsonRoleInfo.class;
    }
}
