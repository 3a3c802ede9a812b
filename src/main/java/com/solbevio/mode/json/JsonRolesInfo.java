/*
 * Wraps a list of RoleInfo, built by gson through a JSON round trip of a decoded data object; the
 * list starts empty, so a missing roles key yields an empty list.
 */
package com.solbevio.mode.json;

import com.google.gson.Gson;
import com.solbevio.mode.RoleInfo;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class JsonRolesInfo {
    private List<RoleInfo> roles = new ArrayList<>();

    public List<RoleInfo> getRoles() {
        return roles;
    }

    public static Type getType() {
        return JsonRolesInfo.class;
    }

    public static JsonRolesInfo gson(Object data) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(data), JsonRolesInfo.class);
    }
}
