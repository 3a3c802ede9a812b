/*
 * Read-only update record with version, upgrade_time, url and required, all strings, so any
 * version comparison or test of required must parse text. It is Serializable, and getType returns
 * its plain class.
 */
package com.solbevio.mode.json;

import java.io.Serializable;
import java.lang.reflect.Type;

public class JsonAppUpdateInfo implements Serializable {
    private String version;
    private String upgrade_time;
    private String url;
    private String required;

    public String getVersion() {
        return version;
    }

    public String getUpgrade_time() {
        return upgrade_time;
    }

    public String getUrl() {
        return url;
    }

    public String getRequired() {
        return required;
    }

    public static Type getType() {
        return JsonAppUpdateInfo.class;
    }
}
