/*
 * Shows bone mass on a three-segment bar whose bounds scale from one reference value, picked by
 * sex and age. Sex and birthday come straight from the role. The standard names are set last, and
 * the third label depends on the UI language. A bone value of zero or less hides the marker.
 */
package com.solbevio.btcontrol.fragment.dynamic;

import android.os.Bundle;

import com.solbevio.code.util.LanguageUIUtil;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.code.util.TimeUtil;
import com.solbevio.mode.RoleDataInfo;
import com.solbevio.mode.RoleInfo;
import com.solbevio.view.WeightParamProgressView;
import com.dalletec.btcontrol.main.R;

/**
 * 手机屏幕标准骨骼量页面
 */
public class DetailBoneFragment extends DetailFragment {
    private RoleInfo roleInfo;
    private RoleDataInfo dataInfo;
    private int leve;//骨骼等级

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DetailHost activity = (DetailHost) getActivity();
        dataInfo = activity.getRoleDataInfo();
        roleInfo = activity.getRoleInfo();
        if (dataInfo == null) return;
        leve = StandardUtil.getBoneLevel(roleInfo, dataInfo);
        setDataName(getString(R.string.detailBone), getString(R.string.reportBoneTip));
        initProgressState();
        if (dataInfo.getBone() <= 0)
            setEmpryView();

    }


    private void initProgressState() {
        int age = 0;
        WeightParamProgressView progress = getProgressView();
        progress.setProgressBackgound(R.mipmap.progress3);
        // A null sex would throw on equals. A value other than "男" or "女" sets no bar bounds; only
        // the names at the end are set.
        String sex = roleInfo.getSex();
        age = TimeUtil.getAgeThroughBirthday(roleInfo.getBirthday());
        float number = dataInfo.getBone();

        if (sex.equals("男")) {
            if (age <= 54) {
                setMetabolismprogress(progress, number, 2.4f);
            } else if (age < 75) {
                setMetabolismprogress(progress, number, 2.8f);
            } else if (age >= 75) {
                setMetabolismprogress(progress, number, 3.1f);
            }
        } else if (sex.equals("女")) {
            if (age <= 39) {
                setMetabolismprogress(progress, number, 1.7f);
            } else if (age <= 60) {
                setMetabolismprogress(progress, number, 2.1f);
            } else if (age > 60) {
                setMetabolismprogress(progress, number, 2.4f);
            }
        }
        progress.setStandardName(R.string.reportLow, R.string.reportStandard, LanguageUIUtil.getInstance(getActivity()).isChinese() ? R.string.nice_tips : R.string.reportHigh);

    }

    /**
     * The bounds are 70%, 90%, 110% and 130% of nValue. For 2.4 that gives about 1.68, 2.16, 2.64
     * and 3.12, and only the two middle bounds get labels.
     */
    private void setMetabolismprogress(WeightParamProgressView pro, float number, float nValue) {
        float low = nValue * 0.7f;
        float high = nValue * 1.3f;
        float statelow = nValue * 0.9f;
        float stateheigh = nValue * 1.1f;
        pro.setProgress3(number, low, statelow, stateheigh, high);
        // The labels are formatted by getUnitWeight with no unit text and type 1, while the bar
        // itself gets the raw floats.
        pro.setPercent(getUnitWeight(statelow, "", (byte) 1), getUnitWeight(stateheigh, "", (byte) 1));
        pro.setValueText(getActivity(), 3, number, low, statelow, stateheigh, high, 0, 0);

    }


}
