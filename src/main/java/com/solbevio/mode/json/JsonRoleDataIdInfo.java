package com.solbevio.mode.json;

import com.google.gson.Gson;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class JsonRoleDataIdInfo {
    private List<List> added = new ArrayList<>();
    private List<List> deleted = new ArrayList<>();
    private long lastsync;

    public List<List> getAdded() {
        return added;
    }

    public void setAdded(List<List> added) {
        this.added = added;
    }

    public List<List> getDeleted() {
        return deleted;
    }

    public void setDeleted(List<List> deleted) {
        this.deleted = deleted;
    }

    public long getLastsync() {
        return lastsync;
    }

    public void setLastsync(long lastsync) {
        this.lastsync = lastsync;
    }

    public static Type getType() {
        return JsonRoleDataIdInfo.class;
    }

    public static JsonRoleDataIdInfo gson(Object data) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(data), JsonRoleDataIdInfo.class);
    }
}
