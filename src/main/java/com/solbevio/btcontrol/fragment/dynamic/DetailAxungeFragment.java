/*
 * Shows a body-fat reading from the host activity's record on a four-segment progress bar with a
 * marker. onActivityCreated takes the record and the role from the DetailHost activity. changeData
 * then computes a level, sets the title and tip, and has initProgressState pick the bar bounds by
 * UI language, sex and age. toChangeData lets the host swap in a new record while keeping the same
 * role, and runs the same path again. A fat value of zero or less hides the marker.
 */
package com.solbevio.btcontrol.fragment.dynamic;

import android.os.Bundle;

import com.solbevio.btcontrol.helper.RoleDataParser;
import com.solbevio.code.util.LanguageUIUtil;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.mode.RoleDataInfo;
import com.solbevio.mode.RoleInfo;
import com.solbevio.view.WeightParamProgressView;
import com.dalletec.btcontrol.main.R;

/**
 * 手机屏幕标准脂肪页面
 */
public class DetailAxungeFragment extends DetailFragment {
    /**
     * Read once from the host and kept across toChangeData calls, so each new record is judged
     * against this same role.
     */
    private RoleInfo roleInfo;
    private RoleDataInfo dataInfo;
    /**
     * Recomputed by StandardUtil.getAxungeLevel on every changeData call.
     */
    private int leve;//脂肪等级

    /**
     * Needs a DetailHost activity (RepetActivity or ReportDetailActivity). The record and role are read here because the views from
     * onCreateView already exist by this point.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DetailHost activity = (DetailHost) getActivity();
        dataInfo = activity.getRoleDataInfo();
        roleInfo = activity.getRoleInfo();
        changeData();
    }

    private void changeData() {
        // With no record nothing is redrawn: the title, bar and leve keep whatever they held
        // before.
        if (dataInfo == null) return;
        // The level comes from the current role and record and is worked out before the bar is
        // redrawn.
        leve = StandardUtil.getAxungeLevel(roleInfo, dataInfo, getActivity());
        setDataName(getString(R.string.detailAxunge), getString(R.string.reportAxungeTip));
        initProgressState();
        // Checked after the bar is set up, so an empty reading still shows its ranges, only with
        // the marker hidden.
        if (dataInfo.getAxunge() <= 0)
            setEmpryView();

    }

    /**
     * Replaces only the record, not the role. changeData draws into the views built in
     * onCreateView, so this must not run before them.
     */
    public void toChangeData(RoleDataInfo dataInfo) {
        this.dataInfo = dataInfo;
        changeData();
    }

