package com.solbevio.mode.json;

import java.lang.reflect.Type;

public class JsonPushInfo {

    public static Type getType() {
        return JsonPushInfo.class;
    }
}
