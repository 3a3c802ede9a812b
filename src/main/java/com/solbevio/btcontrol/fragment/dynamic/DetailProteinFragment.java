/*
 * Displays a protein value on the shared three-segment bar with fixed bounds that do not depend on
 * sex or age. The value is computed from the measurement when RoleDataParser.judgeRlAndBw accepts
 * it, and is otherwise taken from the host's ready-made item. It lives in a field that
 * initProgressState reads, so it must be set before that call.
 */
package com.solbevio.btcontrol.fragment.dynamic;

import android.os.Bundle;

import com.solbevio.btcontrol.helper.RoleDataParser;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.mode.RoleDataInfo;
import com.solbevio.mode.RoleInfo;
import com.solbevio.view.WeightParamProgressView;
import com.dalletec.btcontrol.main.R;

public class DetailProteinFragment extends DetailFragment {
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
        if (RoleDataParser.judgeRlAndBw(dataInfo)) {
            value = RoleDataParser.getProtein(dataInfo, roleInfo);
        } else {
            value = instance.getAxungeProteinItemInfo().getValue();
        }
        leve = StandardUtil.getProteinLevel(value);
        setDataName(getString(R.string.detailProtein), getString(R.string.reportProteinTip));
        initProgressState();
        // A value of zero or below switches to the empty view, after the bar has been configured.
        if (value <= 0) {
            setEmpryView();
        }
    }

    private void initProgressState() {

        WeightParamProgressView view = getProgressView();


        view.setProgressBackgound(R.mipmap.progress3);
        view.setStandardName(R.string.reportLow, R.string.reportStandard, R.string.reportHigh);
        view.setPercent("16", "20");
        // The bounds are 10/16/20/30, and 16 and 20 are the labels. A value of 18, for example,
        // lies between the two labels.
        view.setProgress3(value, 10f, 16f, 20f,
                30f);
        view.setValueText(getActivity(), 3, value, 10f, 16f, 20f, 30f, 0f, 0f);
    }

}
