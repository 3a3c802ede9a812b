/*
 * Checks the swipe-to-delete rows by dragging them with synthetic touches. Two rows are inflated
 * from the history item layout and registered with the tracker that BGASwipeImpl.create() returns.
 * The test checks that opening one row closes the other, that the tracker can close whichever row
 * is open, and that a tap on an open row only closes it. The rows must be laid out, through
 * setContentView and then settle(), before the width of the delete button is read.
 */
package com.solbevio.btcontrol.helper;

import static com.solbevio.view.VwTouch.drag;
import static com.solbevio.view.VwTouch.settle;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dalletec.btcontrol.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.bingoogolapple.swipeitemlayout.BGASwipeItemLayout;

@RunWith(RobolectricTestRunner.class)
public class VwSwipeRowTest {

    @Test
    public void openingARowClosesTheOpenOneAndTapsCloseBeforeTheyClick() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        BGASwipeItemLayout first = row(activity, list);
        BGASwipeItemLayout second = row(activity, list);
        // A one-element array lets the anonymous listener count clicks, since it can only capture
        // effectively final locals.
        final int[] clicks = new int[1];
        first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks[0]++;
            }
        });
        activity.setContentView(list);
        settle();
        // The open position is the delete button's width, negated, because the front view (child
        // 1) slides left by exactly that much. It is read after settle() because before layout the
        // width would be 0.
        float open = -first.findViewById(R.id.item_swipe_delete).getWidth();

        // Swiped left past half the delete button, the row opens and shows it.
        drag(first, 250, 20, -60, 0, 20, 50);
        settle();
        // The 0.5 px tolerance absorbs float rounding at the end of the animation.
        assertEquals(open, first.getChildAt(1).getTranslationX(), 0.5f);

        drag(second, 250, 20, -60, 0, 20, 50);
        settle();
        // Opening the second row must close the first. That holds only if each create() call hands
        // back the same tracker that both rows were registered with.
        assertEquals(0f, first.getChildAt(1).getTranslationX(), 0.5f);
        assertEquals(open, second.getChildAt(1).getTranslationX(), 0.5f);

        // No settle() comes before the assertion, so the close has to take effect at once.
        BGASwipeImpl.create().closeOpenedSwipeItemLayout();
        assertEquals(0f, second.getChildAt(1).getTranslationX(), 0.5f);

        // A tap on an open row closes it; only a tap on a closed row clicks it.
        drag(first, 250, 20, -60, 0, 20, 50);
        settle();
        // A drag with no movement acts as a tap. The first tap only closes the open row, and the
        // click counter stays at 0.
        drag(first, 100, 20, 0, 0, 1, 10);
        settle();
        assertEquals(0f, first.getChildAt(1).getTranslationX(), 0.5f);
        assertEquals(0, clicks[0]);
        drag(first, 100, 20, 0, 0, 1, 10);
        settle();
        assertEquals(1, clicks[0]);
    }

    /**
     * Inflates without attaching so the row can be added to the list by hand. It then finds the
     * swipe layout inside the item and registers it with the shared tracker.
     */
    private static BGASwipeItemLayout row(Activity activity, LinearLayout list) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_history_data, list, false);
        list.addView(view);
        BGASwipeItemLayout row = view.findViewById(R.id.swipe_view);
        BGASwipeImpl.create().addBGASwipeItemLayout(row);
        return row;
    }
}
