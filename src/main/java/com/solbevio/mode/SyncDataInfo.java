/*
 * Mutable holder for the parameters of a data sync: role and account ids plus start, end and
 * lastsync values. It has plain accessors and no checks, and every field reads zero until set.
 */
package com.solbevio.mode;

public class SyncDataInfo {
    /**
     * Held as an int, while ApiImpl.syncRoleData takes role_id as a long, so passing it there
     * widens without loss.
     */
    private int role_id;
    private int account_id;
    private long start;
    private long end;
    private long lastsync;

    public int getRole_id() {
        return role_id;
    }

    public void setRole_id(int role_id) {
        this.role_id = role_id;
    }

    public int getAccount_id() {
        return account_id;
    }

    public void setAccount_id(int account_id) {
        this.account_id = account_id;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public long getLastsync() {
        return lastsync;
    }

    public void setLastsync(long lastsync) {
        this.lastsync = lastsync;
    }
}
