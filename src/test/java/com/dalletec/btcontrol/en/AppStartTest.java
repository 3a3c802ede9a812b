/*
 * Runs the app's start from the launcher under Robolectric. Each test builds a first activity,
 * then follows the intents it sends through next and nextName, so every later screen is built from
 * the intent its predecessor really sent. The first test launches MainActivity three times in one
 * method, and each launch depends on what the earlier ones left behind. The second test sets
 * DataEngine, ScaleParser and PrefsUtil state before each InitActivity build. It then uses await
 * to wait for the boot image fetched in the background to reach CacheUtil.
 */
package com.dalletec.btcontrol.en;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalletec.btcontrol.main.R;
import com.solbevio.btcontrol.activity.InitActivity;
import com.solbevio.btcontrol.activity.account.LogonActivity;
import com.solbevio.btcontrol.activity.setting.LiencesActivity;
import com.solbevio.btcontrol.newversion.view.activity.NewMainActivity;
import com.solbevio.code.MyAplication;
import com.solbevio.code.business.ScaleParser;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.util.CacheUtil;
import com.solbevio.code.util.PrefsUtil;
import com.solbevio.code.util.ScreenUtils;
import com.solbevio.mode.AccountInfo;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.ScaleInfo;
import com.solbevio.mode.json.JsonProductInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * The app as the launcher starts it (J1, J2, J4, J8): MainActivity through the launcher intent,
 * the agreement, the permissions, the splash, the guest choice and the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends StartupScreens {

    /**
     * The package manager's launch intent for this package must name MainActivity, so a change to
     * the manifest's launcher entry fails here first; setup() then takes the activity through
     * create, start and resume.
     */
    private MainActivity launch() {
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * The permission request the activity sent to the system.
     */
    private static ShadowActivity.PermissionsRequest asked(Activity a) {
        // Robolectric records Activity.requestPermissions as a started intent with this action.
        // Taking it off the started queue here proves the request went out, and it also clears the
        // queue, so a later next(main) sees the screen started after the answer.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivity().getAction());
        return shadowOf(a).getLastRequestedPermission();
    }

    /**
     * The steps share state and must run in this order: the refusal, the remembered agreement and
     * the permission answers each rely on what the previous launch stored.
     */
    @Test
    public void firstStartAgreesGrantsAndWalksAsGuestIntoTheMainScreen() throws Exception {
        MainActivity main = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The highlighted link opens the agreement page of the language.
        TextView text = dialog.findViewById(R.id.connect_tv);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        // The test clicks the first ClickableSpan object directly, because performClick on the
        // TextView does not reach a span; the span then starts LiencesActivity, which next builds
        // from that intent.
        Activity agreement = next(main);
        assertTrue(agreement instanceof LiencesActivity);
        // The shadow WebView records the URL it was asked to load, so the check works without
        // rendering the page.
        assertEquals("file:///android_asset/html/agreement_en.html",
                shadowOf((WebView) agreement.findViewById(R.id.liences_web)).getLastLoadedUrl());

        // Disagree closes the app and the question comes back next time.
        dialog.findViewById(R.id.dis_agree_tv).performClick();
        // Disagreeing only finishes MainActivity; the relaunch below expects the dialog again,
        // which shows the refusal was not stored.
        assertTrue(main.isFinishing());
        main = launch();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.agree_tv).performClick();
        ShadowActivity.PermissionsRequest request = asked(main);
        // The request must equal dangerousPermissions31 element by element and in the same order.
        assertArrayEquals(MyAplication.dangerousPermissions31, request.requestedPermissions);
        // One denial closes the app without going further.
        int[] answers = new int[request.requestedPermissions.length];
        // A new int array is all zeros, and PERMISSION_GRANTED is 0, so only index 1 is refused;
        // that single refusal is enough to finish MainActivity.
        answers[1] = PackageManager.PERMISSION_DENIED;
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, answers);
        assertTrue(main.isFinishing());
        // asked already took the permission intent off the queue, so null here means nothing was
        // started after the refusal.
        assertNull(shadowOf(main).getNextStartedActivity());

        // The agreement is remembered; permissions are asked again, all granted opens the splash.
        int shown = ShadowDialog.getShownDialogs().size();
        main = launch();
        // The dialog count taken before this launch does not grow, so no agreement dialog was
        // shown again.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        request = asked(main);
        // Granting on the shadow application makes later permission checks pass. The all-zero
        // result array reports every permission as granted to the callback.
        shadowOf(main.getApplication()).grantPermissions(request.requestedPermissions);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        Activity init = next(main);
        assertTrue(init instanceof InitActivity);
        assertTrue(main.isFinishing());
        // With every permission granted, the download folder under external storage must already
        // exist by the time InitActivity is started.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "dalletec/download").isDirectory());

        // Not logged in: the logon screen, its agreement link, then the guest choice.
        Activity logon = next(init);
        // No account is logged in, so InitActivity routes to LogonActivity.
        assertTrue(logon instanceof LogonActivity);
        logon.findViewById(R.id.logon_liences).performClick();
        assertTrue(next(logon) instanceof LiencesActivity);
        logon.findViewById(R.id.logon_visitor).performClick();
        assertTrue(logon.isFinishing());
        NewMainActivity home = (NewMainActivity) next(logon);
        // The guest choice puts DataEngine in visitor mode, with a current role whose id is -1.
        // NewMainActivity opens on pager page 0.
        assertTrue(DataEngine.getInstance(ctx).isVisitor());
        assertEquals(-1, DataEngine.getInstance(ctx).getCurRole().getId());
        assertEquals(0, ((androidx.viewpager.widget.ViewPager) home.findViewById(R.id.connect_vp)).getCurrentItem());
    }

    /**
     * Each InitActivity build reads the DataEngine, ScaleParser and PrefsUtil state current at
     * that moment, so the values set between builds decide where each start leads.
     */
    @Test
    public void splashRoutesByAccountAndShowsTheCachedBootImage() throws Exception {
        DataEngine engine = DataEngine.getInstance(ctx);
        AccountInfo account = new AccountInfo();
        account.setId(7);
        engine.setAccount(account);
        // Logged in without a main member: the logon screen.
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        // An account with id 7 but no main role still leads to LogonActivity.
        assertEquals(LogonActivity.class.getName(), nextName(init));
        RoleInfo role = new RoleInfo();
        role.setId(3);
        engine.setMainRole(role);

        // A bound scale: the first start fetches its boot image and goes on at once.
        ScaleInfo scale = new ScaleInfo();
        scale.setProduct_id(5);
        ScaleParser.getInstance(ctx).setScale(scale);
        ScaleParser.getInstance(ctx).setBluetoothState(1);
        JsonProductInfo product = new JsonProductInfo();
        product.setCompany_id(23);
        // The map key "5" is the product id as text, matching setProduct_id(5); the product's
        // company id 23 then picks the boot image name.
        PrefsUtil.getInstance(ctx).setProductMap(Collections.singletonMap("5", product));
        server.addProduct(5, 23, "Scale", "S1");
        // The name joins company id 23 with the screen mode ScreenUtils reports, and the server
        // serves the file under the logo/ prefix.
        String name = "cbootimg-23/" + ScreenUtils.getScreenMode(ctx);
        server.putFile("logo/" + name, server.file("logo/5.png"));
        init = Robolectric.buildActivity(InitActivity.class).setup().get();
        assertEquals(NewMainActivity.class.getName(), nextName(init));
        // The cache key is the same name with its slash removed. await polls until the background
        // download has stored the image under that key.
        final String key = name.replace("/", "");
        await(() -> CacheUtil.getInstance(ctx).getImageFromFile(key) != null);

        // The next start shows it for two seconds, then the main screen.
        init = Robolectric.buildActivity(InitActivity.class).setup().get();
        // Once the image is cached, InitActivity shows it and stays open instead of moving on at
        // once.
        assertNotNull(((ImageView) init.findViewById(R.id.boot_img)).getDrawable());
        assertFalse(init.isFinishing());
        // Advancing the main looper by two seconds runs the delayed step, which starts
        // NewMainActivity with slide_right_in as its enter animation.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(NewMainActivity.class.getName(), nextName(init));
        assertEquals(R.anim.slide_right_in, shadowOf(init).getPendingTransitionEnterAnimationResourceId());
    }
}
