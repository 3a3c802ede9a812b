/*
 * Drives the support tab of the home screen under Robolectric. The test fills the inherited
 * server's category and article lists, creates a visitor account, opens the tab and waits for the
 * category strip and the article list to fill. It then scrolls to the bottom to load the older
 * page, clicks a category to filter the list, and opens the first article in the browser screen.
 * Finally it points the HTTPS base at an unreachable address and opens a new tab, which must still
 * show what the online part left stored, so the steps have to run in this order.
 */
package com.solbevio.btcontrol.newversion.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalletec.btcontrol.en.StartupScreens;
import com.dalletec.btcontrol.main.R;
import com.google.gson.JsonObject;
import com.solbevio.btcontrol.activity.WebBrowerActivity;
import com.solbevio.btcontrol.newversion.view.activity.NewMainActivity;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.engine.HttpsEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The support tab (J24): categories from the cloud, articles of the checked ones page by page,
 * an article opened in the browser screen, and the stored ones shown offline.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportTabTest extends StartupScreens {

    /**
     * Builds and sets up a fresh home activity, clicks the support radio button and returns the
     * first NewSupportFragment found among its fragments, or null if none was added; each call
     * makes a new activity, so the offline check gets a new tab rather than the first one.
     */
    private Fragment supportTab() {
        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        home.findViewById(R.id.rb_support).performClick();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewSupportFragment) return f;
        }
        return null;
    }

    /**
     * Asks the adapter for a fresh view at each position, so rows that are not laid out on screen
     * are read too; the order is the adapter's, which the test expects to be newest first.
     */
    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.support_item_title)).getText().toString());
        }
        return out;
    }

    /**
     * Moves the main looper's clock forward one second and runs whatever falls due, so posted work
     * such as a filter refresh finishes before titles are read.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    @Test
    public void checkedCategoriesFilterPagedArticlesThatOpenInTheBrowser() throws Exception {
        // Each row is id, background colour and English title; the other title gets a suffix, so
        // the "Weight" assertion shows that the English title is the one displayed.
        String[][] cates = {{"1", "#3366cc", "Weight"}, {"2", "#cc3366", "Sleep"}};
        for (String[] c : cates) {
            JsonObject o = new JsonObject();
            o.addProperty("id", Integer.parseInt(c[0]));
            o.addProperty("bgcolor", c[1]);
            o.addProperty("title", c[2] + " zh");
            o.addProperty("title_en", c[2]);
            server.categories.add(o);
        }
        for (int i = 1; i <= 12; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("id", i);
            o.addProperty("title", "Article " + i);
            o.addProperty("image", "a" + i + ".png");
            o.addProperty("url", "http://127.0.0.1:1/article" + i + ".html");
            // Odd ids go to category 2 (Sleep) and even ids to category 1 (Weight): for id 11, 11
            // % 2 + 1 = 2.
            o.addProperty("category", i % 2 + 1);
            // The day of the month equals the id, so newest first puts Article 12 at the top and
            // Article 1 at the bottom.
            o.addProperty("time", String.format("2024-01-%02d 08:00:00", i));
            server.articles.add(o);
        }
        DataEngine.getInstance(ctx).creatVisitorAccount();
        Fragment support = supportTab();
        View tab = support.getView();
        LinearLayout cats = tab.findViewById(R.id.support_categories);
        ListView list = tab.findViewById(R.id.support_list);
        // Waits for both category views and at least ten articles before checking that the first
        // row is the newest.
        await(() -> cats.getChildCount() == 2 && list.getAdapter().getCount() >= 10);
        assertEquals("Weight", ((TextView) cats.getChildAt(0)).getText().toString());
        assertEquals("Article 12", titles(list).get(0));
        // At the bottom of the list the older page follows.
        list.setSelection(list.getAdapter().getCount() - 1);
        await(() -> list.getAdapter().getCount() == 12);
        assertEquals("Article 1", titles(list).get(11));

        // Checking "Sleep" shows only its articles.
        cats.getChildAt(1).performClick();
        // The count can turn positive before the filtered list is complete, so settle() gives
        // pending work another second.
        await(() -> list.getAdapter().getCount() > 0);
        settle();
        List<String> sleep = titles(list);
        assertEquals("Article 11", sleep.get(0));
        for (String t : sleep) {
            // Titles are "Article N", so substring(8) is N; an odd N means category 2, as set when
            // the articles were built.
            assertEquals(1, Integer.parseInt(t.substring(8)) % 2);
        }

        // Position 0 is Article 11, so the browser screen must load that article's URL and show
        // its title.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity web = next(support.getActivity());
        assertTrue(web instanceof WebBrowerActivity);
        assertEquals("http://127.0.0.1:1/article11.html", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("Article 11", ((TextView) web.findViewById(R.id.common_middle_text)).getText().toString());

        // Without the cloud the stored categories and articles are shown.
        System.setProperty(HttpsEngine.BASE_PROPERTY, "http://127.0.0.1:1/v3");
        // A second supportTab() call builds a new home activity, so what it shows cannot come from
        // the first tab's views.
        View offline = supportTab().getView();
        ListView stored = offline.findViewById(R.id.support_list);
        await(() -> stored.getAdapter().getCount() >= 10);
        assertEquals(2, ((LinearLayout) offline.findViewById(R.id.support_categories)).getChildCount());
        assertEquals("Article 12", titles(stored).get(0));
    }
}
