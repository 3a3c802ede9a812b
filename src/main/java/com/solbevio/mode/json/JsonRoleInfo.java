/*
 * Carries a role's editable fields with every value as a String, including height and weight_goal.
 * Nothing here parses or checks them, so an empty or non-numeric height only shows up when a
 * caller converts it.
 */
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

    public String getHeight() {
        return height;
    }

    public String getIcon_image_path() {
        return icon_image_path;
    }

    public String getModify_time() {
        return modify_time;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSex() {
        return sex;
    }

    public String getWeight_goal() {
        return weight_goal;
    }

    public static Type getType() {
        return JsonRoleInfo.class;
    }
}
