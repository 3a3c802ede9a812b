/*
 * Drives the add-member wizard, the family tab and a member's profile screen through their real
 * views, then checks both the local DataEngine and the server records fetched with roleList.
 * Helpers turn clicks and wheel scrolls into the callbacks the screens listen for: tap idles the
 * main looper after each click, and pick hands a wheel listener the TextView and position a scroll
 * would. addMember chains four wizard steps and waits for the activity to finish, which it does
 * only after the server answers. The tests depend on the account being created and logged in
 * first, because the wizard and tab read the logged-in engine state.
 */
package com.solbevio.btcontrol.activity.family;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalletec.btcontrol.en.StartupScreens;
import com.dalletec.btcontrol.main.R;
import com.google.gson.JsonObject;
import com.solbevio.btcontrol.activity.CropImageActivity;
import com.solbevio.btcontrol.fragment.FamilyMemberFragment;
import com.solbevio.btcontrol.fragment.role.BirthdayFragment;
import com.solbevio.btcontrol.fragment.role.HeightFragment;
import com.solbevio.btcontrol.newversion.view.activity.NewMainActivity;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.util.FileUtil;
import com.solbevio.mode.RoleDataInfo;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.json.JsonRoleInfo;
import com.solbevio.view.wheel.TosAdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

/**
 * Family members against the cloud stand-in: the add-member wizard (J9) and the family tab with
 * the profile screen (J23).
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyMembersTest extends StartupScreens {

    /** Clicks and lets the fragment transactions and dialogs run; returns the toast raised. */
    private static String tap(Activity a, int id) {
        // The click helper returns the toast raised by the click, which is captured before idling.
        // Idling then runs the fragment swaps and dialog posts that the click queued on the main
        // looper.
        String toast = click(a, id);
        shadowOf(Looper.getMainLooper()).idle();
        return toast;
    }

    /** Turns a wheel to the value, as a scroll does: the wheel reports the TextView of its item. */
    private static void pick(Object listener, View wheel, int value, int min) {
        // The wheel listener reads the chosen value from the item's text, so a fresh TextView
        // carries it. The position is value minus the wheel's first value; for example, year 1990
        // on a wheel starting at 1900 is position 90.
        TextView item = new TextView(wheel.getContext());
        item.setText(String.valueOf(value));
        ((TosAdapterView.OnItemSelectedListener) listener).onItemSelected((TosAdapterView<?>) wheel, item, value - min, value - min);
    }

    /**
     * Returns the first attached support fragment of the given type. It fails the test at once if
     * none is attached, rather than returning null into later calls.
     */
    private static Fragment shown(FragmentActivity a, Class<?> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** Walks the wizard with the name, leaving the other steps as they are, and waits for the server. */
    private RoleAddActivity addMember(Intent intent, String name) throws Exception {
        // Each of the four taps moves one step: name to sex, sex to birthday, birthday to height,
        // and height to submit. Each tap must raise no toast, so a refused step fails here instead
        // of leaving the await below to time out.
        RoleAddActivity wizard = Robolectric.buildActivity(RoleAddActivity.class, intent).setup().get();
        type(wizard, R.id.nickname_edit, name);
        for (int step = 0; step < 4; step++) {
            assertNull(tap(wizard, R.id.role_add_down));
        }
        await(wizard::isFinishing);
        return wizard;
    }

    @Test
    public void wizardRefusesBadNamesMakesTheFirstMemberMainAndHandsLaterOnesBack() throws Exception {
        // The account is created on the server before login, so the engine starts with no members
        // at all.
        int account = server.addAccount("ann@mail.example", "secret1");
        login("ann@mail.example", "secret1");
        DataEngine engine = DataEngine.getInstance(ctx);
        // With no main member yet, the first member saved becomes the main one.
        assertFalse(engine.hasMainRole());

        // Built without extras, the wizard is in its plain mode, which opens the home screen after
        // saving.
        RoleAddActivity wizard = Robolectric.buildActivity(RoleAddActivity.class).setup().get();
        // An empty name and a name of only spaces are both refused with the same message.
        assertToast(wizard, R.id.role_add_down, R.string.nameCannotBeNull);
        type(wizard, R.id.nickname_edit, "   ");
        assertToast(wizard, R.id.role_add_down, R.string.nameCannotBeNull);
        // Markup characters give a different message from the empty case.
        type(wizard, R.id.nickname_edit, "Ann<script>");
        assertToast(wizard, R.id.role_add_down, R.string.nameReinput);
        // A 17-character name is refused for length, while the 16-character name below passes.
        // This puts the limit at 16 characters.
        type(wizard, R.id.nickname_edit, "Annabelle Johnson");
        assertToast(wizard, R.id.role_add_down, R.string.nameLengthOver);
        type(wizard, R.id.nickname_edit, "Anna Maria Jones");
        assertNull(tap(wizard, R.id.role_add_down));
        // Choosing the women option is stored as "女", as the server check below shows.
        tap(wizard, R.id.sex_women);
        tap(wizard, R.id.role_add_down);
        // The birthday wheels start at the year 2000, so day 31 followed by February is clamped to
        // 29, since 2000 is a leap year.
        Fragment birthday = shown(wizard, BirthdayFragment.class);
        // The 31st moves to the last day of a shorter month.
        pick(birthday, wizard.findViewById(R.id.birthday_day), 31, 1);
        pick(birthday, wizard.findViewById(R.id.birthday_month), 2, 1);
        assertEquals("2000-02-29", BirthdayFragment.getDate());
        // Year 1990 is position 90 and March 21 is positions 2 and 20. These are the values that
        // must survive the back step below.
        pick(birthday, wizard.findViewById(R.id.birthday_year), 1990, 1900);
        pick(birthday, wizard.findViewById(R.id.birthday_month), 3, 1);
        pick(birthday, wizard.findViewById(R.id.birthday_day), 21, 1);
        // Back keeps what was chosen.
        tap(wizard, R.id.role_add_up);
        // Up moves to the sex step; the two downs return through birthday to height with the
        // chosen date kept.
        tap(wizard, R.id.role_add_down);
        tap(wizard, R.id.role_add_down);
        // A height of 165 on a wheel starting at 50 is position 115.
        pick(shown(wizard, HeightFragment.class),
                wizard.findViewById(R.id.height_select_wheel_view_height), 165, 50);
        tap(wizard, R.id.role_add_down);
        await(wizard::isFinishing);

        // One server role proves the wizard sent a single add request for the whole walk.
        List<JsonObject> roles = server.roleList(account);
        assertEquals(1, roles.size());
        JsonObject ann = roles.get(0);
        assertEquals("Anna Maria Jones|女|1990-03-21|165", ann.get("nickname").getAsString() + "|" + ann.get("sex").getAsString()
                + "|" + ann.get("birthday").getAsString() + "|" + ann.get("height").getAsInt());
        int annId = ann.get("id").getAsInt();
        // The first member becomes both the main and the current member in the engine.
        assertEquals(annId, engine.getMainRole().getId());
        assertEquals(annId, engine.getCurRole().getId());
        assertEquals("Anna Maria Jones", engine.findRole(annId).getNickname());
        // The plain wizard hands over to the main screen after finishing.
        assertEquals(NewMainActivity.class.getName(), nextName(wizard));

        // From the weighing screen the new member comes back to it; the main member stays.
        Intent match = new Intent(ctx, RoleAddActivity.class).putExtra("isMatch", true);
        // With isMatch set, the wizard returns RESULT_OK and the saved RoleInfo to its caller
        // instead of opening the home screen.
        ShadowActivity bob = shadowOf(addMember(match, "Bob"));
        assertEquals(Activity.RESULT_OK, bob.getResultCode());
        // The returned id must match the second server role, the one just added.
        RoleInfo bobInfo = (RoleInfo) bob.getResultIntent().getSerializableExtra(RoleInfo.ROLE_KEY);
        assertEquals(server.roleList(account).get(1).get("id").getAsInt(), bobInfo.getId());
        // The sex step starts from the man it shows, not from the last member's choice.
        assertEquals("Bob|男", engine.findRole(bobInfo.getId()).getNickname() + "|" + engine.findRole(bobInfo.getId()).getSex());
        // The birthday step starts from the date its wheels show.
        assertEquals("2000-06-07", engine.findRole(bobInfo.getId()).getBirthday());
        assertEquals(annId, engine.getMainRole().getId());

        // With a pending weight the new member gets the reading and becomes current.
        Intent weighed = new Intent(ctx, RoleAddActivity.class).putExtra("DynamicFragment", 61.5f);
        // The float extra is a pending weight; the wizard returns it as a RoleDataInfo bound to
        // the new member.
        RoleDataInfo reading = (RoleDataInfo) shadowOf(addMember(weighed, "Cy")).getResultIntent()
                .getSerializableExtra("DynamicFragment");
        // Cy is the third server role, after Ann and Bob.
        int cyId = server.roleList(account).get(2).get("id").getAsInt();
        assertEquals(cyId, reading.getRole_id());
        assertEquals(61.5f, reading.getWeight(), 0.001f);
        assertEquals(cyId, engine.getCurRole().getId());
        // The reading is stored locally as one record not yet synced for Cy.
        assertEquals(1, engine.findUnSyncRoleDatasByRoleId(cyId).size());
    }

    @Test
    public void wizardInFeetAndInchesShowsAHeightJustUnderAFootAsTheNextFoot() throws Exception {
        // Ann is stored at 182 cm first, so the feet-and-inch wheels below have a height to start
        // from.
        int account = server.addAccount("ann@mail.example", "secret1");
        login("ann@mail.example", "secret1");
        RoleAddActivity wizard = Robolectric.buildActivity(RoleAddActivity.class).setup().get();
        type(wizard, R.id.nickname_edit, "Ann");
        // Three taps reach the height step: name, then sex, then birthday.
        for (int step = 0; step < 3; step++) {
            tap(wizard, R.id.role_add_down);
        }
        pick(shown(wizard, HeightFragment.class), wizard.findViewById(R.id.height_select_wheel_view_height), 182, 50);
        tap(wizard, R.id.role_add_down);
        await(wizard::isFinishing);

        // 182 cm is 5 ft 11.65 in: the wheels show 6 ft 0 in, which gives 182 cm back.
        DataEngine.getInstance(ctx).setLengthUnit(1401);
        addMember(new Intent(ctx, RoleAddActivity.class), "Bob");
        // Bob is left at the wheels' starting values, so his height shows what the ft/in display
        // turns back into.
        assertEquals(182, server.roleList(account).get(1).get("height").getAsInt());
    }

    @Test
    public void familyTabEditsTheProfileAndAvatarDeletesMembersAndStopsAtEight() throws Exception {
        int account = server.addAccount("ann@mail.example", "secret1");
        // Both members exist only on the server before login, so the family tab shows what login
        // fetched.
        int annId = server.addRole(account, "Ann");
        int bobId = server.addRole(account, "Bob");
        login("ann@mail.example", "secret1");
        DataEngine engine = DataEngine.getInstance(ctx);
        // Bob gets a weight record here, so the deletion later has local data to remove.
        engine.onAddWeight(80f, "80.0", (byte) 1, engine.findRole(bobId));

        // The controller is kept, not only the activity, so pause and resume can reload the tab
        // later.
        ActivityController<NewMainActivity> home = Robolectric.buildActivity(NewMainActivity.class).setup();
        home.get().findViewById(R.id.rb_family).performClick();
        View tab = shown(home.get(), FamilyMemberFragment.class).getView();
        GridView grid = tab.findViewById(R.id.family_gridview);
        // Three cells are two members plus the add cell.
        assertEquals(3, grid.getAdapter().getCount());
        // Position 1 is Bob's cell, and clicking it opens his profile screen.
        grid.performItemClick(null, 1, 1);
        FamilyMemberActivity profile = (FamilyMemberActivity) next(home.get());
        // Rows of the profile list: 0 avatar, 1 nickname, 2 sex, 3 birthday, 4 height, 5 weight
        // goal.
        ListView rows = profile.findViewById(R.id.about_me_listview);

        // The nickname dialog opens filled with the current name. Each edit below is awaited
        // because the local copy changes only after the server answers.
        rows.performItemClick(null, 1, 1);
        TextView edit = ShadowDialog.getLatestDialog().findViewById(R.id.nick_name_edit);
        assertEquals("Bob", edit.getText().toString());
        edit.setText("Bobby");
        ShadowDialog.getLatestDialog().findViewById(R.id.nick_name_sure).performClick();
        await(() -> "Bobby".equals(engine.findRole(bobId).getNickname()));
        // The sex toggle sits inside the row view, so a fresh view of row 2 is built and its
        // toggle clicked.
        rows.getAdapter().getView(2, null, rows).findViewById(R.id.man_woman_ll).performClick();
        await(() -> "女".equals(engine.findRole(bobId).getSex()));
        // The birthday row shows a popup window rather than a dialog, so it is taken from the
        // application shadow.
        rows.performItemClick(null, 3, 3);
        PopupWindow date = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pick(date, date.getContentView().findViewById(R.id.date_select_year), 1985, 1900);
        date.getContentView().findViewById(R.id.date_select_ok).performClick();
        await(() -> engine.findRole(bobId).getBirthday().startsWith("1985-"));
        rows.performItemClick(null, 4, 4);
        PopupWindow height = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A height of 182 on the centimetre wheel starting at 50 is position 132.
        pick(height, height.getContentView().findViewById(R.id.height_dialog_cm), 182, 50);
        height.getContentView().findViewById(R.id.height_dialog_ok).performClick();
        await(() -> engine.findRole(bobId).getHeight() == 182);

        rows.performItemClick(null, 5, 5);
        // The goal screen is started for a result and built here from the same intent the profile
        // sent.
        ShadowActivity.IntentForResult goalStart = shadowOf(profile).getNextStartedActivityForResult();
        WeightGoalActivity goal = Robolectric.buildActivity(WeightGoalActivity.class, goalStart.intent).setup().get();
        // An empty reply changes nothing, here or on the profile.
        goal.onSuccess(null, JsonRoleInfo.getType());
        // A null reply reaches both screens; the goal screen must stay open, and the profile must
        // keep its values.
        profile.onSuccess(null, JsonRoleInfo.getType());
        assertFalse(goal.isFinishing());
        // The ruler reports tenths of a kilogram, so 655 becomes a goal of 65.5.
        goal.onChanged(null, 0, 655);
        goal.findViewById(R.id.goal_sure).performClick();
        await(goal::isFinishing);
        // The goal screen's result is delivered by hand, since the two activities are not linked
        // in this test.
        shadowOf(profile).receiveResult(goalStart.intent, shadowOf(goal).getResultCode(), shadowOf(goal).getResultIntent());

        JsonObject bob = server.roleList(account).get(1);
        // One server read checks all four edits at once.
        assertEquals("Bobby|女|182|65.5", bob.get("nickname").getAsString() + "|" + bob.get("sex").getAsString() + "|"
                + bob.get("height").getAsInt() + "|" + bob.get("weight_goal").getAsFloat());
        assertTrue(bob.get("birthday").getAsString().startsWith("1985-"));
        assertEquals(65.5f, engine.findRole(bobId).getWeight_goal(), 0.001f);
        // In stones the goal is picked in a popup instead: 11 st 4 lb.
        engine.setWeightUnit(1403);
        // With the stone unit set just above, the goal row opens the stone-and-pound popup rather
        // than the goal screen.
        rows.performItemClick(null, 5, 5);
        PopupWindow st = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // 11 st 4 lb is 11 × 14 + 4 = 158 lb, and 158 × 0.45359237 is about 71.67 kg on the
        // server.
        pick(st, st.getContentView().findViewById(R.id.height_select_wheel_view_feet), 11, 0);
        pick(st, st.getContentView().findViewById(R.id.height_select_wheel_view_inch), 4, 0);
        st.getContentView().findViewById(R.id.height_select_button_ok).performClick();
        await(() -> engine.findRole(bobId).getWeight_goal() != 65.5f);
        assertEquals(158 * 0.45359237f, server.roleList(account).get(1).get("weight_goal").getAsFloat(), 0.01f);

        // Avatar: the camera writes a 300x200 photo, the crop screen squares it, then it is uploaded.
        rows.performItemClick(null, 0, 0);
        // The camera choice starts an activity for a result; the test writes the photo itself to
        // the path the profile reads.
        ShadowDialog.getLatestDialog().findViewById(R.id.head_photo_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        // The file path must match the place where the profile expects the camera output.
        File photo = new File(FileUtil.PATH_PICTURE, "tmp_image.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 300x200 JPEG is written, so the crop can be checked by its square result.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A null data intent with RESULT_OK is how the camera reports a photo written to the given
        // file.
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // After the camera result, the profile must open the crop screen next.
        Intent cropStart = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), cropStart.getComponent().getClassName());
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropStart).setup().get();
        // Confirming the crop rewrites the same file in place.
        crop.findViewById(R.id.crop_sure).performClick();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Decoding only the bounds reads the size without loading the pixels. The square side is
        // 200, the shorter edge of the 300x200 photo.
        BitmapFactory.decodeFile(photo.getPath(), bounds);
        assertEquals(bounds.outWidth, bounds.outHeight);
        assertEquals(200, bounds.outWidth);
        // Returning the crop result starts the upload, and the icon path is set once the server
        // accepts it.
        shadowOf(profile).receiveResult(cropStart, shadowOf(crop).getResultCode(), null);
        // The icon path stays empty until the upload completes.
        await(() -> !engine.findRole(bobId).getIcon_image_path().isEmpty());
        String icon = engine.findRole(bobId).getIcon_image_path();
        assertEquals(icon, server.roleList(account).get(1).get("icon_image_path").getAsString());
        // The server stores the exact cropped bytes under the icon path it returned.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.file("icon/" + icon));
        profile.finish();

        // Edit mode: the main member has no delete badge; deleting Bob clears him here and there.
        home.pause().resume();
        // The edit button switches the grid cells into delete mode.
        tab.findViewById(R.id.editer_tv).performClick();
        // Only the main member, at position 0, has its delete badge hidden.
        assertEquals(View.INVISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.member_delete).getVisibility());
        assertEquals(View.VISIBLE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.member_delete).getVisibility());
        // In edit mode, tapping Bob's cell asks for confirmation before deleting.
        grid.performItemClick(null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_dialog_sure).performClick();
        // The deletion is awaited locally, then checked on the server and in Bob's unsynced
        // records.
        await(() -> engine.findRole(bobId) == null);
        assertEquals(1, server.roleList(account).size());
        assertEquals(annId, server.roleList(account).get(0).get("id").getAsInt());
        assertEquals(0, engine.findUnSyncRoleDatasByRoleId(bobId).size());
        // Two cells remain: Ann and the add cell.
        assertEquals(2, grid.getAdapter().getCount());

        // The add cell opens the wizard up to seven members and refuses an eighth-plus-one.
        grid.performItemClick(null, 1, 1);
        // Position 1 is now the add cell, and with one member it opens the wizard.
        assertEquals(RoleAddActivity.class.getName(), nextName(home.get()));
        // Seven more local members with ids 100 to 106 bring the family to eight.
        for (int i = 0; i < 7; i++) {
            RoleInfo more = new RoleInfo();
            more.setId(100 + i);
            more.setAccount_id(account);
            more.setNickname("M" + i);
            engine.storeRole(more);
        }
        // Pause and resume reload the grid, so the add cell moves to position 8 after the eight
        // members.
        home.pause().resume();
        // Drains the queue of started activities so the check below sees only what the last click
        // starts.
        while (shadowOf(home.get()).getNextStartedActivity() != null) {
            // forget the screens started so far
        }
        // The toast is reset so the next assertion reads only the toast from this click.
        ShadowToast.reset();
        // With eight members, the add cell gives the refusal toast and starts nothing.
        grid.performItemClick(null, 8, 8);
        assertEquals(home.get().getString(R.string.myselfNoAdd), ShadowToast.getTextOfLatestToast());
        assertNull(nextName(home.get()));
    }
}
