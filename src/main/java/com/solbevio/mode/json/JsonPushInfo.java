/*
 * Wraps a list of PushInfo; the list has no initialiser, so getList returns null until it is
 * filled.
 */
package com.solbevio.mode.json;

import com.solbevio.mode.PushInfo;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class JsonPushInfo {
    private ArrayList<PushInfo> list;

    public ArrayList<PushInfo> getList() {
        return list;
    }

    public static Type getType() {
        return JsonPushInfo.class;
    }
}
