package com.solbevio.code.business;

import com.google.gson.Gson;

/**
 * Maps untyped Gson output (maps, lists) or a JSON string onto a bean.
 */
public class JsonMapper {

    public static <T> T fromJson(Object src, Class<T> cls) {
        Gson gson = new Gson();
        if (src instanceof String) {
            return gson.fromJson((String) src, cls);
        }
        return gson.fromJson(gson.toJson(src), cls);
    }
}
