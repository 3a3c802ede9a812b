package com.solbevio.code.listener;

import java.lang.reflect.Type;

public interface ApiImplListener {

    /**
     * @param data the untyped data of the response (may be null)
     * @param type the JsonXxx.getType() tag of the request, or null
     */
    void onSuccess(Object data, Type type);

    void onFailure(String msg, int code);
}
