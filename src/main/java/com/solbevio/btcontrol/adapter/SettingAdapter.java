/*
 * Builds a settings list from two parallel lists, one of label string ids and one of icon ids,
 * where entry i of each describes row i. In the label list, 0 marks a grey spacer row and 1 marks
 * the final row holding the logout button. Every other value is a string resource shown with its
 * icon. getView creates a new view for each row, and clicks on the logout button go to the
 * listener set through setOnClickListener.
 */
package com.solbevio.btcontrol.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solbevio.btcontrol.newversion.utils.FontUtils;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.listener.OnChangedListener;
import com.solbevio.code.util.DataCleanManager;
import com.solbevio.view.button.SwitchButton;
import com.solbevio.view.text.CustomTextView;
import com.dalletec.btcontrol.main.R;

import java.util.ArrayList;
import java.util.List;

public class SettingAdapter extends BaseAdapter implements View.OnClickListener {

    private ViewHolder viewHolder;
    private LayoutInflater mInflater;
    private List<Integer> settingName;
    private List<Integer> settingDrawble;
    private OnChangedListener changedListener;
    /**
     * Holds the logout button from the most recent time that row was built.
     */
    private CustomTextView button;
    /**
     * This listener is read when the logout row is built, so it has to be set before the list is
     * drawn for the button to receive clicks.
     */
    private View.OnClickListener clickListener;
    private Context mContext;

    public SettingAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        initList();
    }

    /**
     * Both lists must keep the same length and order, because getView reads settingDrawble with
     * the label list's index. The markers are repeated in the icon list so that the positions line
     * up.
     */
    private void initList() {
        settingName = new ArrayList<Integer>();
        settingName.add(R.string.settingDevice);
        settingName.add(R.string.settingAccount);
        settingName.add(R.string.settingUnit);
        settingName.add(R.string.settingWeightTip);
        settingName.add(0);
        settingName.add(R.string.settingFeedback);
        settingName.add(R.string.settingAboutOkok);
        settingName.add(0);
        settingName.add(R.string.settingClear);
        settingName.add(R.string.settingGoogleFit);
        settingName.add(0);
        settingName.add(1);
        settingDrawble = new ArrayList<Integer>();
        settingDrawble.add(R.mipmap.setting_device);
        settingDrawble.add(R.mipmap.setting_accout);
        settingDrawble.add(R.mipmap.setting_unit);
        settingDrawble.add(R.mipmap.setting_remind);
        settingDrawble.add(0);
        settingDrawble.add(R.mipmap.setting_feedback);
        settingDrawble.add(R.mipmap.setting_aboutokok);
        settingDrawble.add(0);
        settingDrawble.add(R.mipmap.setting_clear);
        settingDrawble.add(R.mipmap.setting_google_fit);
        settingDrawble.add(0);
        settingDrawble.add(1);
    }

    @Override
    public int getCount() {
        return settingName == null ? 0 : settingName.size();
    }

    @Override
    public Object getItem(int i) {
        return settingName == null ? "" : settingName.get(i);
    }

    /**
     * The row position serves as the id.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Converts dp to pixels with the screen density and adds 0.5 before truncating, which rounds
     * to the nearest pixel. At density 1.5, 11 dp gives 16.5 + 0.5 = 17 px.
     */
    public int dp2px(float dpValue) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Spacer rows are a plain View that is 20 px high and is not scaled by density.
        if (settingName.get(position) == 0) {
            View view = new View(mContext);
            AbsListView.LayoutParams p = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, 20);
            view.setLayoutParams(p);
            view.setBackgroundColor(Color.rgb(240, 240, 245));
            return view;
        } else if (settingName.get(position) == 1) {
            LinearLayout linearLayout = new LinearLayout(mContext);
            AbsListView.LayoutParams p = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(p);
            linearLayout.setPadding(dp2px(20), dp2px(30), dp2px(36), dp2px(36));
            linearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            linearLayout.setGravity(Gravity.CENTER);
            button = new CustomTextView(mContext);
            p = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            button.setLayoutParams(p);
            button.setBackgroundResource(R.drawable.red_corner_box);
            button.setPadding(0, dp2px(11), 0, dp2px(11));
            FontUtils.setTextTypeFace(mContext,button);
            button.setGravity(Gravity.CENTER);
            button.setText(R.string.loginOut);
            button.setTextColor(mContext.getResources().getColor(R.color.rd_close_bg));
            // The button is added only for a logged-in account, with wider side padding. Otherwise
            // the row is an empty padded block.
            if (DataEngine.getInstance(mContext).isAccountLogined()) {
                linearLayout.setPadding(dp2px(65), dp2px(30), dp2px(65), dp2px(36));
                linearLayout.addView(button);
            }
            button.setOnClickListener(clickListener);
            return linearLayout;
        } else {
            // A fresh item_setting row is inflated on every call, whatever convertView holds.
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_setting, parent, false);
            viewHolder.headImage = convertView.findViewById(R.id.item_setting_head_image);
            viewHolder.arrow = convertView.findViewById(R.id.item_setting_arrow);
            viewHolder.headName = convertView.findViewById(R.id.item_setting_head_name);
            viewHolder.value = convertView.findViewById(R.id.item_setting_value);
            viewHolder.wifi = convertView.findViewById(R.id.item_setting_wifi);
            viewHolder.headName.setTextColor(mContext.getResources().getColor(R.color.rd_close_bg));
            FontUtils.setTextTypeFace(mContext, viewHolder.headName);
            String cacheSize = "";
            // the clear-cache row shows the current cache size
            if (settingName.get(position) == R.string.settingClear) {
                viewHolder.value.setVisibility(View.VISIBLE);
                // If the cache size cannot be read, the exception is printed and the value view
                // stays visible without the size text.
                try {
                    cacheSize = DataCleanManager.getTotalCacheSize(mContext);
                    viewHolder.value.setText(cacheSize);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                viewHolder.value.setVisibility(View.INVISIBLE);
            }
            // Each ordinary row hides the switch and shows the arrow.
            viewHolder.wifi.setVisibility(View.GONE);
            viewHolder.arrow.setVisibility(View.VISIBLE);
            viewHolder.headImage.setImageResource(settingDrawble.get(position));
            viewHolder.headName.setText(settingName.get(position));
            return convertView;
        }

    }

    private class ViewHolder {
        ImageView headImage;
        CustomTextView headName;
        CustomTextView value;
        ImageView arrow;
        SwitchButton wifi;
    }

    public void setOnChangedListener(OnChangedListener listener) {
        changedListener = listener;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            clickListener.onClick(view);
        }

    }


}
