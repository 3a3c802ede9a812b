/*
 * Tests the first history download run by DataProcessor.InitLoadData. Each test seeds an account,
 * its members and their records on the test server from CloudTestBase, then logs in. It runs the
 * load through a callback and waits until either branch has answered, then reads the local
 * database back. The tests check that the account's loaded flag turns on, that each member's
 * records arrive newest first with a sync start of 1, that a stopped server yields a failure
 * rather than a hang, and that an account with no members still succeeds.
 */
package com.solbevio.btcontrol.newversion.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solbevio.btcontrol.newversion.intface.LoadDataCallback;
import com.solbevio.code.business.CloudTestBase;
import com.solbevio.code.db.RoleDataDBUtil;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.mode.RoleDataInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * First full download of an account's history (J11) from the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudInitLoadTest extends CloudTestBase {

    /**
     * Turns the asynchronous callback into a return value. Each branch writes result[0], and
     * await(...) blocks until that slot is no longer null.
     */
    private String load(Activity activity) throws Exception {
        final String[] result = new String[1];
        new DataProcessor.InitLoadData(activity).loadData(new LoadDataCallback() {
            @Override
            public void onSuccess(Object r) {
                // Concatenating with "" means even a null result becomes the text "null", which
                // still ends the wait.
                result[0] = "" + r;
            }

            @Override
            public void onFailure(String r, int code) {
                // The message and code are dropped, because the tests only need to tell success
                // from failure.
                result[0] = "failure";
            }
        });
        await(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void firstDownloadFetchesEveryMembersWholeHistory() throws Exception {
        int account = server.addAccount("di@mail.example", "secret1");
        int ann = server.addRole(account, "Ann"), bob = server.addRole(account, "Bob");
        server.addRecord(ann, "2019-03-01 07:00:00", 64f);
        server.addRecord(ann, "2024-06-01 07:30:00", 62f);
        server.addRecord(bob, "2021-01-01 20:00:00", 81f);
        login("di@mail.example", "secret1");
        // This precondition makes the later assertTrue prove that the load itself set the flag.
        assertFalse(Account.getInstance(ctx).isCurrentAccountDataLoaded());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("Success", load(activity));
        assertTrue(Account.getInstance(ctx).isCurrentAccountDataLoaded());
        List<String> local = new ArrayList<>();
        for (int role : new int[]{ann, bob}) {
            for (RoleDataInfo r : RoleDataDBUtil.getInstance(ctx).findRoleDataAllByRoleId(role, 0, 10)) {
                local.add(r.getRole_id() + " " + r.getWeight_time() + " " + r.getWeight());
            }
            assertEquals(1, DataEngine.getInstance(ctx).getSyncDataInfo(role).getStart());
        }
        // Ann's 2024 record comes before her 2019 one, so the query returns the newest first.
        // Bob's record follows because the loop visits ann before bob.
        assertEquals("[" + ann + " 2024-06-01 07:30:00 62.0, " + ann + " 2019-03-01 07:00:00 64.0, "
                + bob + " 2021-01-01 20:00:00 81.0]", local.toString());

        // with the cloud unreachable the load reports a failure instead of hanging
        server.stop();
        // The same activity is reused for the second load, now with the server stopped.
        assertEquals("failure", load(activity));
    }

    @Test
    public void anAccountWithoutMembersHasNothingToDownload() throws Exception {
        server.addAccount("ed@mail.example", "secret1");
        login("ed@mail.example", "secret1");
        // With no members there is nothing to fetch, yet the load must still report Success and
        // mark the account loaded.
        assertEquals("Success", load(Robolectric.buildActivity(Activity.class).setup().get()));
        assertTrue(Account.getInstance(ctx).isCurrentAccountDataLoaded());
    }
}
