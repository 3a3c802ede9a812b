/*
 * Holds the added and deleted entries and a lastsync long, rebuilt by gson from a decoded data
 * object.
 */
package com.solbevio.mode.json;

import com.google.gson.Gson;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class JsonRoleDataIdInfo {
    /**
     * Raw inner lists: Gson fills them with its default types, so a JSON number such as 5 arrives
     * as the Double 5.0, and callers must convert it themselves.
     */
    private List<List> added = new ArrayList<>();
    private List<List> deleted = new ArrayList<>();
    private long lastsync;

    public List<List> getAdded() {
        return added;
    }

    public List<List> getDeleted() {
        return deleted;
    }

    public long getLastsync() {
        return lastsync;
    }

    public static Type getType() {
        return JsonRoleDataIdInfo.class;
    }

    public static JsonRoleDataIdInfo gson(Object data) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(data), JsonRoleDataIdInfo.class);
    }
}
