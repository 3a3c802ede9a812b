package com.solbevio.mode.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solbevio.mode.RoleDataInfo;
import java.lang.reflect.Type;
import java.util.Map;

public class JsonRoleDataWeekInfo {

    public static Type getType() {
        return JsonRoleDataWeekInfo.class;
    }

    /**
     * The data is an object keyed by date (yyyyMMdd) whose values are the period's averages.
     */
    public static Map<String, RoleDataInfo> gson(Object data) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(data),
                new TypeToken<Map<String, RoleDataInfo>>() {
                }.getType());
    }
}
