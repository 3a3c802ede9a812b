/*
 * Places one extra row after the subclass's items: positions 0 to getLItemCount() - 1 go to the
 * abstract methods, and position getLItemCount() is the footer. The footer is a TextView built
 * here and bound through FooterHolder from mLoadState. LRecyclerView forwards its load state
 * through the package-private setLoadState, which rebinds only that row.
 */
package com.solbevio.view.complexlistview;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalletec.btcontrol.view_library.R;

/**
 * Adapter template that puts a load-state footer after the subclass's items.
 */
public abstract class LRecyclerViewAdapter extends RecyclerView.Adapter<BaseHolder> {
    /**
     * Subclasses must not return this value from getLItemViewType, or their rows would be created
     * as footers.
     */
    static final int TYPE_FOOTER = Integer.MIN_VALUE + 1001;

    private int mLoadState = LRecyclerView.LOAD_COMPLETE;

    protected abstract void onBindLViewHolder(BaseHolder holder, int position);

    public abstract BaseHolder onCreateLViewHolder(ViewGroup parent, int viewType);

    protected abstract int getLItemViewType(int position);

    protected abstract int getLItemCount();

    @Override
    public int getItemCount() {
        // The footer row is counted even with no items; it stays hidden while the state is
        // LOAD_COMPLETE.
        return getLItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 10 items, positions 0 to 9 are the subclass's and position 10 is the
        // footer.
        return position == getLItemCount() ? TYPE_FOOTER : getLItemViewType(position);
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            TextView text = new TextView(parent.getContext());
            text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            text.setGravity(Gravity.CENTER);
            int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
            text.setPadding(0, padding, 0, padding);
            return new FooterHolder(text);
        }
        return onCreateLViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        // Dispatch goes by holder class, so only holders created here are bound as footers.
        if (holder instanceof FooterHolder) {
            ((FooterHolder) holder).refreshData(mLoadState, position);
        } else {
            onBindLViewHolder(holder, position);
        }
    }

    void setLoadState(int state) {
        mLoadState = state;
        // Only the footer position is rebound; the item rows are left alone.
        notifyItemChanged(getLItemCount());
    }

    static class FooterHolder extends BaseHolder<Integer> {
        FooterHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void refreshData(Integer state, int position) {
            super.refreshData(state, position);
            TextView text = (TextView) itemView;
            // The state is unboxed for the comparison. LOAD_COMPLETE sets no text, which is why
            // the view is hidden rather than left showing the previous message.
            if (state == LRecyclerView.LOADING) {
                text.setText(R.string.vw_loading);
            } else if (state == LRecyclerView.LOAD_END) {
                text.setText(R.string.trendNoDataMore);
            } else if (state == LRecyclerView.LOAD_ERROR) {
                text.setText(R.string.vw_load_failed);
            }
            // A finished page hides the footer.
            text.setVisibility(state == LRecyclerView.LOAD_COMPLETE ? View.GONE : View.VISIBLE);
        }
    }
}
