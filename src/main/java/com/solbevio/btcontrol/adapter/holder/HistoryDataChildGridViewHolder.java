/*
 * Shows a group of measurement cells as a grid inside one list row and sizes the inner
 * RecyclerView to fit them. Each bind picks the column count, sets the height from the item count
 * and attaches a new HistoryDataChildAdpter with the cell size and the row's position.
 */
package com.solbevio.btcontrol.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solbevio.btcontrol.adapter.HistoryDataChildAdpter;
import com.solbevio.btcontrol.helper.RoleDataItemParam;
import com.solbevio.code.util.ScreenUtils;
import com.solbevio.view.complexlistview.BaseHolder;
import com.dalletec.btcontrol.main.R;

import java.util.List;

public class HistoryDataChildGridViewHolder extends BaseHolder<List<RoleDataItemParam>> {

    int screenWidth;
    RecyclerView recyclerView;

    public HistoryDataChildGridViewHolder(ViewGroup parent) {
        this(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_data_child_grid, parent, false));
    }

    public HistoryDataChildGridViewHolder(View itemView) {
        super(itemView);
        recyclerView = itemView.findViewById(R.id.item_history_data_child_list);
        screenWidth = ScreenUtils.getScreenWidth(itemView.getContext());
    }

    @Override
    public void refreshData(List<RoleDataItemParam> data, int position) {
        super.refreshData(data, position);
        GridLayoutManager layoutManager;
        // Exactly two items get two columns; every other count, zero included, gets three.
        if (data.size() != 2) {
            layoutManager = new GridLayoutManager(itemView.getContext(), 3);
        } else {
            layoutManager = new GridLayoutManager(itemView.getContext(), 2);
        }
        recyclerView.setLayoutManager(layoutManager);
        // Each cell is a third of the screen width, even with two columns.
        int cellSize = screenWidth / 3;
        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
        float extraRows = 0f;
        if (data.size() % 3 != 0) {
            extraRows = 1;
        } else {
            extraRows = 0.05f;
        }
        // The height is the full rows plus one partial row, or plus 0.05 of a cell when the count
        // divides by 3. With width 1080 the cell is 360: 7 items give (2+1)*360 = 1080 px, 6 give
        // 2.05*360 = 738, and an empty list gives 18.
        layoutParams.height = (int) (((data.size() / 3) + extraRows) * cellSize);
        recyclerView.setLayoutParams(layoutParams);
        HistoryDataChildAdpter adpter = new HistoryDataChildAdpter(data, cellSize, position);
        recyclerView.setAdapter(adpter);
    }
}
