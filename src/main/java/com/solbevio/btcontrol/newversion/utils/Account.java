/*
 * Keeps the ids of fully downloaded accounts as one comma-joined preference string under
 * KEY_LOADED and checks the signed-in account against it. It is a process-wide singleton built on
 * the application context, so holding it keeps no activity alive.
 */
package com.solbevio.btcontrol.newversion.utils;

import android.content.Context;

import com.solbevio.code.util.PrefsUtil;

import java.util.Arrays;
import java.util.List;

/**
 * Remembers which accounts have had their whole history downloaded once.
 */
public class Account {

    private static final String KEY_LOADED = "load_finished_accounts";

    private static Account instance;
    private Context context;

    private Account(Context context) {
        this.context = context;
    }

    public static synchronized Account getInstance(Context context) {
        if (instance == null) {
            instance = new Account(context.getApplicationContext());
        }
        return instance;
    }

    private List<String> loadedAccounts() {
        return Arrays.asList(SharedPreferencesUnit.getInstance(context).get(KEY_LOADED).split(","));
    }

    public boolean isCurrentAccountDataLoaded() {
        // The numeric id is turned into its decimal text to match the stored ids, e.g. id 42
        // matches "7,42".
        return loadedAccounts().contains("" + PrefsUtil.getInstance(context).getAccountInfo().getId());
    }

    public void setLoadFinishedAccounts(String accountId) {
        if (!loadedAccounts().contains(accountId)) {
            String loaded = SharedPreferencesUnit.getInstance(context).get(KEY_LOADED);
            // The first id is stored bare and each later one after a comma, giving "7" and then
            // "7,42".
            SharedPreferencesUnit.getInstance(context).put(KEY_LOADED, loaded.length() == 0 ? accountId : loaded + "," + accountId);
        }
    }
}
