/*
 * Height picker for role creation whose layout depends on the stored length unit. Unit 1401 shows
 * a feet wheel (0–10) and an inch wheel (0–11); any other unit shows a centimeter wheel (50–300).
 * Selections go into static fields that the host reads through getModeMitr and getModeInch, with
 * no fragment reference. value is never reset, so a new fragment starts from the last centimeter
 * height, and the feet/inch wheels are preset by converting it.
 */
package com.solbevio.btcontrol.fragment.role;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.solbevio.btcontrol.activity.family.RoleAddActivity;
import com.solbevio.code.util.LogUtil;
import com.solbevio.code.util.PrefsUtil;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.view.adapter.WheelViewAdapter;
import com.solbevio.view.wheel.TosAdapterView;
import com.solbevio.view.wheel.WheelView;
import com.dalletec.btcontrol.main.R;

/**
 * 身高
 */
public class HeightFragment extends Fragment implements TosAdapterView.OnItemSelectedListener {

    private View mParentView;
    private ViewHolder mHolder;
    /**
     * Static height in centimeters, starting at 170 and shared across instances; both wheel modes
     * take their initial positions from it.
     */
    private static int value = 170;

    private WheelViewAdapter heightAdapter;
    private WheelViewAdapter feetAdapter;
    private WheelViewAdapter inchAdapter;
    private RoleAddActivity instance;

    /**
     * Static feet and inches, written when the feet/inch wheels are set up or scrolled and read by
     * getModeInch.
     */
    private static float feet;
    private static float inch;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        instance = (RoleAddActivity) getActivity();

        // The host must be a RoleAddActivity, or the cast above throws ClassCastException.
        if(PrefsUtil.getInstance(instance).getIntLengthUnit() == 1401){

            mParentView = inflater.inflate(R.layout.item_role_inch_select_view, container, false);

            initInchView();
        }else{
            mParentView = inflater.inflate(R.layout.item_role_height_select_view, container, false);

            initCmView();
        }


        return mParentView;
    }


    private void initInchView(){
        mHolder = new ViewHolder();
        mHolder.feetView = mParentView.findViewById(R.id.height_select_wheel_view_feet);
        feetAdapter = new WheelViewAdapter(instance, 0, 10);
        feetAdapter.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        // The result is fractional feet: if 170 cm converts to about 5.58 feet, the feet wheel
        // selects 5 and the inch wheel rounds 0.58 × 12 ≈ 6.96 to 7.
        feet = StandardUtil.getInstance(instance).getExchangeLength(value, "cm", "feet");
        // 11.5 inches or more round up to the next foot, as the inch wheel ends at 11.
        if (Math.round((feet - (int) feet) * 12) == 12) feet = (int) feet + 1;
        // Both feet and inch adapters start at 0, so the index equals the number shown.
        initWheelView(mHolder.feetView, feetAdapter, (int) feet - 0);
        mHolder.feetView.setOnItemSelectedListener(this);

        inch = (feet - (int)feet) * 12;
        mHolder.inchView = mParentView.findViewById(R.id.height_select_wheel_view_inch);
        inchAdapter = new WheelViewAdapter(instance, 0, 11);
        inchAdapter.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        initWheelView(mHolder.inchView, inchAdapter, Math.round(inch) - 0);
        mHolder.inchView.setOnItemSelectedListener(this);
    }

    private void initCmView(){
        mHolder = new ViewHolder();
        mHolder.heightView = mParentView.findViewById(R.id.height_select_wheel_view_height);
        heightAdapter = new WheelViewAdapter(instance, 50, 300);
        heightAdapter.setGravity(Gravity.CENTER);
        // The wheel starts at 50, so 170 cm is index 120.
        initWheelView(mHolder.heightView, heightAdapter, value - 50);
        mHolder.heightView.setOnItemSelectedListener(this);
    }

    private void initWheelView(WheelView wheelView, WheelViewAdapter adapter, int selection) {
        wheelView.setBackgroundColor(Color.TRANSPARENT);
        wheelView.setAdapter(adapter);
        wheelView.setSelection(selection);
        adapter.setTextColor(selection, Color.WHITE, Color.parseColor("#A0ffffff"));
    }


    /**
     * Returns the centimeter value chosen on the cm wheel, or the value left from before if that
     * wheel was never used.
     */
    public static int getModeMitr() {
        return value;
    }

    public static int getModeInch(Context context) {
        StandardUtil mStandardUtil = StandardUtil.getInstance(context);
        // Whole feet and inches are each converted to centimeters, summed, and truncated to an
        // int.
        int cm = (int) (mStandardUtil.getExchangeLength((int)feet, "feet", "cm") + mStandardUtil.getExchangeLength(inch, "inch", "cm"));

        // If 5 ft 7 in converts to about 170.18 cm, cm is 170; with value 170, num is 0 and the
        // original value is returned.
        int num = cm - value;

        LogUtil.e("getModeInch", "" + num);

        //换算结果与原值相差 1cm 以内时沿用原值
        if(num == 0 || num == 1 || num == -1 )
            return value;
        else
            return cm;
    }

    @Override
    public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {

        // The unit is read again on each selection; only 1400 takes the cm branch, and any other
        // unit goes to the feet/inch branch.
        if(PrefsUtil.getInstance(instance).getIntLengthUnit() == 1400){

            heightAdapter.setTextColor(position, Color.WHITE, Color.parseColor("#A0ffffff"));
            heightAdapter.setGravity(Gravity.CENTER);
            value = Integer.parseInt(((TextView) view).getText().toString());
        }else{

            if (parent == mHolder.feetView) {
                feetAdapter.setTextColor(position, Color.WHITE, Color.parseColor("#A0ffffff"));
                feetAdapter.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                // A wheel pick stores a whole number, replacing any fraction left by initInchView.
                feet = Integer.parseInt(((TextView) view).getText().toString());
            } else if (parent == mHolder.inchView) {
                inchAdapter.setTextColor(position, Color.WHITE, Color.parseColor("#A0ffffff"));
                inchAdapter.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                inch = Integer.parseInt(((TextView) view).getText().toString());
            }
        }
    }

    @Override
    public void onNothingSelected(TosAdapterView<?> parent) {

    }


    /**
     * Only the wheels of the active layout are assigned; the others stay null.
     */
    class ViewHolder {


        WheelView heightView;

        WheelView feetView;

        WheelView inchView;

    }

}
