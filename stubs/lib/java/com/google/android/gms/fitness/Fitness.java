/*
 * A stand-in for com.google.android.gms.fitness.Fitness of play-services-fitness (not served by
 * the registries this build uses), with only what this app calls. Nothing reaches a fitness
 * service: the clients record what they are asked to do, for runs and tests on this machine.
 */
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class Fitness {

    /** Data sets handed to HistoryClient.insertData, oldest first. */
    public static final List<DataSet> INSERTED = new ArrayList<DataSet>();

    /** Accounts for which ConfigClient.disableFit was called, oldest first. */
    public static final List<GoogleSignInAccount> DISABLED = new ArrayList<GoogleSignInAccount>();

    public static ConfigClient getConfigClient(Context context, GoogleSignInAccount account) {
        return new ConfigClient(account);
    }

    public static HistoryClient getHistoryClient(Context context, GoogleSignInAccount account) {
        return new HistoryClient();
    }

    public static class ConfigClient {
        private final GoogleSignInAccount account;

        ConfigClient(GoogleSignInAccount account) {
            this.account = account;
        }

        public Task<Void> disableFit() {
            DISABLED.add(account);
            return Tasks.forResult(null);
        }
    }

    public static class HistoryClient {
        public Task<Void> insertData(DataSet dataSet) {
            INSERTED.add(dataSet);
            return Tasks.forResult(null);
        }
    }
}
