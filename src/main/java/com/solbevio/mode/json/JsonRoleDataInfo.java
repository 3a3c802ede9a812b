/*
 * Wraps a list of RoleDataInfo readings, built by gson through a JSON round trip; the list starts
 * empty, so a missing data key gives an empty list.
 */
package com.solbevio.mode.json;

import com.google.gson.Gson;
import com.solbevio.mode.RoleDataInfo;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class JsonRoleDataInfo {
    private List<RoleDataInfo> data = new ArrayList<>();

    public List<RoleDataInfo> getData() {
        return data;
    }

    public static Type getType() {
        return JsonRoleDataInfo.class;
    }

    public static JsonRoleDataInfo gson(Object data) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(data), JsonRoleDataInfo.class);
    }
}
