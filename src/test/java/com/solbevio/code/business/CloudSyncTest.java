/*
 * Tests SyncBusiness.syncRoleData against CloudStubServer. After a login, the first sync downloads
 * recent records; a later sync uploads local additions and deletion marks and pulls the server's
 * added and deleted records and members. Replies arrive on Robolectric's main looper, so each sync
 * is followed by CloudTestBase.await with a condition on the local RoleDataDBUtil rows. Record
 * times come from ago(), built on the app's TimeUtil clock. Other cases cover record ids above
 * 2^24, a download cut off by an expired session, and a reply without a record list.
 */
package com.solbevio.code.business;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solbevio.code.db.RoleDataDBUtil;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.code.util.TimeUtil;
import com.solbevio.mode.RoleDataInfo;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.json.JsonAccountProfileInfo;
import com.solbevio.mode.json.JsonLoginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import cloudstub.CloudStubServer;

/**
 * Two-way sync at start-up (J3) against the cloud stand-in, after the login download (J6).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest extends CloudTestBase {
    /**
     * Millisecond spans: HOUR is 3,600,000 and DAY is 86,400,000.
     */
    private static final long HOUR = 3600000L, DAY = 24 * HOUR;

    /** A weight time some ms before the app's own clock. */
    private static String ago(long ms) {
        // Takes TimeUtil's current time as a timestamp, subtracts ms and formats it back, so
        // ago(DAY) is this moment yesterday in the app's own time format.
        return TimeUtil.parseTimes(TimeUtil.getTimestamp(TimeUtil.getCurDateAndTime()) - ms);
    }

    @Test
    public void startUpSyncMergesMembersAndRecordsBothWays() throws Exception {
        int account = server.addAccount("cy@mail.example", "secret1");
        int ann = server.addRole(account, "Ann"), bob = server.addRole(account, "Bob");
        long kept = server.addRecord(ann, ago(3 * DAY), 60f), goneElsewhere = server.addRecord(ann, ago(2 * DAY), 61f);
        long deletedHere = server.addRecord(ann, ago(DAY), 62f), bobs = server.addRecord(bob, ago(DAY), 80f);
        long old = server.addRecord(ann, ago(60 * DAY), 59f); // before the month LoginActivity fetches

        JsonLoginInfo info = login("cy@mail.example", "secret1");
        // The form that takes the role list from the login reply is the sync that follows login.
        SyncBusiness.getInstance(ctx).syncRoleData(info.getRole());
        RoleDataDBUtil db = RoleDataDBUtil.getInstance(ctx);
        await(() -> db.findRoleDataById(deletedHere) != null && db.findRoleDataById(bobs) != null);
        // Three of the first role's four records arrive; the one dated 60 days back is not
        // downloaded.
        assertEquals(3, db.findRoleDataAllByRoleId(ann, 0, 10).size());

        // here: a new weighing and a deletion made offline
        DataEngine engine = DataEngine.getInstance(ctx);
        // onAddWeight stores the weighing with id 0, so it counts as not yet uploaded.
        RoleDataInfo fresh = engine.onAddWeight(70.5f, "70.5", (byte) 1, engine.findRole(ann));
        RoleDataInfo mark = db.findRoleDataById(deletedHere);
        // An uploaded record is deleted by setting isdelete to 1 and saving it, which leaves the
        // row for the next sync to report.
        mark.setIsdelete(1);
        db.modifyRoleDataByTime(mark);
        // elsewhere: a record added, one deleted, a member added and one deleted
        long addedElsewhere = server.addRecord(ann, ago(HOUR), 63f);
        server.deleteRecord(goneElsewhere);
        int cy = server.addRole(account, "Cy");
        assertEquals("ok", call(api -> api.deleteRole(bob))[0]);

        // The form without arguments is the later, two-way sync.
        SyncBusiness.getInstance(ctx).syncRoleData();
        await(() -> db.findRoleDataById(addedElsewhere) != null && db.findRoleDataById(goneElsewhere) == null
                && db.findRoleDataById(deletedHere) == null && db.findRoleDataByRoleIdAndTime(ann, fresh.getWeight_time()).getId() != 0);
        List<RoleInfo> roles = engine.findRoleALL();
        // The member list follows the server: the role deleted through the API is gone and the
        // role added there comes second.
        assertArrayEquals(new int[]{ann, cy}, new int[]{roles.get(0).getId(), roles.get(1).getId()});
        // The deleted role's records are removed together with it.
        assertNull(db.findRoleDataById(bobs));
        assertNotNull(db.findRoleDataById(addedElsewhere));
        assertNull(db.findRoleDataById(goneElsewhere));
        assertNull(db.findRoleDataById(deletedHere));
        long freshId = db.findRoleDataByRoleIdAndTime(ann, fresh.getWeight_time()).getId();
        assertNotEquals(0, freshId);

        // The server keeps the 60-day-old record it never sent and now holds the uploaded weighing
        // under its new id; the record deleted there and the one marked here are both gone.
        List<String> onServer = new ArrayList<>();
        for (JsonObject o : server.records(ann)) {
            onServer.add(o.get("id").getAsLong() + " " + o.get("weight").getAsFloat());
        }
        assertEquals("[" + kept + " 60.0, " + old + " 59.0, " + addedElsewhere + " 63.0, " + freshId + " 70.5]",
                onServer.toString());
    }

    @Test
    public void recordIdsPastFloatPrecisionAreDeletedAndFetchedExactly() throws Exception {
        int account = server.addAccount("cy@mail.example", "secret1");
        int ann = server.addRole(account, "Ann");
        // a cloud that has stored millions of records before
        Field nextId = CloudStubServer.class.getDeclaredField("nextId");
        nextId.setAccessible(true);
        nextId.setInt(server, (1 << 24) + 1);
        long gone = server.addRecord(ann, ago(2 * DAY), 60f), kept = server.addRecord(ann, ago(DAY), 61f);
        SyncBusiness.getInstance(ctx).syncRoleData(login("cy@mail.example", "secret1").getRole());
        RoleDataDBUtil db = RoleDataDBUtil.getInstance(ctx);
        await(() -> db.findRoleDataById(gone) != null && db.findRoleDataById(kept) != null);

        // One deletion and one addition on the server; the next sync must match these large ids
        // exactly to drop the right row and store the new one.
        server.deleteRecord(gone);
        long added = server.addRecord(ann, ago(HOUR), 62f);
        SyncBusiness.getInstance(ctx).syncRoleData();
        await(() -> db.findRoleDataById(added) != null && db.findRoleDataById(gone) == null);
        assertNotNull(db.findRoleDataById(added));
        assertNull(db.findRoleDataById(gone));
        // The untouched record, whose id differs by one, must stay.
        assertNotNull(db.findRoleDataById(kept));
    }

    @Test
    public void addedRecordsAreAskedForAgainAfterTheirDownloadFailed() throws Exception {
        int account = server.addAccount("cy@mail.example", "secret1");
        int ann = server.addRole(account, "Ann");
        long added = server.addRecord(ann, ago(DAY), 60f);
        server.deleteRecord(server.addRecord(ann, ago(2 * DAY), 61f));
        login("cy@mail.example", "secret1");
        DataEngine engine = DataEngine.getInstance(ctx);
        SyncBusiness.getInstance(ctx).syncRoleData();
        // one reply at a time until the request for the changes is out, then wait for its reply
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // The role's sync state turning non-null marks the point where the request for changes has
        // gone out.
        while (engine.getSyncDataInfo(ann) == null) {
            if (main.isIdle()) Thread.sleep(5); else main.runOneTask();
        }
        while (main.isIdle()) Thread.sleep(5);
        // the session ends before the added record's download
        server.expireTokens();
        // Running the queued reply lets the sync go on to the download, which the server now
        // refuses.
        main.idle();
        // A direct API login renews the session on the server without JsonBusiness storing
        // anything.
        call(api -> api.login("cy@mail.example", null, null, null, StandardUtil.md5("secret1"), "data"));

        // This sync must ask again for the record whose download failed, even though the role's
        // sync state was already saved before that failure.
        SyncBusiness.getInstance(ctx).syncRoleData();
        RoleDataDBUtil db = RoleDataDBUtil.getInstance(ctx);
        await(() -> db.findRoleDataById(added) != null);
        assertNotNull(db.findRoleDataById(added));
    }

    @Test
    public void syncReplyWithoutARecordListIsTakenAsEmpty() {
        // A reply whose mdata is null must not throw; the test passes if onSyncRoleDataInfo
        // returns.
        new JsonBusiness(ctx).onSyncRoleDataInfo(new Gson().fromJson("{\"mdata\":null,\"lastsync\":5}", JsonAccountProfileInfo.class), 0L);
    }
}
