/*
 * Displays lean body mass on a four-segment bar whose bounds scale with the square of the role's
 * height. onActivityCreated derives the value and a level from the role and measurement, then
 * configures the bar. After that it shows either the empty view, for a non-positive value, or a
 * tip chosen by level. Label strings go through getUnitWeight, while the bar bounds stay as raw
 * floats.
 */
package com.solbevio.btcontrol.fragment.dynamic;

import android.os.Bundle;

import com.solbevio.btcontrol.helper.RoleDataParser;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.mode.RoleDataInfo;
import com.solbevio.mode.RoleInfo;
import com.solbevio.view.WeightParamProgressView;
import com.dalletec.btcontrol.main.R;

/**
 * Lean body mass page, on a DetailHost activity like its siblings; neither host adds it.
 */
public class DetailThinWeightFragment extends DetailFragment {
    DetailHost instance;
    private int leve;
    private RoleDataInfo dataInfo;
    private RoleInfo roleInfo;
    private float value;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        instance = (DetailHost) getActivity();
        dataInfo = instance.getRoleDataInfo();
        roleInfo = instance.getRoleInfo();
        if (dataInfo == null)
            return;
        // The value is stored before initProgressState runs, because that method reads it together
        // with roleInfo.
        value = RoleDataParser.getThinWeight(dataInfo, roleInfo);
        leve = StandardUtil.getThinLevel(value, roleInfo, dataInfo);
        setDataName(getString(R.string.detailThinWeight), getString(R.string.reportThinWeightTip));
        initProgressState();
        if (value <= 0) {
            setEmpryView();
        } else {
            initTip();
        }
    }

    private void initProgressState() {


        WeightParamProgressView view = getProgressView();

        view.setProgressBackgound(R.mipmap.progress_thin);
        // The shown value is formatted by getUnitWeight and parsed back with Float.valueOf, so
        // that string must be a plain number. The bound arguments are all zero in this call.
        view.setValueText(getActivity(), 4, Float.valueOf(getUnitWeight(value, "", (byte) 5)), 0f, 0f, 0f, 0f, 0f, 0f);
        view.setStandardName(R.string.thinState1, R.string.thinState2, R.string.thinState3, R.string.thinState4);
        // Each bound is a factor times the height in metres squared. The cast to float makes
        // 170/100 equal 1.7, giving 2.89. The factors 18, 20 and 23 then yield 52.02, 57.8 and
        // 66.47 before getUnitWeight formats them.
        String normalStandValue = getUnitWeight(18.0f * ((float) roleInfo.getHeight() / 100) * ((float) roleInfo.getHeight() / 100), "", (byte) 5);
        String heighStandValue = getUnitWeight(20.0f * ((float) roleInfo.getHeight() / 100) * ((float) roleInfo.getHeight() / 100), "", (byte) 5);

        String maxHeighValue = getUnitWeight(23.0f * ((float) roleInfo.getHeight() / 100) * ((float) roleInfo.getHeight() / 100), "", (byte) 5);
        view.setPercent(normalStandValue, heighStandValue, maxHeighValue);
        // The bar adds outer bounds at factors 16 and 26. For a height of 170 these are 46.24 and
        // 75.14, which frame the three labelled bounds.
        float MINE_STANDVALUE = 16.0f * ((float) roleInfo.getHeight() / 100) * ((float) roleInfo.getHeight() / 100);
        float LOW_STANDVALUE = 18.0f * ((float) roleInfo.getHeight() / 100) * ((float) roleInfo.getHeight() / 100);
        float HIGH_STANDVALUE = 20.0f * ((float) roleInfo.getHeight() / 100) * ((float) roleInfo.getHeight() / 100);
        float MORE_STANDVALUE = 23.0f * ((float) roleInfo.getHeight() / 100) * ((float) roleInfo.getHeight() / 100);
        float MAX_STANDVALUE = 26.0f * ((float) roleInfo.getHeight() / 100) * ((float) roleInfo.getHeight() / 100);
        view.setProgress4(value, MINE_STANDVALUE, LOW_STANDVALUE, HIGH_STANDVALUE,
                MORE_STANDVALUE, MAX_STANDVALUE);




    }

    private void initTip() {
        // Levels 1 to 4 each set an icon and a text: level 1 uses detail_bad and the others use
        // detail_happy. Any other level sets no tip.
        switch (leve) {
            case 1:
                setTipState(R.mipmap.detail_bad, getString(R.string.reportThinWeightStatTip1));
                break;
            case 2:
                setTipState(R.mipmap.detail_happy, getString(R.string.reportThinWeightStatTip2));
                break;
            case 3:
                setTipState(R.mipmap.detail_happy, getString(R.string.reportThinWeightStatTip3));
                break;
            case 4:
                setTipState(R.mipmap.detail_happy, getString(R.string.reportThinWeightStatTip4));
                break;

        }
    }


}
