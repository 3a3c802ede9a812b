package com.solbevio.code.bean;

public class SyncDataInfo {
    private float role_id;
    private long lastsync;
}
