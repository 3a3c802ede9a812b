/*
 * Base class for the wheel views. A subclass supplies the adapter, moves mSelectedPosition and
 * mFirstPosition as it lays out, and calls checkSelectionChanged() once the selection has settled.
 * The report is posted to run later, and it goes out only when the position differs from the last
 * one reported, so one settled position gives one callback. The listener receives the item view,
 * taken from the laid-out children when present.
 */
package com.solbevio.view.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * An AdapterView for the wheels: it keeps the selected position and reports it to its
 * OnItemSelectedListener when it differs from the one reported last.
 */
public abstract class TosAdapterView<T extends Adapter> extends ViewGroup {
    public static final int INVALID_POSITION = -1;

    /**
     * Package-private so that WheelView can write it directly while scrolling.
     */
    int mSelectedPosition = INVALID_POSITION;
    /**
     * The adapter position of child 0, used to map a position to a child index.
     */
    int mFirstPosition;
    /**
     * Starts invalid, so the first settled position, even 0, is reported.
     */
    private int mReportedPosition = INVALID_POSITION;
    /**
     * Set while a report is posted, so repeated checks in one frame queue only one runnable.
     */
    private boolean mNotifyPending;
    private OnItemSelectedListener mOnItemSelectedListener;

    private final Runnable mSelectionNotifier = new Runnable() {
        @Override
        public void run() {
            // Cleared first so that a later check may post again.
            mNotifyPending = false;
            fireOnSelected();
        }
    };

    public TosAdapterView(Context context) {
        super(context);
    }

    public TosAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TosAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    public int getSelectedItemPosition() {
        return mSelectedPosition;
    }

    /**
     * The child shown for the selected position, or null when it is not laid out.
     */
    public View getSelectedView() {
        // With mFirstPosition 7 and selection 9, the selected view is child 2 when at least three
        // children are laid out.
        int index = mSelectedPosition - mFirstPosition;
        return index >= 0 && index < getChildCount() ? getChildAt(index) : null;
    }

    /**
     * Called once the selection has settled: queues a report when it changed.
     */
    void checkSelectionChanged() {
        if (mSelectedPosition != mReportedPosition && !mNotifyPending) {
            mNotifyPending = true;
            post(mSelectionNotifier);
        }
    }

    private void fireOnSelected() {
        T adapter = getAdapter();
        // Checked again because the selection may have changed between the post and this run.
        if (mSelectedPosition == mReportedPosition) {
            return;
        }
        // Recorded before the listener check, so a position reached with no listener set is not
        // reported later.
        mReportedPosition = mSelectedPosition;
        if (mOnItemSelectedListener == null) {
            return;
        }
        // A missing adapter or an out-of-range position is reported as nothing selected.
        if (adapter == null || mSelectedPosition < 0 || mSelectedPosition >= adapter.getCount()) {
            mOnItemSelectedListener.onNothingSelected(this);
            return;
        }
        View view = getSelectedView();
        if (view == null) {
            // Falls back to a fresh view from the adapter, which is never attached to this view
            // group.
            view = adapter.getView(mSelectedPosition, null, this);
        }
        mOnItemSelectedListener.onItemSelected(this, view, mSelectedPosition, adapter.getItemId(mSelectedPosition));
    }

    public interface OnItemSelectedListener {
        void onItemSelected(TosAdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(TosAdapterView<?> parent);
    }
}
