/*
 * Lets the user pick a body weight in stone and pounds on two wheels inside a full-screen popup.
 * The constructor takes an "st:lb" string, or computes one from the role's last record when it is
 * empty. It parses that string into stValue and lbValue and builds the wheels selected at those
 * values. Each wheel selection updates the two fields and keeps pounds within 0-6 at 31 st.
 * Confirming forwards the ok view to the listener before dismissing, so the caller reads
 * getStValue and getLbValue in that callback.
 */
package com.solbevio.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbevio.btlib.util.WeightUnitUtil;
import com.solbevio.code.db.RoleDataDBUtil;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.mode.RoleDataInfo;
import com.solbevio.mode.RoleInfo;
import com.solbevio.view.adapter.WheelViewAdapter;
import com.solbevio.view.text.CustomTextView;
import com.solbevio.view.wheel.TosAdapterView;
import com.solbevio.view.wheel.WheelView;
import com.dalletec.btcontrol.view_library.R;

public class STWeightSelectDialog extends BasePopudialog implements View.OnClickListener, TosAdapterView.OnItemSelectedListener {

    private int stValue;
    private int lbValue;

    private Context mContext;

    private ViewHolder mHolder;

    private WheelViewAdapter stAdapter;
    private WheelViewAdapter lbAdapter;

    /**
     * The add-weight mode uses another layout and hides the standard-weight range; any other mode,
     * including the default 0, shows it.
     */
    public static int MODE_DYNAMIC_ADD_WEIGHT = 1;//添加体重的模式
    public static int MODE_EDIT_TARGET_WEIGHT = 0;//编辑目标体重

    private int mShowMode = 0;

    private RoleInfo mCurInfo;

    public STWeightSelectDialog(Context context) {
        super(context);
    }

    public int getStValue() {
        return stValue;
    }

    public int getLbValue() {
        return lbValue;
    }

    public STWeightSelectDialog(Context context, String value, int showMode, RoleInfo curInfo) {
        super(context);
        mContext = context;
        mShowMode = showMode;
        mCurInfo = curInfo;
        // An empty value is replaced by an estimate, and the split below expects it in the same
        // "st:lb" form.
        if (value.length() == 0) {
            value = initValue();
        }
        String[] stAndLb = value.split(":");
        // Only a two-part value builds the view; otherwise stValue and lbValue stay 0 and no
        // content is set. Pounds are parsed as a float and truncated, so "10:5.7" gives 10 st and
        // 5 lb.
        if (stAndLb.length == 2) {
            stValue = Integer.parseInt(stAndLb[0]);
            lbValue = (int) Float.parseFloat(stAndLb[1]);
            initRootView(context);
        }
    }

    /**
     * Starts from the role's last stored weight, truncated to whole kilograms and capped at 199.
     * With no record it uses 60 or 50, chosen by whether the current role's sex matches the
     * literal. The kilograms are then converted to stone and pounds.
     */
    private String initValue() {
        float weight;
        RoleDataInfo info = RoleDataDBUtil.getInstance(mContext).findLastRoleDataByRoleId(mCurInfo.getId());
        if (info != null) {
            weight = (int) info.getWeight();
            if (weight >= 200) {
                weight = 199;
            }
        } else {
            if (DataEngine.getInstance(mContext).getCurRole().getSex().equals("男")) {
                weight = 60;
            } else {
                weight = 50;
            }
        }
        return WeightUnitUtil.KG2ST(weight);
    }

