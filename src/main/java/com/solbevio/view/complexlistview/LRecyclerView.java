package com.solbevio.view.complexlistview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that asks for the next page when the user scrolls to its bottom. The load state
 * is shown by the footer of an LRecyclerViewAdapter.
 */
public class LRecyclerView extends RecyclerView {
    public static final int LOADING = 1001;
    public static final int LOAD_COMPLETE = 1002;
    public static final int LOAD_END = 1003;
    public static final int LOAD_ERROR = 1004;

    private OnLReclerLoad mOnLReclerLoad;
    private int mLoadState = LOAD_COMPLETE;

    public LRecyclerView(Context context) {
        this(context, null);
    }

    public LRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only a scroll down that reaches the end asks for more, and never while a page is
                // loading or after the last one.
                if (dy > 0 && mOnLReclerLoad != null && mLoadState != LOADING && mLoadState != LOAD_END
                        && computeVerticalScrollExtent() + computeVerticalScrollOffset() >= computeVerticalScrollRange()) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            mOnLReclerLoad.onLoadMore();
                        }
                    });
                }
            }
        });
    }

    public void addOnLReclerLoad(OnLReclerLoad onLReclerLoad) {
        mOnLReclerLoad = onLReclerLoad;
    }

    /**
     * One of LOADING, LOAD_COMPLETE, LOAD_END and LOAD_ERROR.
     */
    public void setLoadState(int state) {
        mLoadState = state;
        if (getAdapter() instanceof LRecyclerViewAdapter) {
            ((LRecyclerViewAdapter) getAdapter()).setLoadState(state);
        }
    }

    public interface OnLReclerLoad {
        void onLoadMore();
    }
}
