/*
 * Binds a list of detail items into a child RecyclerView, one HistoryDataChildViewHolder per item.
 * Each holder is built from the line height and parent position given to the constructor.
 */
package com.solbevio.btcontrol.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.solbevio.btcontrol.adapter.holder.HistoryDataChildViewHolder;
import com.solbevio.btcontrol.helper.RoleDataItemParam;

import java.util.List;

public class HistoryDataChildAdpter extends RecyclerView.Adapter<HistoryDataChildViewHolder> {

    private List<RoleDataItemParam> itemParams;
    private int oneLineHeight;
    private int postion;

    private static final int TYPE_DATA = 94631196;


    //Constructor
    public HistoryDataChildAdpter(List<RoleDataItemParam> itemParams, int oneLineHeight, int position) {
        this.itemParams = itemParams;
        this.oneLineHeight = oneLineHeight;
        this.postion = position;
    }


    @Override
    public HistoryDataChildViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_DATA) {
            return new HistoryDataChildViewHolder(parent, oneLineHeight, postion);
        }
        return null;
    }

    /**
     * Each item's index is stored in the item itself before binding, and the list size is passed
     * to the holder along with it.
     */
    @Override
    public void onBindViewHolder(HistoryDataChildViewHolder holder, int position) {
        itemParams.get(position).setPosition(position);
        holder.refreshData(itemParams.get(position), itemParams.size());

    }

    @Override
    public int getItemCount() {
        return (itemParams == null) ? 0 : itemParams.size();
    }

    /**
     * Every row reports TYPE_DATA, so onCreateViewHolder never reaches its null branch.
     */
    @Override
    public int getItemViewType(int position) {
        return TYPE_DATA;
    }

}