    private void initProgressState() {
        WeightParamProgressView progress = getProgressView();
        progress.setProgressBackgound(R.mipmap.progress4);
        // Sex and age come through RoleDataParser from both the role and the record. The bone and
        // metabolism pages read them from the role alone.
        String sex = RoleDataParser.getCalSex(roleInfo, dataInfo);
        int ag = RoleDataParser.getCalAge(roleInfo, dataInfo);
        // The Chinese UI and other languages use different bound sets. Each set splits by sex,
        // then by age bands of up to 39, 40 to 59, and 60 or more.
        if (LanguageUIUtil.getInstance(getActivity()).isChinese()) {
            // Any sex other than "男" takes the female branch. A null sex would throw here on
            // equals.
            if (sex.equals("男")) {
                if (ag <= 39) {
                    // The bounds are the bar minimum, three cut points and the maximum. setPercent
                    // labels the three cut points, and setValueText gets the same numbers. For
                    // example, a reading of 25 for a 30-year-old male falls between the cut points
                    // 22 and 27.
                    progress.setProgress4(dataInfo.getAxunge(), 5, 11, 22, 27, 45);
                    progress.setPercent("11", "22", "27");
                    progress.setValueText(getActivity(), 4, dataInfo.getAxunge(), 5, 11, 22, 27, 45, 0);

                } else if (ag <= 59) {
                    progress.setProgress4(dataInfo.getAxunge(), 5, 12, 23, 28, 45);
                    progress.setPercent("12", "23", "28");
                    progress.setValueText(getActivity(), 4, dataInfo.getAxunge(), 5, 12, 23, 28, 45, 0);

                } else {
                    progress.setProgress4(dataInfo.getAxunge(), 5, 14, 25, 30, 45);
                    progress.setPercent("14", "25", "30");
                    progress.setValueText(getActivity(), 4, dataInfo.getAxunge(), 5, 14, 25, 30, 45, 0);
                }

            } else {
                // Female cut points sit higher in every age band, rising from 21/35/40 to
                // 23/37/42.
                if (ag <= 39) {
                    progress.setProgress4(dataInfo.getAxunge(), 5, 21, 35, 40, 45);
                    progress.setPercent("21", "35", "40");
                    progress.setValueText(getActivity(), 4, dataInfo.getAxunge(), 5, 21, 35, 40, 45, 0);

                } else if (ag <= 59) {
                    progress.setProgress4(dataInfo.getAxunge(), 5, 22, 36, 41, 45);
                    progress.setPercent("22", "36", "41");
                    progress.setValueText(getActivity(), 4, dataInfo.getAxunge(), 5, 22, 36, 41, 45, 0);

                } else {
                    progress.setProgress4(dataInfo.getAxunge(), 5, 23, 37, 42, 45);
                    progress.setPercent("23", "37", "42");
                    progress.setValueText(getActivity(), 4, dataInfo.getAxunge(), 5, 23, 37, 42, 45, 0);
                }
            }
        } else {
            // Outside the Chinese UI the cut points include decimals such as 19.9, and each label
            // string is written to match its float exactly.
            if (sex.equals("男")) {
                if (ag <= 39) {
                    progress.setProgress4(dataInfo.getAxunge(), 5, 8, 19.9f, 24.9f, 45);
                    progress.setPercent("8", "19.9", "24.9");
                    progress.setValueText(getActivity(), 4, dataInfo.getAxunge(), 5, 8, 19.9f, 24.9f, 45, 0);
                } else if (ag <= 59) {
                    progress.setProgress4(dataInfo.getAxunge(), 5, 11, 21.9f, 27.9f, 45);
                    progress.setPercent("11", "21.9", "27.9");
                    progress.setValueText(getActivity(), 4, dataInfo.getAxunge(), 5, 11, 21.9f, 27.9f, 45, 0);
                } else {
                    progress.setProgress4(dataInfo.getAxunge(), 5, 13, 24.9f, 29.9f, 45);
                    progress.setPercent("13", "24.9", "29.9");
                    progress.setValueText(getActivity(), 4, dataInfo.getAxunge(), 5, 13, 24.9f, 29.9f, 45, 0);
                }
            } else {
                if (ag <= 39) {
                    progress.setProgress4(dataInfo.getAxunge(), 5, 21, 32.9f, 38.9f, 45);
                    progress.setPercent("21", "32.9", "38.9");
                    progress.setValueText(getActivity(), 4, dataInfo.getAxunge(), 5, 21, 32.9f, 38.9f, 45, 0);
                } else if (ag <= 59) {
                    progress.setProgress4(dataInfo.getAxunge(), 5, 23, 33.9f, 39.9f, 45);
                    progress.setPercent("23", "33.9", "39.9");
                    progress.setValueText(getActivity(), 4, dataInfo.getAxunge(), 5, 23, 33.9f, 39.9f, 45, 0);
                } else {
                    progress.setProgress4(dataInfo.getAxunge(), 5, 24, 35.9f, 41.9f, 45);
                    progress.setPercent("24", "35.9", "41.9");
                    progress.setValueText(getActivity(), 4, dataInfo.getAxunge(), 5, 24, 35.9f, 41.9f, 45, 0);
                }
            }
        }
    }


}
