/*
 * Envelope of an int code, a msg and an untyped data object. The gson helpers of the other Json
 * classes turn that data object into typed objects by a JSON round trip.
 */
package com.solbevio.mode.json;

import java.lang.reflect.Type;

public class JsonCommonInfo {
    private int code;
    private String msg;
    private Object data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public static Type getType() {
        return JsonCommonInfo.class;
    }
}
