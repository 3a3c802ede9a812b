/*
 * Binds the report grid cells to a list of measurement maps. Each cell sets name and value, plus a
 * level text whose background is the level tag image. update replaces the list and redraws.
 */
package com.solbevio.btcontrol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalletec.btcontrol.main.R;

import java.util.List;
import java.util.Map;

/**
 * Report grid: one cell per measurement, from the maps of DataEngine.onRoleDateItem ("name",
 * "value", "standardName", "standardImage"). The level tag image is the background of the level
 * text; a cell without a level shows none.
 */
public class ReportDataAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list itself is held and not copied, so later changes to it show on the next
     * redraw.
     */
    private List<Map<String, Object>> items;

    public ReportDataAdapter(Context context, List<Map<String, Object>> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Replaces the list reference and notifies, so the grid re-binds every cell.
     */
    public void update(List<Map<String, Object>> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Map<String, Object> getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_report_data, parent, false);
        }
        Map<String, Object> item = items.get(position);
        ((TextView) convertView.findViewById(R.id.report_item_name)).setText(String.valueOf(item.get("name")));
        ((TextView) convertView.findViewById(R.id.report_item_value)).setText(String.valueOf(item.get("value")));
        TextView standard = convertView.findViewById(R.id.report_item_standard);
        Object name = item.get("standardName");
        Object image = item.get("standardImage");
        standard.setText(name == null ? "" : name.toString());
        // Only a non-zero Integer counts as a tag image. A null, 0 or any other type takes the
        // else branch.
        if (image instanceof Integer && (Integer) image != 0) {
            standard.setBackgroundResource((Integer) image);
            standard.setVisibility(View.VISIBLE);
        } else {
            // Cleared because a recycled cell may still carry the previous cell's tag.
            standard.setBackground(null);
            // INVISIBLE rather than GONE keeps the cell's layout height when there is no level.
            standard.setVisibility(name == null ? View.INVISIBLE : View.VISIBLE);
        }
        return convertView;
    }
}
