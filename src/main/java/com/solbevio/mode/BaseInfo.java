/*
 * Serializable base with a time string; RoleDataInfo overrides getTime to return its weight_time
 * instead.
 */
package com.solbevio.mode;

import java.io.Serializable;

public class BaseInfo implements Serializable {
    private String time;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
