package com.solbevio.view.complexlistview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of the rows of an LRecyclerViewAdapter. refreshData keeps the bound data and position;
 * subclasses fill their views and call super.
 */
public abstract class BaseHolder<T> extends RecyclerView.ViewHolder {
    protected T mData;
    protected int mPosition;

    public BaseHolder(View itemView) {
        super(itemView);
    }

    public void refreshData(T data, int position) {
        mData = data;
        mPosition = position;
    }
}
