/*
 * Lets the user pick a weight on a ruler wheel and returns it in kilograms together with the
 * chosen unit. The constructor builds the view, and `initValue` seeds the wheel from the current
 * role's last saved weight, or a sex-based default, converted to the preferred unit and counted in
 * tenths. Scrolling rewrites the value label. On confirm, the label is parsed, converted to kg and
 * stored, and then the outer click listener is notified. The getters hold meaningful data only
 * after the confirm button has been pressed.
 */
package com.solbevio.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solbevio.btlib.util.WeightUnitUtil;
import com.solbevio.code.db.RoleDataDBUtil;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.util.PrefsUtil;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.mode.RoleDataInfo;
import com.solbevio.view.ruler.RulerWheel;
import com.solbevio.view.text.CustomTextView;
import com.dalletec.btcontrol.view_library.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * 添加体重弹窗
 */

public class WeightAddDialog extends BaseDialog implements View.OnClickListener, RulerWheel.OnWheelScrollListener {

    private ViewHolder mViewHolder;

    /**
     * value : 体重数值   单位千克
     * scaleProperty : 单位
     * scaleValue : 称对应值的 KG  斤 和 lb 的位数数值
     */
    private float value;
    /**
     * Unit code set on confirm: 1 for kg, 9 for jin, 17 for lb.
     */
    private byte scaleProperty;
    /**
     * Confirmed value as text in the display unit, before any conversion to kg.
     */
    private String scaleValue;

    public WeightAddDialog(Context context, int width, int height) {
        super(context);

        dialog = new Dialog(context, R.style.dialog_style);
        View mView = LayoutInflater.from(context).inflate(R.layout.item_weight_add, null);
        // The content is sized to the caller's width and height rather than to the layout's own
        // size.
        dialog.addContentView(mView, new LinearLayout.LayoutParams(
                width, height));

        mViewHolder = new ViewHolder();
        mViewHolder.addUnit = mView.findViewById(R.id.add_weight_ruler_unit);
        mViewHolder.value = mView.findViewById(R.id.add_weight_ruler_value);
        mViewHolder.cancel = mView.findViewById(R.id.add_weight_cancel);
        mViewHolder.sure = mView.findViewById(R.id.add_sure);
        mViewHolder.rulerWheel = mView.findViewById(R.id.add_weight_ruler);

        mViewHolder.cancel.setOnClickListener(this);
        mViewHolder.sure.setOnClickListener(this);
        mViewHolder.rulerWheel.setScrollingListener(this);

        initValue();
    }

    /**
     * 初始化数据
     */
    private void initValue() {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        // A fixed '.' separator keeps the label parseable by `Float.valueOf` in `onClick` whatever
        // the device locale.
        symbols.setDecimalSeparator('.');
        DecimalFormat decimalFormat = new DecimalFormat("##0.0", symbols);

        int scaleUnit = PrefsUtil.getInstance(context).getIntWeightUnit();//单位
        RoleDataInfo info = RoleDataDBUtil.getInstance(context).findLastRoleDataByRoleId(DataEngine.getInstance(context).getCurRole().getId());
        float number = 0;
        //获取体重数据
        if (info != null) {
            number = info.getWeight();
            // The wheel counts in tenths; for example, 65.37 kg becomes 653 after truncation.
            number = (int) (number * 10);
        } else {
            if (DataEngine.getInstance(context).getCurRole().getSex().equals("男")) {
                // The defaults are 60.0 kg for "男" and 50.0 kg otherwise, both in tenths.
                number = 600;
            } else {
                number = 500;
            }
        }
        int maxValue=0;
        if (scaleUnit == StandardUtil.UNIT_JIN) {  //斤
            maxValue = 4000;
            // One kg is two jin, so 653 becomes 1306, shown as 130.6; the maximum of 4000 is 400.0
            // jin.
            number = number * 2;
        } else if (scaleUnit == StandardUtil.UNIT_LB) {//磅
            maxValue = 4500;
            // The conversion is applied to the tenths value. The maximum of 4500 allows 450.0 lb,
            // and 2000 below allows 200.0 kg.
            number = StandardUtil.getInstance(context).getExchangeWeight(number, "KG", "LB");
        } else {//千克
            maxValue = 2000;
        }

        mViewHolder.addUnit.setText(String.format(context.getString(R.string.roleDataAdd), context.getString(StandardUtil.getInstance(context).getWeightExchangeUnit())));
        // The wheel takes integer tenths, so a fractional lb result is rounded here.
        mViewHolder.rulerWheel.setValue(Math.round(number), maxValue);

        // Dividing by 10 turns tenths into display units; for example, 1306 is shown as "130.6".
        mViewHolder.value.setText("" + decimalFormat.format(number / 10.0f));
    }


    @Override
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public float getValue() {
        return value;
    }

    public byte getScaleProperty() {
        return scaleProperty;
    }

    public String getScaleValue() {
        return scaleValue;
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button stores a result; cancel falls through to the dismiss below.
        if (v == mViewHolder.sure) {
            float trueValue;
            byte scaleProperty = 0;
            String value = "0";
            int scaleUnit = PrefsUtil.getInstance(context).getIntWeightUnit();//单位
            // The label text is the single source of the value, kept current by `onChanged`.
            value = mViewHolder.value.getText() == null ? "0" : mViewHolder.value.getText().toString();
            trueValue = Float.valueOf(value);

            scaleProperty = 1;
            // The value is recorded before conversion, so it stays in jin or lb when those units
            // are selected.
            scaleValue = trueValue + "";

            if (scaleUnit == StandardUtil.UNIT_JIN) {  //斤
                trueValue = WeightUnitUtil.JIN2KG(trueValue);
                scaleProperty = 9;
            } else if (scaleUnit == StandardUtil.UNIT_LB) {//磅
                trueValue = WeightUnitUtil.LB2KG(trueValue);
                scaleProperty = 17;
            }
            this.value = trueValue;
            this.scaleProperty = scaleProperty;

            // The fields are set before the listener runs, so it can read the new weight through
            // the getters.
            if (onClickListener != null) {
                onClickListener.onClick(v);
            }
        }
        // Runs for every click, confirm or cancel.
        dismiss();
    }

    @Override
    public void onChanged(RulerWheel wheel, int oldValue, int newValue) {
        // `newValue` is in tenths; for example, 725 is shown as "72.5".
        mViewHolder.value.setText(String.valueOf(newValue / 10.0f));
    }

    @Override
    public void onScrollingStarted(RulerWheel wheel) {

    }

    @Override
    public void onScrollingFinished(RulerWheel wheel) {

    }

    /**
     * 控件填充类
     */
    private class ViewHolder {
        CustomTextView addUnit;//单位
        RulerWheel rulerWheel;
        CustomTextView value;
        ImageView cancel;
        ImageView sure;
    }
}
