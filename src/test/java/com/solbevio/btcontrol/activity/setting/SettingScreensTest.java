/*
 * Drives each settings row through the main screen's settings tab: account and password, units,
 * weight reminders, feedback, update download, cache clearing and the Google Fit link. Most tests
 * call logIn first, which creates and logs in an account with one member; open then taps a row and
 * returns the activity it started. Server-side effects are checked with fresh logins or server
 * fields, and the reminder test fires the scheduled alarm and follows it through the notification,
 * the tone service and the stop dialog. The update test signs the downloaded archive one of two
 * ways to show that only a matching signature is offered for install.
 */
package com.solbevio.btcontrol.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalletec.btcontrol.en.StartupScreens;
import com.dalletec.btcontrol.main.R;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.solbevio.btcontrol.activity.MandatoryUpgradeActivity;
import com.solbevio.btcontrol.activity.family.WeightGoalActivity;
import com.solbevio.btcontrol.fragment.SettingFragment;
import com.solbevio.btcontrol.newversion.utils.Account;
import com.solbevio.btcontrol.newversion.view.activity.NewMainActivity;
import com.solbevio.btcontrol.service.MusicService;
import com.solbevio.btcontrol.service.UpdataServer;
import com.solbevio.code.db.RemindWeightDBUtil;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.mode.RemindeWeightTimeInfo;
import com.solbevio.mode.RoleDataInfo;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.json.JsonLoginInfo;
import com.solbevio.view.button.SwitchButton;
import com.solbevio.view.dialog.TimeSelectDialog;
import com.solbevio.view.wheel.TosAdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The rows of the settings tab and their screens (J25-J31), driven as a user does against the
 * cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest extends StartupScreens {
    /**
     * Login mail shared by every test and checked against the account and feedback screens.
     */
    private static final String MAIL = "ann@mail.example";

    /**
     * Built lazily by settings and reused, so all rows open from the same main activity.
     */
    private NewMainActivity home;
    private int accountId;

    /**
     * Creates the server account with one member and logs in; marking the account as loaded is
     * part of the setup the main screen reads.
     */
    private void logIn() throws Exception {
        accountId = server.addAccount(MAIL, "secret1");
        server.addRole(accountId, "Ann");
        login(MAIL, "secret1");
        Account.getInstance(ctx).setLoadFinishedAccounts("" + accountId);
    }

    private ListView settings() {
        // The main activity is built only on the first call, and each later call just switches to
        // the settings tab again.
        if (home == null) home = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        home.findViewById(R.id.rb_set).performClick();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingFragment) return f.getView().findViewById(R.id.setting_listview);
        }
        // Null means the settings fragment was not attached after the tab click.
        return null;
    }

    /** Taps a row of the settings list; returns the screen it opened. */
    private Activity open(int row) throws Exception {
        // The row view is built and passed to the click so the list's listener receives a real
        // view.
        ListView list = settings();
        // Passing the row view along with the click hands the listener the same view it would get
        // from a real tap.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return next(home);
    }

    /**
     * The application shadow holds the started services and the latest popup window.
     */
    private static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /**
     * Reads from the decor view so views anywhere in the window are found.
     */
    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Fills the old password, the new one and its repeat in the change dialog, then confirms.
     */
    private String changePassword(Dialog d, String old, String pwd, String again) throws Exception {
        ((TextView) d.findViewById(R.id.change_pwd_old)).setText(old);
        ((TextView) d.findViewById(R.id.change_pwd_new)).setText(pwd);
        ((TextView) d.findViewById(R.id.change_pwd_new_sure)).setText(again);
        // The toast is reset so that a null return means no toast was raised.
        ShadowToast.reset();
        d.findViewById(R.id.change_pwd_sure).performClick();
        // Each attempt ends either with a refusal toast or with the dialog closing on success.
        await(() -> ShadowToast.getTextOfLatestToast() != null || !d.isShowing());
        // A null return means the change succeeded.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void accountShowsTheMailAndChangesThePasswordOnTheServer() throws Exception {
        // Row 1 is the account screen.
        logIn();
        Activity account = open(1);
        assertEquals(MAIL, text(account, R.id.account_value));
        account.findViewById(R.id.account_pw_button).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // "abc" is too short and is refused before any request is sent.
        assertEquals(ctx.getString(R.string.rlLengthLimitTip), changePassword(d, "secret1", "abc", "abc"));
        // A mismatched repeat is refused with its own message.
        assertEquals(ctx.getString(R.string.settingDiffrentPwdTip), changePassword(d, "secret1", "newpass1", "newpass2"));
        // A wrong old password is refused by the server, and the dialog stays open.
        assertEquals(ctx.getString(R.string.handler311), changePassword(d, "wrong11", "newpass1", "newpass1"));
        assertTrue(d.isShowing());
        // The correct old password changes it: no toast, the dialog closes, and the engine keeps
        // the new password.
        assertNull(changePassword(d, "secret1", "newpass1", "newpass1"));
        assertFalse(d.isShowing());
        assertEquals("newpass1", DataEngine.getInstance(ctx).getAccount().getPassword());
        // Logging in with the old password's MD5 now gets code 303 from the server.
        assertEquals(303, call(api -> api.login(MAIL, null, null, null, StandardUtil.md5("secret1"), "data"))[2]);
        // The new password logs in to the same account.
        assertEquals(accountId, login(MAIL, "newpass1").getAccount().getId());
    }

    /**
     * Row 2 is the units screen, which starts in kilograms and centimetres.
     */
    @Test
    public void unitsAreStoredSentAndShown() throws Exception {
        logIn();
        Activity units = open(2);
        // Kilograms and centimetres are checked by default on a fresh account.
        assertTrue(((RadioButton) units.findViewById(R.id.unit_set_kg)).isChecked());
        assertTrue(((RadioButton) units.findViewById(R.id.unit_set_cm)).isChecked());
        // Pounds and feet are both stored as unit 1401 in their own fields.
        units.findViewById(R.id.unit_set_lb).performClick();
        units.findViewById(R.id.unit_set_ft).performClick();
        DataEngine engine = DataEngine.getInstance(ctx);
        // The engine stores the weight and length units separately, both as 1401 here.
        assertEquals(1401, engine.getWeightUnit());
        assertEquals(1401, engine.getLengthUnit());
        // requests go out one after another, so the login below reads the units already stored
        JsonLoginInfo again = login(MAIL, "secret1");
        // A fresh login returns the units the server stored from the clicks above.
        assertEquals(1401, again.getAccount().getWeight_unit());
        assertEquals(1401, again.getAccount().getLength_unit());
        // The goal screen labels its ruler with the stored weight unit, here pounds.
        Intent goal = new Intent(ctx, WeightGoalActivity.class).putExtra(RoleInfo.ROLE_KEY, engine.getMainRole());
        Activity shown = Robolectric.buildActivity(WeightGoalActivity.class, goal).setup().get();
        assertEquals(String.format(ctx.getString(R.string.aboutGoalUnit), ctx.getString(R.string.pounds)),
                text(shown, R.id.goal_weight_ruler_unit));
        // Stones are stored as weight unit 1403.
        units.findViewById(R.id.unit_set_st).performClick();
        assertEquals(1403, engine.getWeightUnit());
    }

    /**
     * Linear search of the account's reminders by slot id; returns null when the slot is absent.
     */
    private RemindeWeightTimeInfo remind(int account, int id) {
        for (RemindeWeightTimeInfo r : RemindWeightDBUtil.getInstance(ctx).findWeightRemindAllByAccountId(account)) {
            if (r.getId() == id) return r;
        }
        return null;
    }

    @Test
    public void remindersAreSetSentFiredRungAndStopped() throws Exception {
        // Row 3 is the reminder screen, and slot 2 starts at 12:00.
        logIn();
        Activity rw = open(3);
        assertEquals("12:00", text(rw, R.id.remind_weight_time_2));
        AlarmManager alarms = ctx.getSystemService(AlarmManager.class);
        // Turning slot 1 on stores it as open and schedules one alarm; turning it off cancels the
        // alarm again.
        rw.findViewById(R.id.remind_weight_switch_1).performClick();
        // The switch writes is_open straight to the local reminder store.
        assertEquals(1, remind(accountId, 1).getIs_open());
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        // Switching off clears is_open and removes the scheduled alarm.
        rw.findViewById(R.id.remind_weight_switch_1).performClick();
        assertEquals(0, remind(accountId, 1).getIs_open());
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());

        // slot 2: 07:30, once (the repeat the picker starts with)
        rw.findViewById(R.id.remind_weight_item_2).performClick();
        // The time picker for slot 2 is a popup window, so it is fetched from the application
        // shadow.
        TimeSelectDialog time = (TimeSelectDialog) app().getLatestPopupWindow();
        View wheels = time.getContentView();
        // The picker reads the selected value from the item's text, so one TextView is reused with
        // the hour, then the minute.
        TextView item = new TextView(ctx);
        item.setText("7");
        // Hour 7 and minute 30 are positions 7 and 30, since both wheels start at 0.
        time.onItemSelected((TosAdapterView<?>) wheels.findViewById(R.id.time_select_wheel_view_hour), item, 7, 7);
        item.setText("30");
        time.onItemSelected((TosAdapterView<?>) wheels.findViewById(R.id.time_select_wheel_view_minute), item, 30, 30);
        // Confirming stores 07:30 as open and once-only, schedules one alarm, and sends it to the
        // server.
        wheels.findViewById(R.id.height_select_button_ok).performClick();
        assertEquals("07:30", text(rw, R.id.remind_weight_time_2));
        RemindeWeightTimeInfo two = remind(accountId, 2);
        // Reads as "07:30 1 1": time, is_open and once_open.
        assertEquals("07:30 1 1", two.getRemind_time() + " " + two.getIs_open() + " " + two.getOnce_open());
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        JsonLoginInfo onServer = login(MAIL, "secret1");
        // Slot 2 is index 1 in the reminders returned by login.
        assertEquals("07:30", onServer.getRemind().get(1).getRemind_time());
        assertEquals(1, onServer.getRemind().get(1).getOnce_open());

        // the alarm fires: notification, tone, and the one-off reminder switches itself off
        List<MediaPlayer> players = new ArrayList<>();
        // Records each MediaPlayer the service creates so the tone can be checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The player needs media info registered for the alarm ringtone URI before it can prepare:
        // a 1000 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Sending the alarm's PendingIntent fires it, and idling runs the posted work.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // A once-only reminder turns itself off after firing.
        assertEquals(0, remind(accountId, 2).getIs_open());
        ShadowNotificationManager notes = shadowOf(ctx.getSystemService(NotificationManager.class));
        // The notification id is the appName string resource value, and its channel must exist.
        Notification note = notes.getNotification(R.string.appName);
        assertNotNull(ctx.getSystemService(NotificationManager.class).getNotificationChannel(note.getChannelId()));
        assertEquals(ctx.getString(R.string.settingWeightTip), note.extras.getString(Notification.EXTRA_TEXT));
        // The alarm also starts the tone service, which is built here from the started intent.
        Intent music = app().getNextStartedService();
        assertEquals(MusicService.class.getName(), music.getComponent().getClassName());
        // Creating and starting the service creates the player, which plays the tone in a loop.
        ServiceController<MusicService> tone = Robolectric.buildService(MusicService.class, music).create().startCommand(0, 1);
        assertTrue(players.get(0).isPlaying());
        assertTrue(players.get(0).isLooping());

        // The notification's tap intent opens the stop dialog.
        Intent tap = shadowOf(note.contentIntent).getSavedIntent();
        Activity stop = Robolectric.buildActivity(RemindWeightDialog.class, tap).setup().get();
        // Its confirm stops the tone service and finishes the dialog.
        stop.findViewById(R.id.items_dialog_ok).performClick();
        Intent stopped = app().getNextStoppedService();
        assertEquals(music.getComponent(), stopped.getComponent());
        // Destroying the service must release its player, which moves the player to the END state.
        tone.destroy();
        // END confirms the player was released, not only stopped.
        assertEquals(ShadowMediaPlayer.State.END, ((ShadowMediaPlayer) Shadow.extract(players.get(0))).getState());
        assertTrue(stop.isFinishing());

        // back on the list, the fired reminder shows as off
        Activity back = Robolectric.buildActivity(RemindWeightActivity.class).setup().get();
        // A new reminder list reads slot 2 as off from the store.
        assertFalse(((SwitchButton) back.findViewById(R.id.remind_weight_switch_2)).isChecked());
    }

    @Test
    public void aVisitorGetsThreeRemindersOfItsOwn() throws Exception {
        // Visitor reminders are stored under account id 0.
        DataEngine.getInstance(ctx).creatVisitorAccount();
        Activity rw = open(3);
        rw.findViewById(R.id.remind_weight_switch_3).performClick();
        // Slot 3 defaults to 18:00, and switching it on schedules one alarm.
        assertEquals(1, remind(0, 3).getIs_open());
        assertEquals("18:00", remind(0, 3).getRemind_time());
        assertEquals(1, shadowOf(ctx.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
        // nothing is sent for a visitor, so no "log in again" prompt follows (requests run in turn)
        call(api -> api.getRoles());
        // No dialog means no request failed for the visitor after the queued requests ran.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void feedbackIsRefusedWhenEmptyAndSentWithTheMail() throws Exception {
        // Row 5 is the feedback screen.
        logIn();
        Activity fb = open(5);
        // Empty content is refused with a toast and nothing is sent.
        assertToast(fb, R.id.feed_back_send, R.string.settingFeedBackTip);
        type(fb, R.id.feed_back_content, "Nice scale");
        fb.findViewById(R.id.feed_back_send).performClick();
        await(fb::isFinishing);
        assertTrue(fb.isFinishing());
        // Exactly one feedback entry arrives, with the typed content and the account mail as
        // contact.
        assertEquals(1, server.feedback.size());
        assertEquals("Nice scale", server.feedback.get(0).getAsJsonObject().get("content").getAsString());
        // The contact field is filled from the account mail without the user typing it.
        assertEquals(MAIL, server.feedback.get(0).getAsJsonObject().get("contact").getAsString());
    }

    /** Checks for an update, takes the offer and runs the download; returns the last notification. */
    private Notification download(Activity about, Signature signer) throws Exception {
        // Clearing the started services and dialogs makes the service and dialog read below belong
        // to this run.
        app().clearStartedServices();
        ShadowDialog.reset();
        // The check offers the release in a tip dialog whose text names version 9.0.
        about.findViewById(R.id.about_check_update).performClick();
        // Waits for a dialog that has the tip text view, not just any dialog.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tip_dialog_text) != null);
        Dialog tip = ShadowDialog.getLatestDialog();
        // The offer text must name the server's release version.
        assertTrue(text(tip.getWindow().getDecorView(), R.id.tip_dialog_text).contains("9.0"));
        tip.findViewById(R.id.tip_dialog_sure).performClick();
        Intent start = app().getNextStartedService();
        assertEquals(UpdataServer.class.getName(), start.getComponent().getClassName());

        // The path the download service writes the archive to, named after the app.
        File apk = new File(ctx.getFilesDir(), "dalletec/download/" + ctx.getString(R.string.appName) + ".apk");
        // Registers the archive info the package manager will report for the downloaded file,
        // signed by the given signer.
        PackageInfo archive = new PackageInfo();
        archive.packageName = ctx.getPackageName();
        archive.signatures = new Signature[]{signer};
        // The package manager is told what this path contains before the download runs, so the
        // check after it sees this signer.
        shadowOf(ctx.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
        // The service is started by hand with the intent the confirm click started.
        Robolectric.buildService(UpdataServer.class, start).create().startCommand(0, 1);
        ShadowNotificationManager notes = shadowOf(ctx.getSystemService(NotificationManager.class));
        String started = ctx.getString(R.string.settingAppDownStart);
        // Notification 1818 shows the start text during the download, and its text changes only
        // when the download ends.
        await(() -> !started.equals(notes.getNotification(1818).extras.getString(Notification.EXTRA_TEXT)));
        Notification note = notes.getNotification(1818);
        // The file is kept only when the signer is the same object as the app's own signature.
        assertEquals(signer == MINE, apk.exists());
        assertNotNull(ctx.getSystemService(NotificationManager.class).getNotificationChannel(note.getChannelId()));
        return note;
    }

    /**
     * Two distinct signatures: MINE is given to the app's own package, and OTHER stands for a
     * different signer.
     */
    private static final Signature MINE = new Signature(new byte[]{1, 2, 3}), OTHER = new Signature(new byte[]{4, 5, 6});

    @Test
    public void aboutChecksForAnUpdateDownloadsItAndInstallsOnlyWhatIsSignedLikeTheApp() throws Exception {
        // External storage is mounted so the download service can run.
        logIn();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The app's own package is given signature MINE for the download to compare against.
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).signatures = new Signature[]{MINE};
        Activity about = open(6);
        // The installed version is shown as 1.0.
        assertEquals(ctx.getString(R.string.settingVersion) + "1.0", text(about, R.id.about_okok_version));
        // nothing newer on the server
        click(about, R.id.about_check_update);
        // Before any release exists on the server, the check only raises the handler121 toast.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(ctx.getString(R.string.handler121), ShadowToast.getTextOfLatestToast());

        // These bytes are what the download must write to disk when the signature matches.
        byte[] bytes = "PK-new-release".getBytes();
        // The release is 9.0 and passed with true; a failed download then leads to the upgrade
        // screen.
        server.setRelease("9.0", true, bytes);
        // signed by someone else: discarded, and the required update opens the upgrade screen
        Notification failed = download(about, OTHER);
        // A mismatched signature ends with the failed text, and the archive is removed.
        assertEquals(ctx.getString(R.string.settingAppDownFailed), failed.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the failure notification opens the mandatory upgrade screen for version 9.0.
        Intent upgrade = shadowOf(failed.contentIntent).getSavedIntent();
        assertEquals(MandatoryUpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
        Activity must = Robolectric.buildActivity(MandatoryUpgradeActivity.class, upgrade).setup().get();
        assertTrue(text(must, R.id.mandatory_upgrade_version).contains("9.0"));
        // Its button starts the download service again.
        must.findViewById(R.id.mandatory_upgrade_button).performClick();
        assertEquals(UpdataServer.class.getName(), shadowOf(must).getNextStartedService().getComponent().getClassName());
        // Back finishes the upgrade screen.
        must.onBackPressed();
        assertTrue(must.isFinishing());

        // signed like the app: offered for install
        Notification done = download(about, MINE);
        // A matching signature ends with the complete text.
        assertEquals(ctx.getString(R.string.settingAppDownComplete), done.extras.getString(Notification.EXTRA_TEXT));
        Intent install = shadowOf(done.contentIntent).getSavedIntent();
        // The tap intent views the archive by a content URI with the package archive MIME type.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The content scheme means the archive is handed over by URI, not by file path.
        assertEquals("content", install.getData().getScheme());
        File apk = new File(ctx.getFilesDir(), "dalletec/download/" + ctx.getString(R.string.appName) + ".apk");
        // The kept file holds exactly the server's bytes.
        assertEquals(new String(bytes), new String(Files.readAllBytes(apk.toPath())));
    }

    @Test
    public void clearingTheCacheEmptiesItAndTheRowShowsTheNewSize() throws Exception {
        logIn();
        // 3 × 1024 bytes in the cache is shown as "3.0KB" in row 8.
        Files.write(new File(ctx.getCacheDir(), "img.png").toPath(), new byte[3 * 1024]);
        ListView list = settings();
        assertEquals("3.0KB", text(list.getAdapter().getView(8, null, list), R.id.item_setting_value));
        // Clicking the row empties the cache directory and shows a popup; the row then shows "0K".
        list.performItemClick(list.getAdapter().getView(8, null, list), 8, 8);
        assertTrue(app().getLatestPopupWindow().isShowing());
        // The cache directory must be empty after the click.
        assertEquals(0, ctx.getCacheDir().list().length);
        assertEquals("0K", text(list.getAdapter().getView(8, null, list), R.id.item_setting_value));
    }

    /**
     * Sends the broadcast that a new weight was recorded, with the member and record as extras.
     */
    private void newWeight(RoleInfo role, String time, float kg) {
        RoleDataInfo data = new RoleDataInfo();
        data.setRole_id(role.getId());
        data.setWeight(kg);
        data.setWeight_time(time);
        // Goes through the local broadcast manager, which only the app's own receivers hear.
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("ACTION_DATA_FINSH")
                .putExtra("CURE_INFO", role).putExtra("CURE_DATA", data));
        // Local broadcasts are delivered on the main looper, so idling is needed before checking.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void googleFitConnectsDisconnectsAndGetsNewWeightsOfTheMainMember() throws Exception {
        logIn();
        // The inserted and disabled lists are cleared so their counts start at zero in this test.
        Fitness.INSERTED.clear();
        Fitness.DISABLED.clear();
        // Row 9 is the Google Fit screen.
        Activity fit = open(9);
        // nobody is signed in to Google here
        assertEquals(ctx.getString(R.string.settingGoogleFitPlayServer), text(fit, R.id.google_fit_tip));
        // With no Google sign-in, the screen shows the Play services tip and the connect label.
        assertEquals(ctx.getString(R.string.settingGoogleFit), text(fit, R.id.google_fit_connect));
        // Connect asks for permission; a cancelled result keeps the connect label.
        fit.findViewById(R.id.google_fit_connect).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(fit).getNextStartedActivityForResult();
        // A cancelled result must leave the screen unchanged.
        shadowOf(fit).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertEquals(ctx.getString(R.string.settingGoogleFit), text(fit, R.id.google_fit_connect));
        fit.findViewById(R.id.google_fit_connect).performClick();
        ask = shadowOf(fit).getNextStartedActivityForResult();
        // An OK result switches the button to disconnect and shows the connected tip.
        shadowOf(fit).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertEquals(ctx.getString(R.string.settingGoogleFitdis), text(fit, R.id.google_fit_connect));
        assertEquals(ctx.getString(R.string.settingGoogleFitTip), text(fit, R.id.google_fit_tip));

        // a new weight while not signed in asks for the permission instead of uploading
        RoleInfo main = DataEngine.getInstance(ctx).getMainRole();
        // The settings tab is shown again so the main activity is the one that receives the weight
        // broadcast.
        settings();
        newWeight(main, "2024-05-01 08:00:00", 62.5f);
        // Without a signed-in account holding the weight scope, nothing is uploaded, and the main
        // activity asks for permission.
        assertTrue(Fitness.INSERTED.isEmpty());
        // The permission request is an activity started for a result on the main screen.
        assertTrue(shadowOf(home).getNextStartedActivityForResult() != null);
        // signed in with the write permission (recorded where the library's sign-in screen
        // records it: its in-memory store, which reads the sign-in shared preferences only once
        // per process; no public call builds an account with granted scopes): the weight goes
        // up, in kg over the last hour
        zbn signIn = zbn.zbc(ctx);
        // The account has the weight write scope and expires an hour after now.
        signIn.zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, GoogleSignInAccount.zaa("7", null, "ann@mail.example", "Ann", null, null,
                null, System.currentTimeMillis() / 1000 + 3600, "7", Collections.singleton(new Scope(DataType.TYPE_WEIGHT.getScope(true)))));
        // The weight is sent inside try so that the call in finally runs whether or not delivery
        // throws.
        try {
            newWeight(main, "2024-05-02 08:00:00", 61.5f);
        } finally {
            signIn.zbd();
        }
        // One insert carries 61.5 kg in a data point spanning 60 minutes.
        assertEquals(1, Fitness.INSERTED.size());
        DataPoint point = Fitness.INSERTED.get(0).getDataPoints().get(0);
        assertEquals(61.5f, point.getValue(Field.FIELD_WEIGHT).asFloat(), 0f);
        // The point covers the hour before the weight, so end minus start is 60 minutes.
        assertEquals(60, point.getEndTime(TimeUnit.MINUTES) - point.getStartTime(TimeUnit.MINUTES));

        // Disconnect records one disable and restores the connect label.
        fit.findViewById(R.id.google_fit_connect).performClick();
        assertEquals(1, Fitness.DISABLED.size());
        assertEquals(ctx.getString(R.string.settingGoogleFit), text(fit, R.id.google_fit_connect));
        newWeight(main, "2024-05-03 08:00:00", 61f);
        // After disconnecting, a new weight adds no insert, so the count stays at 1.
        assertEquals(1, Fitness.INSERTED.size());
    }
}
