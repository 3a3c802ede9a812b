/*
 * Shows one TextView per string in a LinearLayout inside a HorizontalScrollView, each a third of
 * the view's width, and keeps one index highlighted. Because the strip has one item of left
 * padding, scrolling to index × item width puts that item's left edge at the start of the middle
 * third. Taps call select directly. A drag is tracked in onTouchEvent, and after release a
 * runnable reposts itself until the position stops changing, then rounds it to an index and calls
 * select. mItemWidth is set only in onSizeChanged, so texts added before the first layout have
 * zero width until it runs and widens them.
 */
package com.solbevio.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Horizontal strip of texts, three in view, the middle one selected. A tap on a text or a scroll
 * that comes to rest selects the text in the middle and tells the OnScrollingListener.
 */
public class SelecteScrollView extends HorizontalScrollView {
    private final LinearLayout mStrip;
    private int mItemWidth;
    /**
     * Compared in select so that only a real change reaches onChanged; setTexts resets it to 0
     * without telling the listener.
     */
    private int mSelected;
    /**
     * Set by the first move of a drag and cleared by the settle check, so onScrollingStarted fires
     * once per drag and a release without any move posts no check.
     */
    private boolean mScrolling;
    private OnScrollingListener mListener;
    private final int mSelectedColor = Color.parseColor("#4B8CDC");
    private final int mOtherColor = Color.parseColor("#999999");

    private final Runnable mScrollCheck = new Runnable() {
        // Starts at -1 so that the first check after release normally differs from the real
        // position and reposts. The next check, 50 ms later, then compares two real positions. It
        // is reset after settling for the next drag.
        private int mLastX = -1;

        @Override
        public void run() {
            // Rest is reached when the position no longer changes between two checks.
            if (getScrollX() != mLastX) {
                mLastX = getScrollX();
                postDelayed(this, 50);
                return;
            }
            mLastX = -1;
            // Rounds to the nearest item, e.g. width 120 and scrollX 190 give 1.58, so index 2;
            // zero width yields 0.
            int index = mItemWidth == 0 ? 0 : Math.round(getScrollX() / (float) mItemWidth);
            // Clamps to a valid child index; with no children min gives -1 and max brings it back
            // to 0.
            index = Math.max(0, Math.min(index, mStrip.getChildCount() - 1));
            // The flag is cleared before the listener is told. onScrollingFinished comes before
            // select, so the listener hears the rest index before any onChanged.
            mScrolling = false;
            if (mListener != null) {
                mListener.onScrollingFinished(SelecteScrollView.this, index);
            }
            select(index);
        }
    };

    public SelecteScrollView(Context context) {
        this(context, null);
    }

    public SelecteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mStrip = new LinearLayout(context);
        mStrip.setGravity(Gravity.CENTER_VERTICAL);
        // The strip wraps its content horizontally, so its width is the padding plus the item
        // widths that the scroll range depends on.
        addView(mStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnScrollingListener(OnScrollingListener listener) {
        mListener = listener;
    }

    /**
     * Shows texts with the first one selected; the listener is not told.
     */
    public void setTexts(List<String> texts) {
        mStrip.removeAllViews();
        for (int i = 0; i < texts.size(); i++) {
            final int index = i;
            TextView text = new TextView(getContext());
            text.setText(texts.get(i));
            text.setGravity(Gravity.CENTER);
            text.setSingleLine();
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap scrolls and selects without onScrollingStarted or onScrollingFinished.
                    select(index);
                }
            });
            mStrip.addView(text, new LinearLayout.LayoutParams(mItemWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        mSelected = 0;
        showSelection();
        // With the left padding, scroll 0 places the first text in the middle.
        scrollTo(0, 0);
    }

    private void select(int index) {
        // Runs even when the index is unchanged, so a drag that rests slightly off an item snaps
        // it back to centre.
        smoothScrollTo(index * mItemWidth, 0);
        if (index != mSelected) {
            mSelected = index;
            showSelection();
            if (mListener != null) {
                mListener.onChanged(this, index);
            }
        }
    }

    private void showSelection() {
        for (int i = 0; i < mStrip.getChildCount(); i++) {
            ((TextView) mStrip.getChildAt(i)).setTextColor(i == mSelected ? mSelectedColor : mOtherColor);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Padding of one item on each side lets the first and last texts reach the middle.
        mItemWidth = w / 3;
        // The rest of w / 3 goes to the right padding. For example, with w = 361 the item width is
        // 120 and the paddings are 120 and 121. The maximum scroll is then (n - 1) × 120, exactly
        // the position of the last item.
        mStrip.setPadding(mItemWidth, 0, w - 2 * mItemWidth, 0);
        for (int i = 0; i < mStrip.getChildCount(); i++) {
            mStrip.getChildAt(i).getLayoutParams().width = mItemWidth;
        }
        mStrip.requestLayout();
        // requestLayout only takes effect on a later pass, and scrollTo is limited by the child's
        // current width, so restoring the selected position is posted.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(mSelected * mItemWidth, 0);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && !mScrolling) {
            mScrolling = true;
            if (mListener != null) {
                mListener.onScrollingStarted(this);
            }
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScrolling) {
            // A fling may still be moving; the check keeps reposting every 50 ms until the
            // position holds.
            postDelayed(mScrollCheck, 50);
        }
        return handled;
    }

    public interface OnScrollingListener {
        void onScrollingStarted(SelecteScrollView v);

        void onScrollingFinished(SelecteScrollView v, int index);

        void onChanged(SelecteScrollView v, int index);
    }
}
