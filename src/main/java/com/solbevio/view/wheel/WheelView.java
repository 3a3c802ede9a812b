/*
 * Shows a vertical wheel of adapter items in a view five items tall. mScrollY is the pixel offset
 * of the wheel, and item n sits centred at n * mItemHeight. Touch, fling, tap and setSelection all
 * change mScrollY, keep mSelectedPosition on the nearest item and request a layout. onLayout
 * rebuilds the visible children from a recycle pool on each pass. A selection report is queued
 * only when the wheel is idle and lies exactly on an item. The data set observer keeps the
 * selection in range when the adapter shrinks.
 */
package com.solbevio.view.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel: the adapter's items scroll past the middle line and the item that settles
 * there is the selection. Scrolling and flinging always end on a whole item.
 */
public class WheelView extends TosAdapterView<SpinnerAdapter> {
    /**
     * The measured height asks for this many item rows.
     */
    private static final int VISIBLE_ITEMS = 5;

    private SpinnerAdapter mAdapter;
    /**
     * Starts at 40 dp; onMeasure replaces it with item 0's measured height when that height is
     * positive.
     */
    private int mItemHeight;
    /** Scroll position in px: item n is centred at n * mItemHeight. */
    private int mScrollY;
    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;
    private final int mTouchSlop;
    private final int mMinFling;
    private final int mMaxFling;
    /**
     * Item views released in layout and handed back to the adapter as convert views.
     */
    private final List<View> mRecycled = new ArrayList<>();
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Registered on the current adapter only; when the count drops below the selection, the
     * selection moves to the last item without animation. For example, a count going from 31 to 28
     * with selection 30 gives selection 27.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            int count = mAdapter.getCount();
            if (mSelectedPosition >= count) {
                mSelectedPosition = count - 1;
                mScroller.forceFinished(true);
                // A count of 0 makes the selection -1, and max keeps the scroll offset at 0.
                mScrollY = Math.max(0, mSelectedPosition) * mItemHeight;
            }
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    /**
     * Steps the Scroller each frame. When it ends off an item boundary, as a scroll started
     * mid-frame can, the runnable settles again; when it ends on an item, it requests the layout
     * that allows the report.
     */
    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                scrollToPx(mScroller.getCurrY());
            }
            if (!mScroller.isFinished()) {
                postOnAnimation(this);
            } else if (mScrollY % mItemHeight != 0) {
                settle();
            } else {
                requestLayout();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFling = configuration.getScaledMinimumFlingVelocity();
        mMaxFling = configuration.getScaledMaximumFlingVelocity();
        mScroller = new Scroller(context);
        mItemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        mLinePaint.setColor(Color.parseColor("#33000000"));
        mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        // View groups skip drawing themselves by default; clearing the flag turns drawing on.
        setWillNotDraw(false);
    }

    @Override
    public SpinnerAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // Detaches the observer from the old adapter so its changes no longer reach this view.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        // Old views are dropped because they came from the previous adapter and cannot be reused
        // for the new one.
        mRecycled.clear();
        removeAllViewsInLayout();
        mScroller.forceFinished(true);
        mScrollY = 0;
        mSelectedPosition = INVALID_POSITION;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
            // A new non-empty adapter starts at item 0; callers set another position after this.
            mSelectedPosition = adapter.getCount() > 0 ? 0 : INVALID_POSITION;
        }
        requestLayout();
    }

    /**
     * Jumps without animation, clamped into range; the report waits for the next settled layout.
     */
    public void setSelection(int position) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        position = Math.max(0, Math.min(position, mAdapter.getCount() - 1));
        mScroller.forceFinished(true);
        mScrollY = position * mItemHeight;
        mSelectedPosition = position;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mAdapter != null && mAdapter.getCount() > 0) {
            // Measures item 0 as a sample, reusing a pooled view, and puts it back in the pool
            // afterwards.
            View child = mAdapter.getView(0, mRecycled.isEmpty() ? null : mRecycled.remove(0), this);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // An explicit positive height in the item's layout params is taken exactly; otherwise
            // the item chooses its own height.
            int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightSpec);
            mRecycled.add(child);
            // When the item height changes, the scroll offset is recomputed so that the selected
            // item stays centred.
            if (child.getMeasuredHeight() > 0 && child.getMeasuredHeight() != mItemHeight) {
                mItemHeight = child.getMeasuredHeight();
                mScrollY = Math.max(0, mSelectedPosition) * mItemHeight;
            }
        }
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? getSuggestedMinimumWidth()
                : MeasureSpec.getSize(widthMeasureSpec);
        // Asks for five item heights, so 40 dp items ask for 200 dp, as the height spec allows.
        setMeasuredDimension(width, resolveSize(mItemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Every child goes back to the pool; each layout pass rebuilds the visible rows.
        for (int i = 0; i < getChildCount(); i++) {
            mRecycled.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        int center = getHeight() / 2;
        // With 80 px items, a 400 px height (center 200) and mScrollY 800, first is (800 - 200) /
        // 80 = 7.
        int first = Math.max(0, (mScrollY - center) / mItemHeight);
        mFirstPosition = first;
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(mItemHeight, MeasureSpec.EXACTLY);
        for (int position = first; position < count; position++) {
            // Centres item mScrollY / mItemHeight on the middle line; in the example above, item
            // 7's top is 200 - 40 + 560 - 800 = -80.
            int top = center - mItemHeight / 2 + position * mItemHeight - mScrollY;
            // Items below the bottom edge are not built.
            if (top >= getHeight()) {
                break;
            }
            View child = mAdapter.getView(position, mRecycled.isEmpty() ? null : mRecycled.remove(mRecycled.size() - 1), this);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            addViewInLayout(child, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
            child.measure(widthSpec, heightSpec);
            child.layout(getPaddingLeft(), top, getWidth() - getPaddingRight(), top + mItemHeight);
        }
        // Reports only when the wheel is idle and lies exactly on an item, so dragging and
        // flinging do not report the positions they pass.
        if (!mDragging && mScroller.isFinished() && mScrollY % mItemHeight == 0) {
            checkSelectionChanged();
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, mItemHeight);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The two lines bound the middle slot, where the selected item sits.
        float top = getHeight() / 2f - mItemHeight / 2f;
        canvas.drawLine(0, top, getWidth(), top, mLinePaint);
        canvas.drawLine(0, top + mItemHeight, getWidth(), top + mItemHeight, mLinePaint);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Children are plain item views: the wheel takes every gesture itself.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An empty or missing adapter does not consume touches, so they pass to other views.
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mDownY = y;
                mLastY = y;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging) {
                    // Dragging up makes mLastY - y positive, which moves toward later items.
                    scrollToPx(mScrollY + Math.round(mLastY - y));
                    mLastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mDragging = false;
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFling);
                    int velocity = (int) -mVelocityTracker.getYVelocity();
                    if (Math.abs(velocity) > mMinFling) {
                        // Flings within 0 and maxScroll(), and the next line snaps the end to an
                        // item: with 80 px items, an end of 1234 gives 15.4, which rounds to 15
                        // and lands on 1200.
                        mScroller.fling(0, mScrollY, 0, velocity, 0, 0, 0, maxScroll());
                        int end = Math.round(mScroller.getFinalY() / (float) mItemHeight) * mItemHeight;
                        mScroller.setFinalY(Math.max(0, Math.min(end, maxScroll())));
                        postOnAnimation(mScrollRunnable);
                    } else {
                        settle();
                    }
                } else {
                    // A tap on an item above or below the middle brings it to the middle.
                    int offset = Math.round((y - getHeight() / 2f) / mItemHeight);
                    smoothScrollTo(Math.max(0, Math.min(mSelectedPosition + offset, mAdapter.getCount() - 1)) * mItemHeight);
                }
                recycleTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture never flings; it only eases back to the nearest item.
                mDragging = false;
                settle();
                recycleTracker();
                break;
        }
        return true;
    }

    private void recycleTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private int maxScroll() {
        // The offset of the last item; it is 0 for one item or none.
        return Math.max(0, mAdapter.getCount() - 1) * mItemHeight;
    }

    private void scrollToPx(int y) {
        mScrollY = Math.max(0, Math.min(y, maxScroll()));
        // The selection follows the nearest item during a drag, but no report is queued until the
        // scroll has settled.
        mSelectedPosition = Math.round(mScrollY / (float) mItemHeight);
        requestLayout();
    }

    private void settle() {
        // Rounds the current offset to the nearest item and eases there over 200 ms.
        smoothScrollTo(Math.round(mScrollY / (float) mItemHeight) * mItemHeight);
    }

    private void smoothScrollTo(int y) {
        mScroller.startScroll(0, mScrollY, 0, y - mScrollY, 200);
        postOnAnimation(mScrollRunnable);
    }
}
