/*
 * Lets the user pick a time of day on hour and minute wheels, plus a repeat option, in a
 * full-screen popup. The constructor parses the "HH:mm" time, using the current time when it is
 * null, and sets the repeat label from whichever of three strings the state ends with. Tapping the
 * state row opens a TimeStateSelectDialog at the bottom of the parent view, and its choice
 * replaces the label. Confirming forwards the click to the listener before dismissing, and the
 * caller then reads getValue.
 */
package com.solbevio.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbevio.code.listener.OnChangedListener;
import com.solbevio.code.util.TimeUtil;
import com.solbevio.view.adapter.WheelViewAdapter;
import com.solbevio.view.wheel.TosAdapterView;
import com.solbevio.view.wheel.WheelView;
import com.dalletec.btcontrol.view_library.R;

public class TimeSelectDialog extends BasePopudialog implements View.OnClickListener, TosAdapterView.OnItemSelectedListener {

    private String hour = "00";
    private String minute = "00";

    private Context mContext;
    private View rootView;

    private TimeStateSelectDialog mTimeStateSelectDialog;
    private ViewGroup parent;

    private ViewHolder mHolder;

    private WheelViewAdapter hourAdapter;
    private WheelViewAdapter minuteAdapter;

    private String time;
    private String state;

    public TimeSelectDialog(Context context, ViewGroup parent, String time, String state) {
        super(context);
        mContext = context;
        this.time = time;
        this.state = state;
        this.parent = parent;
        initRootView(context);
    }

    private void initRootView(Context context) {
        if (time == null) {
            time = TimeUtil.getCurrentTime("HH:mm");
        }
        // The time must contain a colon, with the hour before it and the minute after it; extra
        // parts are ignored.
        String[] arrTime = time.split(":");
        hour = arrTime[0];
        minute = arrTime[1];


        rootView = LayoutInflater.from(context).inflate(R.layout.item_time_select_view, null);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.popwindow_anim_style);

        mHolder = new ViewHolder();
        mHolder.no = rootView.findViewById(R.id.height_select_button_no);
        mHolder.ok = rootView.findViewById(R.id.height_select_button_ok);
        mHolder.stateButton = rootView.findViewById(R.id.item_time_state_select_button);
        mHolder.timeState = rootView.findViewById(R.id.item_time_state);

        mHolder.no.setOnClickListener(this);
        mHolder.ok.setOnClickListener(this);
        mHolder.stateButton.setOnClickListener(this);

        // Suffix match against the three repeat strings; if none matches, the label keeps the
        // layout's text.
        if (state.endsWith(context.getString(R.string.justOne))) {
            mHolder.timeState.setText(R.string.justOne);
        } else if (state.endsWith(context.getString(R.string.everyDay))) {
            mHolder.timeState.setText(R.string.everyDay);
        } else if (state.endsWith(context.getString(R.string.monToFri))) {
            mHolder.timeState.setText(R.string.monToFri);
        }

        mHolder.hourView = rootView.findViewById(R.id.time_select_wheel_view_hour);
        hourAdapter = new WheelViewAdapter(mContext, 0, 23);
        hourAdapter.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // The parsed hour is passed as the wheel position, so "08" selects position 8 on the wheel
        // built with bounds 0 and 23.
        initWheelView(mHolder.hourView, hourAdapter, Integer.parseInt(hour) - 0);
        mHolder.hourView.setOnItemSelectedListener(this);

        mHolder.minuteView = rootView.findViewById(R.id.time_select_wheel_view_minute);
        minuteAdapter = new WheelViewAdapter(mContext, 0, 59);
        minuteAdapter.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        initWheelView(mHolder.minuteView, minuteAdapter, Integer.parseInt(minute) - 0);
        mHolder.minuteView.setOnItemSelectedListener(this);
    }

    private void initWheelView(WheelView wheelView, WheelViewAdapter adapter, int value) {
        wheelView.setBackgroundColor(Color.TRANSPARENT);
        wheelView.setAdapter(adapter);
        wheelView.setSelection(value);
        adapter.setTextColor(value, Color.BLACK, mContext.getResources().getColor(R.color.darkGrey));
    }

    /**
     * Builds "HH:mm-label" from the last texts read off the wheels, padding values below 10 with a
     * zero: hour "7" and minute "30" give "07:30-" followed by the repeat label.
     */
    public String getValue() {
        String value = "";
        value += Integer.parseInt(hour) < 10 ? "0" + Integer.parseInt(hour) : hour;
        value += ":";
        value += Integer.parseInt(minute) < 10 ? "0" + Integer.parseInt(minute) : minute;
        value += "-" + mHolder.timeState.getText();
        return value;
    }

    @Override
    public void onClick(View v) {
        // Ok forwards the click before dismissing, so the listener can still read getValue; no
        // only dismisses.
        if (v == mHolder.ok) {
            if (onClickListener != null) {
                onClickListener.onClick(v);
            }
            dismiss();
        } else if (v == mHolder.no) {
            dismiss();
        } else if (v == mHolder.stateButton) {
            showTimeSateSelectDialog();
        }
    }

    /**
     * Dismisses and drops any earlier state popup, so at most one is open.
     */
    private void closeTimeSateSelectDialog() {
        if (mTimeStateSelectDialog != null) {
            mTimeStateSelectDialog.dismiss();
            mTimeStateSelectDialog = null;
        }
    }

    /**
     * Shows the popup at the bottom of the parent view given to the constructor. The chosen string
     * resource id is written into the label, which getValue then appends.
     */
    private void showTimeSateSelectDialog() {
        closeTimeSateSelectDialog();
        mTimeStateSelectDialog = new TimeStateSelectDialog(mContext);
        mTimeStateSelectDialog.seOnChangedListener(new OnChangedListener() {
            @Override
            public void OnChanged(View v, int id) {
                mHolder.timeState.setText(id);
            }
        });
        mTimeStateSelectDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * The parameter parent shadows the field of the same name; here it is the wheel that changed.
     * Values are stored as the row's text, not the position.
     */
    @Override
    public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
        if (parent == mHolder.hourView) {
            hourAdapter.setTextColor(position, Color.BLACK, mContext.getResources().getColor(R.color.darkGrey));
            hourAdapter.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            hour = ((TextView) view).getText().toString();
        } else if (parent == mHolder.minuteView) {
            minuteAdapter.setTextColor(position, Color.BLACK, mContext.getResources().getColor(R.color.darkGrey));
            minuteAdapter.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            minute = ((TextView) view).getText().toString();
        }
    }

    @Override
    public void onNothingSelected(TosAdapterView<?> parent) {

    }

    class ViewHolder {
        ImageView no;
        ImageView ok;

        WheelView hourView;
        WheelView minuteView;

        TextView timeState;
        RelativeLayout stateButton;
    }
}
