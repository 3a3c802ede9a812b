/*
 * Binds one measurement cell of fixed height: icon, name, value, and a coloured rounded badge
 * naming the standard. A tap on the cell at position 10 or 11 opens a tip dialog. A tap on any
 * other cell with a standard colour opens RepetActivity with the record, the item position and the
 * parent row index, but only while Config.weightValue is set. postion is the parent row's
 * position, fixed at construction, and each bind's data supplies everything else.
 */
package com.solbevio.btcontrol.adapter.holder;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbevio.btcontrol.helper.RoleDataItemParam;
import com.solbevio.btcontrol.newversion.config.Config;
import com.solbevio.btcontrol.newversion.utils.FontUtils;
import com.solbevio.btcontrol.newversion.view.activity.RepetActivity;
import com.solbevio.btcontrol.newversion.view.widget.NoWindowsDilog;
import com.solbevio.view.complexlistview.BaseHolder;
import com.dalletec.btcontrol.main.R;

public class HistoryDataChildViewHolder extends BaseHolder<RoleDataItemParam> {

    LinearLayout childLL;
    TextView name;
    TextView value;
    TextView standard;
    ImageView icon;
    private NoWindowsDilog noWindowsDilog;
    private int postion;

    public HistoryDataChildViewHolder(ViewGroup parent, int cellHeight, int postion) {
        this(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_data_child, parent, false), cellHeight, postion);
    }

    public HistoryDataChildViewHolder(View itemView, int cellHeight, int postion) {
        super(itemView);
        this.postion = postion;
        childLL = itemView.findViewById(R.id.item_history_data_child_ll);
        name = itemView.findViewById(R.id.item_history_data_child_name);
        value = itemView.findViewById(R.id.item_history_data_child_value);
        standard = itemView.findViewById(R.id.item_history_data_child_standard);
        icon = itemView.findViewById(R.id.item_history_data_child_icon);
        FontUtils.setTextTypeFace(itemView.getContext(), name, standard);
        FontUtils.setNumTypeFace(itemView.getContext(), value);
        // getLayoutParams is non-null here only because the view was inflated against a parent.
        // The cell height is fixed to cellHeight.
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        layoutParams.height = cellHeight;
        itemView.setLayoutParams(layoutParams);
    }

    @Override
    public void refreshData(RoleDataItemParam data, int position) {
        icon.setImageResource(data.getIcon());
        name.setText(data.getName());
        // The no-data placeholder string is drawn at 22 sp and real values at 20. The value is
        // compared as text through String.valueOf, so the check works for any value type.
        if (String.valueOf(data.getValue()).equals(itemView.getContext().getString(R.string.reportNoData))) {
            value.setTextSize(22);
        } else {
            value.setTextSize(20);
        }
        // The badge appears only for a real value with a non-zero colour resource. INVISIBLE, not
        // GONE, keeps its space in the layout.
        if (!String.valueOf(data.getValue()).equals(itemView.getContext().getString(R.string.reportNoData)) && data.getStandardColor() != 0) {
            standard.setVisibility(View.VISIBLE);
            standard.setText(data.getStandardName());
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(itemView.getContext().getResources().getColor(data.getStandardColor()));
            // Each bind makes a new drawable, rounded with a 50 px radius and tinted from the
            // colour resource id.
            drawable.setCornerRadius(50);
            standard.setBackground(drawable);
        } else {
            standard.setVisibility(View.INVISIBLE);
        }
        value.setText(data.getValue() + "");
        // The cast needs childLL's parent in the layout to be a FrameLayout; the content is
        // centred within the cell.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) childLL.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        childLL.setLayoutParams(layoutParams);
        // The listener is replaced on every bind and captures that bind's data, so a recycled cell
        // acts on its current item.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Positions 10 and 11 show only an explanatory dialog (thin weight, body age) and
                // never open the detail screen, whatever their colour.
                if (data.getPosition() == 10 || data.getPosition() == 11) {
                    noWindowsDilog = new NoWindowsDilog(itemView.getContext());
                    if (data.getPosition() == 10) {
                        noWindowsDilog.tipTv.setText(itemView.getContext().getString(R.string.detailThinWeight));
                        noWindowsDilog.connect.setText(itemView.getContext().getString(R.string.reportThinWeightTip));
                    } else if (data.getPosition() == 11) {
                        noWindowsDilog.tipTv.setText(itemView.getContext().getString(R.string.reportBodyAge));
                        noWindowsDilog.connect.setText(itemView.getContext().getString(R.string.body_Tip));
                    }
                    noWindowsDilog.show();
                } else if (null != Config.weightValue && 0 != data.getStandardColor()) {
                    Intent intent = new Intent(itemView.getContext(), RepetActivity.class);
                    intent.putExtra("roledata", data.getDataInfo());
                    intent.putExtra("position", data.getPosition());
                    intent.putExtra("parent_position", postion - 1);
                    itemView.getContext().startActivity(intent);
                }
            }
        });
    }
}
