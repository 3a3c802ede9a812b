/*
 * Displays a muscle reading on the shared progress view that the DetailFragment base class
 * provides. onActivityCreated reads the role and measurement from the host, stores a level from
 * StandardUtil, and sets the title and tip text. It then configures the bar and, last of all,
 * switches to the empty view if the muscle value is zero or below. The bar bounds depend first on
 * whether the UI language is Chinese, then on the computed sex, and, outside Chinese, on the
 * computed age.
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
 * Muscle detail page. The role and measurement come from the hosting DetailHost activity, so
 * hosting this fragment in any other activity fails the cast.
 */
public class DetailMuscleFragment extends DetailFragment {
    private int leve;
    /**
     * The measurement and role are cached here so that initProgressState can read them. roleInfo
     * is assigned before the null check below, so it can be set even when dataInfo is null.
     */
    private RoleDataInfo dataInfo;
    private RoleInfo roleInfo;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DetailHost activity = (DetailHost) getActivity();
        dataInfo = activity.getRoleDataInfo();
        roleInfo = activity.getRoleInfo();
        // Without a measurement nothing below runs, so the title, the bar and the empty view stay
        // as the layout left them.
        if (dataInfo == null)
            return;
        leve = StandardUtil.getMuscleLevel(roleInfo, dataInfo, getActivity());
        setDataName(getString(R.string.reportMuscle), getString(R.string.reportMuscleTip));
        initProgressState();
        // The bar already has its bounds by this point. A non-positive reading is configured like
        // any other and then switched to the empty view.
        if (dataInfo.getMuscle() <= 0) {
            setEmpryView();
        }

    }

    private void initProgressState() {

        WeightParamProgressView view = getProgressView();

        view.setProgressBackgound(R.mipmap.progress3);
        // Sex and age come from RoleDataParser, which uses both the role and the measurement. Sex
        // is compared with the literal "男", and any other value takes the second branch.
        String sex = RoleDataParser.getCalSex(roleInfo, dataInfo);
        int age = RoleDataParser.getCalAge(roleInfo, dataInfo);
        boolean isCH = LanguageUIUtil.getInstance(getActivity()).isChinese();
        // The Chinese UI has one band per sex and no age split: the "男" branch uses 26/31/38/39
        // and the other uses 21/25/29/30. The middle pair also becomes the two text labels. For
        // example, a muscle value of 33 in the "男" branch lies between the labels 31 and 38.
        if (isCH) {
            if (sex.equals("男")) {
                view.setProgress3(dataInfo.getMuscle(), 26f, 31f, 38f,
                        39f);
                view.setPercent("31", "38");
                view.setValueText(getActivity(), 3, dataInfo.getMuscle(), 26f, 31f, 38f, 39f, 0f, 0f);
            } else {
                view.setProgress3(dataInfo.getMuscle(), 21f, 25f, 29f,
                        30f);
                view.setPercent("25", "29");
                view.setValueText(getActivity(), 3, dataInfo.getMuscle(), 21f, 25f, 29f, 30f, 0f, 0f);
            }


        } else {
            // Age splits at 39 and 59: age 39 takes the first band, 40 to 59 the second, and 60 or
            // over the third. Each step lowers only the labelled middle pair by 0.2, as in
            // 33.3/39.3 to 33.1/39.1 to 32.9/38.9. The outer bounds stay at 21/55 for "男" and
            // 14/45 otherwise.
            if (sex.equals("男")) {
                if (age <= 39) {
                    view.setProgress3(dataInfo.getMuscle(), 21f, 33.3f, 39.3f,
                            55f);
                    view.setPercent("33.3", "39.3");
                    view.setValueText(getActivity(), 3, dataInfo.getMuscle(), 21f, 33.3f, 39.3f, 55f, 0f, 0f);
                } else if (age > 39 && age <= 59) {
                    view.setProgress3(dataInfo.getMuscle(), 21f, 33.1f, 39.1f,
                            55f);
                    view.setPercent("33.1", "39.1");
                    view.setValueText(getActivity(), 3, dataInfo.getMuscle(), 21f, 33.1f, 39.1f, 55f, 0f, 0f);
                } else {
                    view.setProgress3(dataInfo.getMuscle(), 21f, 32.9f, 38.9f,
                            55f);
                    view.setPercent("32.9", "38.9");
                    view.setValueText(getActivity(), 3, dataInfo.getMuscle(), 21f, 32.9f, 38.9f, 55f, 0f, 0f);
                }

            } else {
                if (age <= 39) {
                    view.setProgress3(dataInfo.getMuscle(), 14f, 24.3f, 30.3f,
                            45f);
                    view.setPercent("24.3", "30.3");
                    view.setValueText(getActivity(), 3, dataInfo.getMuscle(), 14f, 24.3f, 30.3f, 45f, 0f, 0f);
                } else if (age > 39 && age <= 59) {
                    view.setProgress3(dataInfo.getMuscle(), 14f, 24.1f, 30.1f,
                            45f);
                    view.setPercent("24.1", "30.1");
                    view.setValueText(getActivity(), 3, dataInfo.getMuscle(), 14f, 24.1f, 30.1f, 45f, 0f, 0f);
                } else {
                    view.setProgress3(dataInfo.getMuscle(), 14f, 23.9f, 29.9f,
                            45f);
                    view.setPercent("23.9", "29.9");
                    view.setValueText(getActivity(), 3, dataInfo.getMuscle(), 14f, 23.9f, 29.9f, 45f, 0f, 0f);
                }


            }
        }
        // The top label follows the language: the Chinese UI shows nice_tips and other languages
        // show reportHigh. Because isCH is computed once above, this label stays in step with the
        // band chosen.
        view.setStandardName(R.string.reportLow, R.string.reportStandard, isCH ? R.string.nice_tips : R.string.reportHigh);
    }


}
