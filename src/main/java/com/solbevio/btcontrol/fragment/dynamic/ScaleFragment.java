/*
 * Displays an overall score for the report host's current measurement, together with counts of
 * parameters that reach or miss their standard and a tip chosen from those numbers. The views are
 * looked up once, in onCreateView, into a holder. The values are recomputed from the host whenever
 * the fragment resumes or becomes visible again. DataEngine supplies the score and fills two lists
 * in place for the reach/miss split. onCreateView must run before initValue, because the holder
 * and host are set there.
 */
package com.solbevio.btcontrol.fragment.dynamic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.solbevio.btcontrol.activity.report.ReportActivity;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.util.LanguageUIUtil;
import com.solbevio.mode.ParamStandardInfo;
import com.solbevio.mode.RoleDataInfo;
import com.solbevio.mode.RoleInfo;
import com.solbevio.view.text.CustomTextView;
import com.dalletec.btcontrol.main.R;

import java.util.ArrayList;

public class ScaleFragment extends Fragment {

    private ReportActivity instance;
    private DataEngine mDataEngine;
    private ViewHolder mViewHolder;

    private RoleDataInfo mcurDataInfo;
    private RoleInfo mcurRoleInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = (ReportActivity) getActivity();
        mDataEngine = DataEngine.getInstance(instance);
        View view = inflater.inflate(R.layout.fragment_scale_report, container, false);
        mViewHolder = new ViewHolder();
        mViewHolder.fateValue = view.findViewById(R.id.fate_value);
        mViewHolder.unReachCount = view.findViewById(R.id.fate_unreach_count);
        mViewHolder.reachCount = view.findViewById(R.id.fate_reach_count);
        mViewHolder.tip = view.findViewById(R.id.fate_tip);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        initValue();
    }

    /**
     * Showing or hiding a fragment does not trigger onResume, so the refresh is repeated here when
     * the fragment becomes visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initValue();
        }
    }

    private void initValue() {
        mcurDataInfo = instance.getCurDataInfo();
        mcurRoleInfo = instance.getCurRoleInfo();

        setCodeAndTip();
    }

    private void setCodeAndTip() {
        int code = mDataEngine.calculateCode(mcurDataInfo, mcurRoleInfo);
        mViewHolder.fateValue.setText(code + "");
        ArrayList<ParamStandardInfo> reachInfos = new ArrayList<>();
        ArrayList<ParamStandardInfo> unReachInfos = new ArrayList<>();
        mDataEngine.calculateReachAndUnReach(mcurDataInfo, mcurRoleInfo, reachInfos, unReachInfos);
        int reachCount = reachInfos.size();
        int unReachCount = unReachInfos.size();
        // The Turkish UI uses text sizes two units smaller for both counts and the tip.
        if(LanguageUIUtil.getInstance(instance).isTurkey()) {
            mViewHolder.unReachCount.setTextSize(30);
            mViewHolder.reachCount.setTextSize(30);
            mViewHolder.tip.setTextSize(28);
        }else{
            mViewHolder.unReachCount.setTextSize(32);
            mViewHolder.reachCount.setTextSize(32);
            mViewHolder.tip.setTextSize(30);
        }

        // Each count is passed as a String, so the resource's placeholder must accept a string.
        mViewHolder.unReachCount.setText(String.format(getString(R.string.reportUnreach), unReachCount + ""));
        mViewHolder.reachCount.setText(String.format(getString(R.string.reportreach), reachCount + ""));




        // Having no misses outranks the score: an unReachCount of 0 shows reportStandard4 even
        // when the code is low. Otherwise a code of 59 gives reportStandard1, 60 to 74 gives
        // reportStandard2, and 75 or above gives reportStandard3. Each of these is formatted with
        // the reach and miss counts as integers.
        if (unReachCount == 0) {
            mViewHolder.tip.setText(R.string.reportStandard4);
        } else if (code < 60) {
            mViewHolder.tip.setText(String.format(getString(R.string.reportStandard1), reachCount, unReachCount));
        } else if (code < 75) {
            mViewHolder.tip.setText(String.format(getString(R.string.reportStandard2), reachCount, unReachCount));
        } else {
            mViewHolder.tip.setText(String.format(getString(R.string.reportStandard3), reachCount, unReachCount));
        }
    }



    private class ViewHolder {
        CustomTextView fateValue;
        CustomTextView unReachCount;
        CustomTextView reachCount;
        CustomTextView tip;
    }
}
