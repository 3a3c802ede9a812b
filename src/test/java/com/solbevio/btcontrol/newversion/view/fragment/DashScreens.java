/*
 * Base class for tests that use the dashboard tab the way a person does. logIn() creates an
 * account with Ann and Bob on the test server and logs in. record() writes measurements straight
 * into the local database, and open() launches NewMainActivity and idles it. dash(), list(), row()
 * and weights() then find the dashboard fragment's views, and pickMember() clicks in the latest
 * member dialog. account stays 0 until logIn(), home is set only by open(), and every view finder
 * needs open() first.
 */
package com.solbevio.btcontrol.newversion.view.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalletec.btcontrol.en.StartupScreens;
import com.dalletec.btcontrol.main.R;
import com.solbevio.btcontrol.newversion.config.Config;
import com.solbevio.btcontrol.newversion.utils.Account;
import com.solbevio.btcontrol.newversion.view.activity.NewMainActivity;
import com.solbevio.code.db.RoleDataDBUtil;
import com.solbevio.mode.RoleDataInfo;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The dashboard tab of the main screen, used as a person does, against the cloud stand-in.
 */
public abstract class DashScreens extends StartupScreens {
    protected int account, ann, bob;
    protected NewMainActivity home;

    /** Logged in with the members Ann (the main one, 170 cm) and Bob. */
    protected void logIn(boolean historyLoaded) throws Exception {
        account = server.addAccount("ann@mail.example", "secret1");
        ann = server.addRole(account, "Ann");
        bob = server.addRole(account, "Bob");
        login("ann@mail.example", "secret1");
        // With historyLoaded the account counts as already downloaded, so opening skips the
        // download. Without it, the screen performs the download itself.
        if (historyLoaded) Account.getInstance(ctx).setLoadFinishedAccounts("" + account);
        // Config.weightValue is static and so outlives activities. Resetting it lets tests wait
        // for fresh population weights.
        Config.weightValue = null;
    }

    /** A measurement kept on this phone; id 0 means not uploaded yet. */
    protected RoleDataInfo record(int role, String time, float weight, float fat, long id) {
        RoleDataInfo r = new RoleDataInfo();
        r.setId(id);
        r.setAccount_id(account);
        r.setRole_id(role);
        r.setWeight_time(time);
        r.setWeight(weight);
        // BMI is weight / 2.89, the square of 1.70 m, rounded to one decimal. For 61.2 kg: 21.176
        // × 10 = 211.76, rounded to 212, giving 21.2.
        r.setBmi(Math.round(weight / 2.89f * 10) / 10f);
        r.setAxunge(fat);
        // A fat of 0 marks a weight-only record, so the other body values stay 0 too. Any other
        // fat gets the fixed values below.
        r.setWater(fat == 0 ? 0 : 55);
        r.setMuscle(fat == 0 ? 0 : 45);
        r.setBone(fat == 0 ? 0 : 2.8f);
        r.setMetabolism(fat == 0 ? 0 : 1500);
        r.setViscera(fat == 0 ? 0 : 8);
        RoleDataDBUtil.getInstance(ctx).createRoleData(r);
        return r;
    }

    protected NewMainActivity open() throws Exception {
        home = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        idle();
        return home;
    }

    protected static void idle() {
        // Runs main-looper tasks that are due within the next 300 ms, such as posted layout and
        // adapter updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    protected View dash() {
        // Returns null when the dashboard fragment has not been added.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewDynamicFragment) return f.getView();
        }
        return null;
    }

    protected RecyclerView list() {
        return dash().findViewById(R.id.histoy_data_list);
    }

    /** The row at this list position, scrolled into sight. */
    protected View row(int position) {
        // Scrolling and then idling makes the list lay out the row. Otherwise an off-screen
        // position has no view holder.
        list().scrollToPosition(position);
        idle();
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The weights the list shows, top to bottom. */
    protected List<String> weights() {
        List<String> out = new ArrayList<>();
        // The first and last adapter positions are not records, so they are skipped. Expanded
        // metric rows have no weight text, so they are skipped as well.
        for (int i = 1; i < list().getAdapter().getItemCount() - 1; i++) {
            View v = row(i);
            if (v.findViewById(R.id.weight_item_tv) != null) out.add(text(v, R.id.weight_item_tv));
        }
        return out;
    }

    /** Picks a member in the member grid that is showing. */
    protected static void pickMember(int position) {
        // The latest dialog must be the member picker. Its grid click is followed by an idle so
        // the choice takes effect.
        Dialog d = ShadowDialog.getLatestDialog();
        GridView grid = d.findViewById(R.id.role_gridview);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
        idle();
    }
}
