/*
 * Lets the user pick a date from three wheels in a full-screen popup that slides in with an
 * animation style. The constructor parses the starting date into year, month and day fields and
 * places each wheel on them. Wheel selections come back through onItemSelected, which updates the
 * fields and keeps the day wheel's range in step with the month. On OK the click listener runs
 * before dismiss, so the listener can still read getDate().
 */
package com.solbevio.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solbevio.code.util.TimeUtil;
import com.solbevio.view.adapter.WheelViewAdapter;
import com.solbevio.view.wheel.TosAdapterView;
import com.solbevio.view.wheel.WheelView;
import com.dalletec.btcontrol.view_library.R;

import java.util.Locale;

/**
 * Bottom date picker (year 1900-2100, month, day) opened on a "yyyy-MM-dd" date. OK notifies the
 * listener and closes the popup; cancel and the dim area only close it.
 */
public class DateSelectDialog extends BasePopudialog implements View.OnClickListener, TosAdapterView.OnItemSelectedListener {
    /**
     * Held for the colour lookups made on each selection.
     */
    private Context mContext;
    private int year;
    private int month;
    private int day;

    private View ok;
    private WheelView yearView;
    private WheelView monthView;
    private WheelView dayView;
    private WheelViewAdapter yearAdapter;
    private WheelViewAdapter monthAdapter;
    private WheelViewAdapter dayAdapter;

    public DateSelectDialog(Context context, String birthday) {
        super(context);
        mContext = context;
        // Takes the first three "-" separated parts as integers, so "1990-05-17" gives year 1990,
        // month 5 and day 17. Fewer parts throw ArrayIndexOutOfBoundsException, non-numeric parts
        // throw NumberFormatException, and no range check is made here.
        String[] date = birthday.split("-");
        year = Integer.parseInt(date[0]);
        month = Integer.parseInt(date[1]);
        day = Integer.parseInt(date[2]);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_date_select, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.popwindow_anim_style);

        ok = view.findViewById(R.id.date_select_ok);
        ok.setOnClickListener(this);
        view.findViewById(R.id.date_select_no).setOnClickListener(this);
        view.findViewById(R.id.date_select_cancel_area).setOnClickListener(this);

        yearView = view.findViewById(R.id.date_select_year);
        yearAdapter = new WheelViewAdapter(context, 1900, 2100);
        // Wheel positions are offsets from each adapter's first value: year 1990 is position 90,
        // month 5 is position 4 and day 17 is position 16.
        initWheelView(yearView, yearAdapter, year - 1900, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        monthView = view.findViewById(R.id.date_select_month);
        monthAdapter = new WheelViewAdapter(context, 1, 12);
        initWheelView(monthView, monthAdapter, month - 1, Gravity.CENTER);
        dayView = view.findViewById(R.id.date_select_day);
        // The day range comes from getDays(), which reads year and month, so those fields must be
        // set before this line.
        dayAdapter = new WheelViewAdapter(context, 1, getDays());
        initWheelView(dayView, dayAdapter, day - 1, Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    /**
     * The adapter goes in before setSelection because WheelView.setAdapter resets the selection to
     * 0. The listener is attached last, and the wheel reports its position only after a settled
     * layout; that first report feeds the starting value back through onItemSelected.
     */
    private void initWheelView(WheelView wheelView, WheelViewAdapter adapter, int position, int gravity) {
        adapter.setGravity(gravity);
        wheelView.setBackgroundColor(Color.TRANSPARENT);
        wheelView.setAdapter(adapter);
        wheelView.setSelection(position);
        adapter.setTextColor(position, Color.BLACK, mContext.getResources().getColor(R.color.darkGrey));
        wheelView.setOnItemSelectedListener(this);
    }

    private int getDays() {
        // Builds the first of the current month, for example year 2024 and month 2 give
        // "2024-02-01", and returns what TimeUtil.getDaysWithDate gives for it; that number is the
        // day wheel's upper bound.
        return TimeUtil.getDaysWithDate(String.format(Locale.US, "%d-%02d-01", year, month));
    }

    /**
     * The selected date as "yyyy-MM-dd", month and day zero-padded.
     */
    public String getDate() {
        // Locale.US keeps the digits ASCII under any default locale; year 2024, month 3 and day 7
        // give "2024-03-07".
        return String.format(Locale.US, "%d-%02d-%02d", year, month, day);
    }

    @Override
    public void onClick(View v) {
        // The OK, cancel and dim-area views all route here; only OK reaches the listener, and
        // every path ends in dismiss.
        if (v == ok && onClickListener != null) {
            onClickListener.onClick(v);
        }
        dismiss();
    }

    @Override
    public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
        // The value is read from the item view's text rather than from its position, so each item
        // must be a TextView that holds a plain integer.
        int value = Integer.parseInt(((TextView) view).getText().toString());
        if (parent == yearView || parent == monthView) {
            if (parent == yearView) {
                yearAdapter.setTextColor(position, Color.BLACK, mContext.getResources().getColor(R.color.darkGrey));
                year = value;
            } else {
                monthAdapter.setTextColor(position, Color.BLACK, mContext.getResources().getColor(R.color.darkGrey));
                month = value;
            }
            // The day range follows the month; a day past its end moves to the last day.
            int days = getDays();
            dayAdapter.setDateRanger(days);
            // For example, day 31 followed by a month for which getDays returns 30 leaves day at
            // 30.
            if (day > days) {
                day = days;
            }
        } else if (parent == dayView) {
            dayAdapter.setTextColor(position, Color.BLACK, mContext.getResources().getColor(R.color.darkGrey));
            day = value;
        }
    }

    @Override
    public void onNothingSelected(TosAdapterView<?> parent) {

    }
}
