/*
 * Groups one AccountInfo with lists of RoleInfo and RemindeWeightTimeInfo. No field is
 * initialised, so each getter returns null until a parser fills it, and a missing key leaves that
 * field null.
 */
package com.solbevio.mode.json;

import com.solbevio.mode.AccountInfo;
import com.solbevio.mode.RemindeWeightTimeInfo;
import com.solbevio.mode.RoleInfo;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class JsonLoginInfo {
    private AccountInfo account;
    private ArrayList<RoleInfo> role;
    private ArrayList<RemindeWeightTimeInfo> remind;

    public AccountInfo getAccount() {
        return account;
    }

    public ArrayList<RoleInfo> getRole() {
        return role;
    }

    public ArrayList<RemindeWeightTimeInfo> getRemind() {
        return remind;
    }

    public static Type getType() {
        return JsonLoginInfo.class;
    }
}
