/*
 * Displays a water reading on a three-segment bar whose bounds depend on the computed sex and age.
 * onActivityCreated caches the role and measurement from the host, stores a level, sets the title
 * and configures the bar. Last, it applies the empty view when the water value is zero or below.
 * Only the top label varies with the UI language; the bounds do not.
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

public class DetailWaterFragment extends DetailFragment {
    private RoleDataInfo dataInfo;
    private RoleInfo roleInfo;
    private int leve;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DetailHost activity = (DetailHost) getActivity();
        dataInfo = activity.getRoleDataInfo();
        roleInfo = activity.getRoleInfo();
        if (dataInfo == null)
            return;
        leve = StandardUtil.getWaterLevel(roleInfo, dataInfo);
        setDataName(getString(R.string.detailWater), getString(R.string.reportWaterTip));
        initProgressState();
        if (dataInfo.getWater() <= 0) {
            setEmpryView();
        }

    }

    private void initProgressState() {


        WeightParamProgressView view = getProgressView();
        view.setProgressBackgound(R.mipmap.progress3);
        String sex = RoleDataParser.getCalSex(roleInfo, dataInfo);
        int age = RoleDataParser.getCalAge(roleInfo, dataInfo);
        // Sex is compared with "男", and any other value uses the second pair of bands. Age splits
        // at 30: age 30 takes the first band and 31 the second. The outer bounds 37.8 and 66 are
        // the same in all four cases, and only the labelled middle pair moves, for example from
        // 53.6/57.0 to 52.3/55.6 in the "男" branch.
        if (sex.equals("男")) {
            if (age <= 30) {
                view.setProgress3(dataInfo.getWater(), 37.8f, 53.6f, 57f,
                        66f);
                // The label strings are written by hand, so "57.0" shows one decimal while the
                // float is 57f. Changing a bound means updating both the float and the matching
                // string.
                view.setPercent("53.6", "57.0");
                view.setValueText(getActivity(), 3, dataInfo.getWater(), 37.8f, 53.6f, 57f, 66f, 0f, 0f);
            } else {
                view.setProgress3(dataInfo.getWater(), 37.8f, 52.3f, 55.6f,
                        66f);
                view.setPercent("52.3", "55.6");
                view.setValueText(getActivity(), 3, dataInfo.getWater(), 37.8f, 52.3f, 55.6f, 66f, 0f, 0f);
            }
        } else {
            if (age <= 30) {
                view.setProgress3(dataInfo.getWater(), 37.8f, 49.5f, 52.9f,
                        66f);
                view.setPercent("49.5", "52.9");
                view.setValueText(getActivity(), 3, dataInfo.getWater(), 37.8f, 49.5f, 52.9f, 66f, 0f, 0f);
            } else {
                view.setProgress3(dataInfo.getWater(), 37.8f, 48.1f, 51.5f,
                        66f);
                view.setPercent("48.1", "51.5");
                view.setValueText(getActivity(), 3, dataInfo.getWater(), 37.8f, 48.1f, 51.5f, 66f, 0f, 0f);
            }
        }
        view.setStandardName(R.string.reportLow, R.string.reportStandard, LanguageUIUtil.getInstance(getActivity()).isChinese() ? R.string.nice_tips : R.string.reportHigh);
    }


}
