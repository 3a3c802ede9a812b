/*
 * Holds a list of RoleDataInfo readings and a lastsync long; gson builds it from an
 * already-decoded data object by a JSON round trip.
 */
package com.solbevio.mode.json;

import com.google.gson.Gson;
import com.solbevio.mode.RoleDataInfo;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class JsonAccountProfileInfo {
    /**
     * Starts empty, so a missing mdata key still yields an empty list rather than null.
     */
    private ArrayList<RoleDataInfo> mdata = new ArrayList<>();
    private long lastsync;

    public ArrayList<RoleDataInfo> getMdata() {
        return mdata;
    }

    public long getLastsync() {
        return lastsync;
    }

    public static Type getType() {
        return JsonAccountProfileInfo.class;
    }

    public static JsonAccountProfileInfo gson(Object data) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(data), JsonAccountProfileInfo.class);
    }
}
