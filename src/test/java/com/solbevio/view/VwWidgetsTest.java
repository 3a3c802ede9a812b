/*
 * Drives the custom widgets under Robolectric with synthetic touch sequences on a paused main
 * looper, then checks what they report. The widgets covered are wheel and ruler positions, switch
 * changes, bar-chart figures, trend-chart selection and scaling, swipe-to-finish and load-more in
 * a list. Most tests first place the widget in a fixed-size frame so layout has run before any
 * touch. After a gesture they call settle so scrolls and flings run out on the looper clock. Pixel
 * distances in the comments assume the default mdpi density, where one dp is one pixel.
 */
package com.solbevio.view;

import static com.solbevio.view.VwTouch.drag;
import static com.solbevio.view.VwTouch.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalletec.btcontrol.main.R;
import com.solbevio.btcontrol.activity.CommonActivity;
import com.solbevio.btcontrol.newversion.utils.PointUtil;
import com.solbevio.btcontrol.newversion.view.widget.BodyroundTrendView;
import com.solbevio.btcontrol.newversion.view.widget.WeightTrendView;
import com.solbevio.view.button.SwitchButton;
import com.solbevio.view.complexlistview.BaseHolder;
import com.solbevio.view.complexlistview.LRecyclerView;
import com.solbevio.view.complexlistview.LRecyclerViewAdapter;
import com.solbevio.view.dialog.TimeSelectDialog;
import com.solbevio.view.ruler.RulerWheel;
import com.solbevio.view.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VwWidgetsTest {

    /**
     * Builds a fully set-up activity, puts the view in a FrameLayout at the given size and
     * advances the looper three seconds, so the widget is measured and laid out before a test
     * touches it.
     */
    private static Activity host(View content, int width, int height) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(content, new FrameLayout.LayoutParams(width, height));
        activity.setContentView(frame);
        settle();
        return activity;
    }

    @Test
    public void timeWheelSettlesOnTheItemDraggedToTheMiddle() {
        // The activity is only built here; host sets up its own activity to show the dialog's
        // content view.
        Activity context = Robolectric.buildActivity(Activity.class).get();
        TimeSelectDialog dialog = new TimeSelectDialog(context, new LinearLayout(context), "08:30", "");
        host(dialog.getContentView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        WheelView hour = dialog.getContentView().findViewById(R.id.time_select_wheel_view_hour);
        // Opening at 08:30 selects hour index 8, so wheel positions equal hour values.
        assertEquals(8, hour.getSelectedItemPosition());
        // The dialog's value string begins with the selected hour and minute, joined to a trailing
        // part by a dash.
        assertTrue(dialog.getValue().startsWith("08:30-"));

        // Items are 40 px high at mdpi: a slow 80 px drag up moves two items.
        drag(hour, 20, 80, 0, -80, 40, 100);
        // Forty 2 px moves 100 ms apart leave no fling, so the wheel rests on 8 + 2 = 10. The
        // dialog value and the selected item's text both follow.
        settle();
        assertEquals(10, hour.getSelectedItemPosition());
        assertTrue(dialog.getValue().startsWith("10:30-"));
        assertEquals("10", ((TextView) hour.getSelectedView()).getText().toString());

        // A fling runs on past the finger and still ends on an item, which is the one reported.
        drag(hour, 20, 120, 0, -40, 2, 10);
        settle();
        // Two 20 px moves 10 ms apart are fast. The finger alone would reach 11, so the fling must
        // carry past it. The exact stop is not fixed, but the value must match it, zero-padded
        // below 10.
        int position = hour.getSelectedItemPosition();
        assertTrue(position > 11);
        assertTrue(dialog.getValue().startsWith((position < 10 ? "0" : "") + position + ":30-"));
    }

    @Test
    public void rulerReportsTenthsWhileDraggedAndStopsOnAWholeTenth() {
        // Every value onChanged reports, in order; finished counts onScrollingFinished calls.
        final List<Integer> values = new ArrayList<>();
        final int[] finished = new int[1];
        RulerWheel ruler = new RulerWheel(Robolectric.buildActivity(Activity.class).get());
        ruler.setScrollingListener(new RulerWheel.OnWheelScrollListener() {
            @Override
            public void onChanged(RulerWheel wheel, int oldValue, int newValue) {
                values.add(newValue);
            }

            @Override
            public void onScrollingStarted(RulerWheel wheel) {
            }

            @Override
            public void onScrollingFinished(RulerWheel wheel) {
                finished[0]++;
            }
        });
        host(ruler, 320, 80);
        // Setting the value in code reports nothing to the listener, since only scrolling does.
        ruler.setValue(600, 2000);
        assertTrue(values.isEmpty());

        // Ticks are 8 px apart at mdpi: 80 px to the left is one whole unit more.
        drag(ruler, 160, 40, -80, 0, 40, 100);
        settle();
        // 80 px at 8 px per tick is ten ticks, so from 600 the last reported value is 610.
        // Intermediate values may come before it. The drag and its settle end in exactly one
        // finished call.
        assertEquals(Integer.valueOf(610), values.get(values.size() - 1));
        assertEquals(1, finished[0]);

        // A hard fling towards the start stops at 0.
        ruler.setValue(5, 2000);
        // Two fast 100 px moves to the right from a value of 5 would run far below 0. The last
        // report shows the floor of 0, and a second finished call is counted.
        drag(ruler, 100, 40, 200, 0, 2, 10);
        settle();
        assertEquals(Integer.valueOf(0), values.get(values.size() - 1));
        assertEquals(2, finished[0]);
    }

    @Test
    public void switchTellsOnlyUserChanges() {
        final List<Boolean> changes = new ArrayList<>();
        SwitchButton button = new SwitchButton(Robolectric.buildActivity(Activity.class).get(), null);
        button.setOnChangedListener(new SwitchButton.OnChangedListener() {
            @Override
            public void OnChanged(SwitchButton ui, boolean checked) {
                changes.add(checked);
            }
        });
        host(button, 104, 30);
        // Checking in code does not call the listener.
        button.setChecked(true);
        assertTrue(changes.isEmpty());

        // A drag of no distance acts as a tap and flips the checked switch off, reported as false.
        drag(button, 50, 15, 0, 0, 1, 10);
        assertEquals(Arrays.asList(false), changes);
        // Sliding the thumb right past the middle turns it on; sliding it back a little does not.
        drag(button, 10, 15, 40, 0, 10, 20);
        drag(button, 90, 15, -20, 0, 10, 20);
        // Only two user changes are recorded: the tap and the slide right. The short slide back
        // left the state on without a report.
        assertEquals(Arrays.asList(false, true), changes);
        assertTrue(button.isChecked());
    }

    @Test
    public void barChartFiguresIgnoreDaysWithoutData() {
        // Zeros mark days without data, so the average, max and min use only 60, 62 and 61. (60 +
        // 62 + 61) / 3 = 61, and valid() gives the count of non-zero days as text.
        CustomBarChart chart = new CustomBarChart(Robolectric.buildActivity(Activity.class).get());
        chart.setItemData(new float[]{0, 60f, 62f, 0, 61f, 0, 0}, new ArrayList<>(Arrays.asList("S", "M", "T", "W", "T", "F", "S")));
        chart.setLastItemData(new float[7]);
        assertEquals(61f, chart.getAverage(), 0.001f);
        assertEquals(62f, chart.getYMMax(), 0.001f);
        assertEquals(60f, chart.getYMMin(), 0.001f);
        assertEquals("3", chart.valid());
        // An all-zero previous period gives a previous average of 0.
        assertEquals(0f, chart.getLasAverage(), 0f);

        // Thirteen zeros with no labels: with no data the average and minimum fall back to 0 and
        // the count is "0". The previous average still skips zeros: (20 + 22) / 2 = 21.
        chart.setItemData(new float[13], new ArrayList<String>());
        chart.setLastItemData(new float[]{20f, 0, 22f});
        assertEquals(0f, chart.getAverage(), 0f);
        assertEquals(0f, chart.getYMMin(), 0f);
        assertEquals("0", chart.valid());
        assertEquals(21f, chart.getLasAverage(), 0.001f);
    }

    @Test
    public void trendCurveSelectsThePointDraggedOrTappedToTheCentreLine() {
        final int[] selected = new int[1];
        BodyroundTrendView curve = new BodyroundTrendView(Robolectric.buildActivity(Activity.class).get());
        host(curve, 320, 200);
        // 14 points 50.3 px apart, set after layout; the 6th sits on the centre line at x 155
        curve.setData(points(14), R.color.rd_open_bg, false, 5, position -> selected[0] = position);
        // Twenty-six 2 px moves to the left shift the curve 52 px, about one spacing of 50.3,
        // which brings index 6 to the centre line. The listener fires as the view draws, so a
        // frame goes into a bitmap before each check.
        drag(curve, 100, 100, -52, 0, 26, 20);
        curve.draw(new Canvas(Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888)));
        assertEquals(6, selected[0]);
        // x 215 is nearest the next point, at about 155 + 50.3, so the tap selects index 7.
        tap(curve, 215);
        curve.draw(new Canvas(Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888)));
        assertEquals(7, selected[0]);

        // three points, centred from x 104.7: dragged right past the scroll limit, the first
        // comes to the centre line
        curve.setData(points(3), R.color.rd_open_bg, false, 2, position -> selected[0] = position);
        // A 102 px drag right would carry the first point from 104.7 well past the centre at 155.
        // The scroll limit holds it at the position where index 0 is centred.
        drag(curve, 100, 100, 102, 0, 24, 20);
        curve.draw(new Canvas(Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888)));
        assertEquals(0, selected[0]);
    }

    /**
     * Points cycle through 60, 61 and 62, with the index as the second argument and an empty
     * label.
     */
    private static ArrayList<PointUtil> points(int count) {
        ArrayList<PointUtil> points = new ArrayList<>();
        for (int i = 0; i < count; i++) points.add(new PointUtil(60 + i % 3, i, ""));
        return points;
    }

    /**
     * A down and an up at the same spot with no move between, read by the view as a tap at height
     * 100.
     */
    private static void tap(View v, float x) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 100, 0));
    }

    @Test
    public void weightChartScalesToTheDataSetLast() {
        // The centre of the last bitmap drawn, taken as the marker position.
        final float[] marker = new float[2];
        WeightTrendView chart = new WeightTrendView(Robolectric.buildActivity(Activity.class).get());
        // laid out before it has data
        host(chart, 300, 100);
        // Ten buckets, "0" to "9", with counts 0, 10, up to 90, so the last bucket holds the
        // highest count.
        Map<String, Integer> counts = new HashMap<>();
        List<String> buckets = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            buckets.add("" + i);
            counts.put("" + i, 10 * i);
        }
        chart.setValue(counts, buckets, new ArrayList<Integer>(), 9, 28, 115, 9, 9);
        settle();
        // The canvas replaces drawBitmap so it records where each bitmap's centre would land
        // instead of drawing.
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                marker[0] = left + bitmap.getWidth() / 2;
                marker[1] = top + bitmap.getHeight() / 2;
            }
        };
        chart.draw(canvas);
        // the highest count of ten, 30 px apart, is the last point at the top
        assertEquals(300f, marker[0], 0f);
        assertEquals(0f, marker[1], 1f);

        // a single count: a range of nothing still draws
        counts.put("0", 5);
        // With only bucket "0" passed, the lowest and highest count are the same, and the marker
        // must still land at x 300.
        chart.setValue(counts, buckets.subList(0, 1), new ArrayList<Integer>(), 0, 28, 115, 0, 0);
        settle();
        chart.draw(canvas);
        assertEquals(300f, marker[0], 0f);
    }

    @Test
    public void swipeToTheRightFinishesACommonScreen() {
        // The activity is set up in full so its content has a measured width to scale the swipes
        // against.
        CommonActivity activity = Robolectric.buildActivity(CommonActivity.class).setup().get();
        settle();
        View content = activity.findViewById(R.id.contentLinearLayout);
        // Read after settle, once layout has given the content its width.
        int width = content.getWidth();

        // A quarter-width swipe right is too short: the screen stays open and the sliding layout
        // springs back to scroll 0.
        drag(content, 210, 200, width / 4f, 0, 20, 50);
        settle();
        assertFalse(activity.isFinishing());
        assertEquals(0, activity.findViewById(R.id.slide_layout).getScrollX());

        // A swipe over 0.6 of the width finishes the activity.
        drag(content, 210, 200, width * 0.6f, 0, 20, 50);
        settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void listAsksForMoreAtTheEndUnlessLoadingOrExhausted() {
        final int[] loads = new int[1];
        LRecyclerView list = new LRecyclerView(Robolectric.buildActivity(Activity.class).get());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(new Rows());
        list.addOnLReclerLoad(new LRecyclerView.OnLReclerLoad() {
            @Override
            public void onLoadMore() {
                loads[0]++;
            }
        });
        host(list, 320, 400);

        // Thirty 50 px rows make 1500 px in a 400 px list. After 300 px the end is not reached, so
        // no load is asked for.
        list.scrollBy(0, 300);
        settle();
        assertEquals(0, loads[0]);
        // Scrolling far past the end reaches the footer, and the list asks exactly once.
        list.scrollBy(0, 10000);
        settle();
        assertEquals(1, loads[0]);

        // While LOADING, the footer after the 30 rows shows the loading text. Under LOADING and
        // then LOAD_END, scrolling back up and down to the end again leaves the count at 1.
        list.setLoadState(LRecyclerView.LOADING);
        list.scrollBy(0, -100);
        list.scrollBy(0, 10000);
        settle();
        TextView footer = (TextView) list.findViewHolderForAdapterPosition(30).itemView;
        assertEquals(list.getContext().getString(R.string.vw_loading), footer.getText().toString());
        list.setLoadState(LRecyclerView.LOAD_END);
        list.scrollBy(0, -100);
        list.scrollBy(0, 10000);
        settle();
        assertEquals(1, loads[0]);

        // After LOAD_ERROR, reaching the end asks again, so the count becomes 2.
        list.setLoadState(LRecyclerView.LOAD_ERROR);
        list.scrollBy(0, -100);
        list.scrollBy(0, 10000);
        settle();
        assertEquals(2, loads[0]);
    }

    /**
     * Thirty rows 50 px high of a single view type; the list puts its footer after them, at
     * adapter position 30.
     */
    private static class Rows extends LRecyclerViewAdapter {
        @Override
        protected void onBindLViewHolder(BaseHolder holder, int position) {
            ((TextView) holder.itemView).setText("row " + position);
        }

        @Override
        public BaseHolder onCreateLViewHolder(ViewGroup parent, int viewType) {
            TextView text = new TextView(parent.getContext());
            text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
            return new BaseHolder<Object>(text) {
            };
        }

        @Override
        protected int getLItemViewType(int position) {
            return 0;
        }

        @Override
        protected int getLItemCount() {
            return 30;
        }
    }
}
