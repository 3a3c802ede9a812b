/*
 * Lets the user pick a birthday on three wheels during role creation in RoleAddActivity: year
 * 1900–2100, month 1–12, and day from 1 to the length of the chosen month. The chosen parts are
 * stored as static strings, so the host can call the static getDate without holding the fragment.
 * initRootView resets them to 2000-06-07 each time the view is created. Choosing a year or month
 * recomputes the day range through TimeUtil.getDaysWithDate and clamps the stored day, while
 * choosing a day just stores it.
 */
package com.solbevio.btcontrol.fragment.role;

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
import com.solbevio.code.util.TimeUtil;
import com.solbevio.view.adapter.WheelViewAdapter;
import com.solbevio.view.wheel.TosAdapterView;
import com.solbevio.view.wheel.WheelView;
import com.dalletec.btcontrol.main.R;

/**
 * 生日
 */
public class BirthdayFragment extends Fragment implements TosAdapterView.OnItemSelectedListener {


    private View mParentView;
    private ViewHolder mViewHolder;

    /**
     * Static, so one value is shared by all instances and read by getDate; the values are
     * overwritten on every onCreateView.
     */
    private static String year;
    private static String month;
    private static String day;

    private WheelViewAdapter yearAdapter;
    private WheelViewAdapter monthAdapter;
    private WheelViewAdapter dateAdapter;

    private RoleAddActivity instance;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mParentView = inflater.inflate(R.layout.fragment_birthday, container, false);
        // The host must be a RoleAddActivity, or this cast throws ClassCastException.
        instance = (RoleAddActivity) getActivity();
        initRootView();
        return mParentView;
    }

    /**
     * Returns year-month-day from the static fields. Call it only after initRootView has set them,
     * because a null month makes Integer.valueOf throw. A month or day below 10 is padded, e.g.
     * "6" becomes "06".
     */
    public static String getDate() {
        return year + "-" + (Integer.valueOf(month) < 10 ? "0" + Integer.parseInt(month) : month) + "-" + (Integer.valueOf(day) < 10 ? "0" + Integer.parseInt(day) : day);
    }

    private void initRootView() {
        // The defaults match the wheel positions set below: index 100 from 1900 is 2000, index 5
        // from 1 is 6, and index 6 from 1 is 7.
        year = "2000";
        month = "06";
        day = "07";
        mViewHolder = new ViewHolder();

        mViewHolder.yearView = mParentView.findViewById(R.id.birthday_year);
        yearAdapter = new WheelViewAdapter(instance, 1900, 2100);
        yearAdapter.setGravity(Gravity.RIGHT);
        initWheelView(mViewHolder.yearView, yearAdapter, 100);
        mViewHolder.yearView.setOnItemSelectedListener(this);

        mViewHolder.monthView = mParentView.findViewById(R.id.birthday_month);
        monthAdapter = new WheelViewAdapter(instance, 1, 12);
        monthAdapter.setGravity(Gravity.CENTER_HORIZONTAL);
        initWheelView(mViewHolder.monthView, monthAdapter, 5);
        mViewHolder.monthView.setOnItemSelectedListener(this);

        mViewHolder.dateView = mParentView.findViewById(R.id.birthday_day);
        // getDaysWithDate takes a date string for the month and returns its day count, which
        // becomes the upper end of the day wheel.
        String monthTemp = year + "-" + (Integer.parseInt(month) < 10 ? "0" + month : month) + "-01";
        dateAdapter = new WheelViewAdapter(instance, 1, TimeUtil.getDaysWithDate(monthTemp));
        dateAdapter.setGravity(Gravity.LEFT);
        initWheelView(mViewHolder.dateView, dateAdapter, 6);
        mViewHolder.dateView.setOnItemSelectedListener(this);
    }

    private void initWheelView(WheelView wheelView, WheelViewAdapter adapter, int selection) {
        // A wheel missing from the layout is skipped rather than configured.
        if (wheelView == null) return;
        wheelView.setBackgroundColor(Color.TRANSPARENT);
        wheelView.setAdapter(adapter);
        wheelView.setSelection(selection);
        // The selected position is drawn white and the other items in the given translucent color;
        // each selection handler repeats this for the new position.
        adapter.setTextColor(selection, Color.WHITE, Color.parseColor("#A0ffffff"));
    }

    @Override
    public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
        // Wheels are told apart by reference. A stored day past a shrunk day range moves to its
        // last day.
        if (parent == mViewHolder.yearView) {
            yearAdapter.setTextColor(position, Color.WHITE, Color.parseColor("#A0ffffff"));
            yearAdapter.setGravity(Gravity.RIGHT);
            // The selected item view is a TextView whose text is the number shown, so the stored
            // value comes from the label, not from position.
            year = ((TextView) view).getText().toString();
            String monthTemp = year + "-" + (Integer.parseInt(month) < 10 ? "0" + month : month) + "-01";
            dateAdapter.setDateRanger(TimeUtil.getDaysWithDate(monthTemp));
            day = "" + Math.min(Integer.parseInt(day), TimeUtil.getDaysWithDate(monthTemp));
        } else if (parent == mViewHolder.monthView) {
            monthAdapter.setTextColor(position, Color.WHITE, Color.parseColor("#A0ffffff"));
            monthAdapter.setGravity(Gravity.CENTER_HORIZONTAL);
            month = ((TextView) view).getText().toString();
            String monthTemp = year + "-" + (Integer.parseInt(month) < 10 ? "0" + month : month) + "-01";
            dateAdapter.setDateRanger(TimeUtil.getDaysWithDate(monthTemp));
            // For example, day 31 followed by choosing month 4 with 30 days stores day "30".
            day = "" + Math.min(Integer.parseInt(day), TimeUtil.getDaysWithDate(monthTemp));
        } else if (parent == mViewHolder.dateView) {
            dateAdapter.setTextColor(position, Color.WHITE, Color.parseColor("#A0ffffff"));
            dateAdapter.setGravity(Gravity.LEFT);
            day = ((TextView) view).getText().toString();
        }
    }

    /**
     * Nothing is changed, so the last stored values stay in effect.
     */
    @Override
    public void onNothingSelected(TosAdapterView<?> parent) {

    }

    /**
     * Holds the three wheels, which onItemSelected compares by reference to tell which one fired.
     */
    private class ViewHolder {

        WheelView yearView;

        WheelView monthView;

        WheelView dateView;

    }

}
