/*
 * Lets the user pick a height in a full-screen popup, stored internally in centimetres. Mode 1
 * hides the inch group and fills a single centimetre wheel. Any other mode hides the centimetre
 * group, converts the height to whole inches and splits that into feet and inch wheels.
 * onItemSelected keeps cm, feet and inch in step with the wheels. The caller reads the result
 * after OK through getModeMitr() or getModeInch(), depending on getMode().
 */
package com.solbevio.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solbevio.code.util.StandardUtil;
import com.solbevio.view.adapter.WheelViewAdapter;
import com.solbevio.view.wheel.TosAdapterView;
import com.solbevio.view.wheel.WheelView;
import com.dalletec.btcontrol.view_library.R;

/**
 * Bottom height picker. Mode 1 shows one centimetre wheel (50-300), mode 0 a feet wheel (0-10)
 * and an inch wheel (0-11). OK notifies the listener and closes the popup; cancel and the dim
 * area only close it.
 */
public class HeightSelectDialog extends BasePopudialog implements View.OnClickListener, TosAdapterView.OnItemSelectedListener {
    private Context mContext;
    private int mode;
    /**
     * The starting height in centimetres; getModeInch() returns it unchanged when the imperial
     * wheels give back about the same height.
     */
    private int height;
    private int cm;
    private int feet;
    private int inch;
    /**
     * The feet and inch split of the starting height, kept so that getModeInch() can tell the
     * wheels were left untouched.
     */
    private int initFeet;
    private int initInch;

    private View ok;
    private WheelView cmView;
    private WheelView feetView;
    private WheelView inchView;
    private WheelViewAdapter cmAdapter;
    private WheelViewAdapter feetAdapter;
    private WheelViewAdapter inchAdapter;

    public HeightSelectDialog(Context context, int height, int mode) {
        super(context);
        mContext = context;
        this.height = height;
        this.mode = mode;

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_height_select, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.popwindow_anim_style);

        ok = view.findViewById(R.id.height_dialog_ok);
        ok.setOnClickListener(this);
        view.findViewById(R.id.height_dialog_no).setOnClickListener(this);
        view.findViewById(R.id.height_dialog_cancel_area).setOnClickListener(this);

        // Only mode 1 takes the centimetre branch; every other value takes the feet and inch
        // branch.
        if (mode == 1) {
            view.findViewById(R.id.height_dialog_inch_group).setVisibility(View.GONE);
            cm = height;
            cmView = view.findViewById(R.id.height_dialog_cm);
            cmAdapter = new WheelViewAdapter(context, 50, 300);
            // Position is the offset from 50, so 170 cm is position 120. WheelView.setSelection
            // clamps positions outside 0 to 250.
            initWheelView(cmView, cmAdapter, cm - 50, Gravity.CENTER);
        } else {
            view.findViewById(R.id.height_dialog_cm_group).setVisibility(View.GONE);
            // Whole inches, split into feet and inches.
            int total = Math.round(StandardUtil.getInstance(context).getExchangeLength(height, "cm", "inch"));
            feet = initFeet = total / 12;
            inch = initInch = total % 12;
            feetView = view.findViewById(R.id.height_dialog_feet);
            feetAdapter = new WheelViewAdapter(context, 0, 10);
            // The feet adapter starts at 0, so the position equals the feet value.
            initWheelView(feetView, feetAdapter, feet, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            inchView = view.findViewById(R.id.height_dialog_inch);
            inchAdapter = new WheelViewAdapter(context, 0, 11);
            initWheelView(inchView, inchAdapter, inch, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
    }

    private void initWheelView(WheelView wheelView, WheelViewAdapter adapter, int position, int gravity) {
        adapter.setGravity(gravity);
        wheelView.setBackgroundColor(Color.TRANSPARENT);
        wheelView.setAdapter(adapter);
        wheelView.setSelection(position);
        adapter.setTextColor(position, Color.BLACK, mContext.getResources().getColor(R.color.darkGrey));
        wheelView.setOnItemSelectedListener(this);
    }

    public int getMode() {
        return mode;
    }

    /**
     * The centimetre wheel's value.
     */
    public int getModeMitr() {
        return cm;
    }

    /**
     * The feet and inch wheels converted to whole centimetres (truncated). Untouched wheels, or a
     * result within 1 cm of the starting height, give the starting height back.
     */
    public int getModeInch() {
        // Returning the stored height avoids a conversion round trip that could shift it by a
        // centimetre.
        if (feet == initFeet && inch == initInch) {
            return height;
        }
        StandardUtil standardUtil = StandardUtil.getInstance(mContext);
        // The cast truncates the sum: if 5 feet gives 152.4 and 7 inches gives 17.78, the total of
        // 170.18 becomes 170.
        int result = (int) (standardUtil.getExchangeLength(feet, "feet", "cm") + standardUtil.getExchangeLength(inch, "inch", "cm"));
        int num = result - height;
        // A result within 1 cm of the start, such as 171 against 170, is taken as the start.
        if (num >= -1 && num <= 1) {
            return height;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // Only OK reaches the listener; cancel and the dim area fall through to dismiss only.
        if (v == ok && onClickListener != null) {
            onClickListener.onClick(v);
        }
        dismiss();
    }

    @Override
    public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
        // The value is parsed from the item TextView's text, so items must show plain integers.
        int value = Integer.parseInt(((TextView) view).getText().toString());
        int grey = mContext.getResources().getColor(R.color.darkGrey);
        if (parent == cmView) {
            cmAdapter.setTextColor(position, Color.BLACK, grey);
            cm = value;
        } else if (parent == feetView) {
            feetAdapter.setTextColor(position, Color.BLACK, grey);
            feet = value;
        } else if (parent == inchView) {
            inchAdapter.setTextColor(position, Color.BLACK, grey);
            inch = value;
        }
    }

    @Override
    public void onNothingSelected(TosAdapterView<?> parent) {

    }
}