    private void initRootView(Context context) {
        View mView;
        if (mShowMode == MODE_DYNAMIC_ADD_WEIGHT) {
            mView = LayoutInflater.from(context).inflate(R.layout.item_inch_select_view, null);
        } else {
            mView = LayoutInflater.from(context).inflate(R.layout.item_stweight_select_view, null);
        }
        setContentView(mView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.popwindow_anim_style);

        mHolder = new ViewHolder();
        mHolder.no = mView.findViewById(R.id.height_select_button_no);
        mHolder.ok = mView.findViewById(R.id.height_select_button_ok);
        mHolder.cancle = mView.findViewById(R.id.height_cancleView);
        mHolder.no.setOnClickListener(this);
        mHolder.ok.setOnClickListener(this);
        mHolder.cancle.setOnClickListener(this);

        ((TextView) mView.findViewById(R.id.height_text_view_feet)).setText(mContext.getString(R.string.stalias));
        ((TextView) mView.findViewById(R.id.height_text_view_inch)).setText(mContext.getString(R.string.pounds));

        mHolder.stView = mView.findViewById(R.id.height_select_wheel_view_feet);
        // The stone wheel is built with bounds 0 and 31, and the current value is passed straight
        // in as the selected position.
        stAdapter = new WheelViewAdapter(mContext, 0, 31);
        stAdapter.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        initWheelView(mHolder.stView, stAdapter, stValue);
        mHolder.stView.setOnItemSelectedListener(this);

        mHolder.lbView = mView.findViewById(R.id.height_select_wheel_view_inch);
        // at 31 st only 0-6 lb are offered
        if (stValue == 31) {
            lbAdapter = new WheelViewAdapter(mContext, 0, 6);
        } else {
            lbAdapter = new WheelViewAdapter(mContext, 0, 13);
        }
        lbAdapter.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        initWheelView(mHolder.lbView, lbAdapter, lbValue);
        mHolder.lbView.setOnItemSelectedListener(this);

        if (mShowMode != MODE_DYNAMIC_ADD_WEIGHT) {
            mHolder.standarWeighttValue = mView.findViewById(R.id.st_stander_weight_value);
            mHolder.standarUnit = mView.findViewById(R.id.st_stander_weight_unit);
            initStandardValue();
        }

    }

    /**
     * Shows the standard weight range for the role's height as "low-high", built from the two
     * values StandardUtil returns, plus its unit. With no role given it falls back to the current
     * role.
     */
    private void initStandardValue() {
        if (mCurInfo == null) {
            mCurInfo = DataEngine.getInstance(mContext).getCurRole();
        }
        float[] weight = StandardUtil.getInstance(mContext).getWeightStandard(mCurInfo.getHeight());
        String displayValue = StandardUtil.getInstance(mContext).getWeightExchangeValue(weight[0], "", (byte) 1) + "-" + StandardUtil.getInstance(mContext).getWeightExchangeValue(weight[1], "", (byte) 1);
        mHolder.standarWeighttValue.setText(displayValue);
        mHolder.standarUnit.setText(mContext.getString(StandardUtil.getInstance(mContext).getWeightExchangeUnit()));
    }

    /**
     * The value is passed both as the selected position and as the row to highlight in black, with
     * the other rows in darkGrey.
     */
    private void initWheelView(WheelView wheelView, WheelViewAdapter adapter, int value) {
        wheelView.setBackgroundColor(Color.TRANSPARENT);
        wheelView.setAdapter(adapter);
        wheelView.setSelection(value);
        adapter.setTextColor(value, Color.BLACK, mContext.getResources().getColor(R.color.darkGrey));
    }

    @Override
    public void onClick(View v) {
        // Only the ok view reaches the listener; no, ok and the cancel view all dismiss.
        if (v == mHolder.ok) {
            if (onClickListener != null) {
                onClickListener.onClick(mHolder.ok);
            }
        }
        dismiss();
    }

    @Override
    public void onItemSelected(TosAdapterView<?> parent, View view, int position,
                               long id) {
        // Each wheel's value is read from the selected row's text rather than from the position.
        if (parent == mHolder.stView) {
            stAdapter.setTextColor(position, Color.BLACK, mContext.getResources().getColor(R.color.darkGrey));
            stAdapter.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            stValue = Integer.parseInt(((TextView) view).getText().toString());
            // Changing stone resizes the pound range to 0-6 at 31 st and to 0-13 otherwise; the
            // picked pounds stay, cut to 6 at 31 st.
            if (stValue == 31) {
                lbAdapter.setDateRanger(6);
                lbValue = Math.min(lbValue, 6);
            } else {
                lbAdapter.setDateRanger(13);
            }
        } else if (parent == mHolder.lbView) {
            lbAdapter.setTextColor(position, Color.BLACK, mContext.getResources().getColor(R.color.darkGrey));
            lbAdapter.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            lbValue = Integer.parseInt(((TextView) view).getText().toString());
            // Guards pounds picked on the lb wheel at 31 st; for example, 31 st with 9 lb picked
            // stores 6.
            if (stValue == 31 && lbValue > 6) {
                lbValue = 6;
            }
        }
    }

    @Override
    public void onNothingSelected(TosAdapterView<?> parent) {

    }

    class ViewHolder {
        View cancle;
        ImageView no;
        ImageView ok;

        WheelView stView;
        WheelView lbView;

        CustomTextView standarWeighttValue;
        CustomTextView standarUnit;
    }
}
