/*
 * Shows the BMI from the host's record on a four-segment bar running from 14 to 40, with cut
 * points chosen only by UI language. It reads no role, so sex and age never change the bounds.
 * Unlike the fat page, it does not hide the marker for a zero value.
 */
package com.solbevio.btcontrol.fragment.dynamic;

import android.os.Bundle;

import com.solbevio.code.util.LanguageUIUtil;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.mode.RoleDataInfo;
import com.solbevio.view.WeightParamProgressView;
import com.dalletec.btcontrol.main.R;

/**
 * 手机屏幕标准bmi页面
 */
public class DetailBmiFragment extends DetailFragment {

    private RoleDataInfo dataInfo;
    private int leve;//bmi等级

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DetailHost activity = (DetailHost) getActivity();
        dataInfo = activity.getRoleDataInfo();
        // With no record, the level, title and bar setup are all skipped, and the inflated layout
        // stays as it is.
        if (dataInfo == null) return;
        leve = StandardUtil.getBmiLevel(dataInfo, getContext());
        setDataName(getString(R.string.detailBmi), getString(R.string.reportBMITip));

        WeightParamProgressView progress = getProgressView();
        progress.setProgressBackgound(R.mipmap.progress4);

        if (LanguageUIUtil.getInstance(getActivity()).isChinese()) {
            progress.setProgress4(dataInfo.getBmi(), 14, 18.5f, 23.9f, 28, 40);
            progress.setPercent("18.5", "23.9", "28");
            progress.setValueText(getActivity(), 4, dataInfo.getBmi(), 14, 18.5f, 23.9f, 28, 40, 0);

        } else {
            // Outside the Chinese UI only the upper cut points differ: 25 and 30 instead of 23.9
            // and 28.
            progress.setProgress4(dataInfo.getBmi(), 14, 18.5f, 25, 30, 40);
            progress.setPercent("18.5", "25", "30");
            progress.setValueText(getActivity(), 4, dataInfo.getBmi(), 14, 18.5f, 25, 30, 40, 0);
        }

    }
}
