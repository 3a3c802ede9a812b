/*
 * Turns a ProductInfo into label/value rows for a list view. The constructor collects the rows
 * once in fixed field order, skipping blank fields. getView shows each row in the platform's
 * two-line list item. A null info leaves the row list empty, so the list shows nothing.
 */
package com.solbevio.btcontrol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solbevio.mode.ProductInfo;
import com.dalletec.btcontrol.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The product's details, one row per field that has a value (label over value). No info, no rows.
 */
public class ProductInfoAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Each entry is a pair: index 0 is the resolved label and index 1 is the raw value.
     */
    private final List<String[]> rows = new ArrayList<String[]>();

    public ProductInfoAdapter(Context context, ProductInfo info) {
        this.context = context;
        if (info != null) {
            add(R.string.productName, info.getName());
            add(R.string.productModel, info.getModel());
            add(R.string.productCompany, info.getCompany());
            add(R.string.productWebsite, info.getWebsite());
            add(R.string.productPhone, info.getPhone());
        }
    }

    private void add(int label, String value) {
        // Null and whitespace-only values are skipped. Kept values are stored untrimmed.
        if (value != null && value.trim().length() > 0) {
            rows.add(new String[]{context.getString(label), value});
        }
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public String[] getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no own key, so the position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled view is given. Both texts are set on every call, so a
            // reused row never keeps old content.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(rows.get(position)[0]);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(rows.get(position)[1]);
        return convertView;
    }
}
