/*
 * Displays a viscera reading on a four-segment bar with fixed bounds 0/1/9/14/30, labelled at 1, 9
 * and 14. Unlike its siblings, it reads the host in onViewCreated and uses only the measurement,
 * not the role. A reading of zero or below gets the empty view after the bar has been set.
 */
package com.solbevio.btcontrol.fragment.dynamic;

import android.os.Bundle;
import android.view.View;

import com.solbevio.code.util.StandardUtil;
import com.solbevio.mode.RoleDataInfo;
import com.solbevio.view.WeightParamProgressView;
import com.dalletec.btcontrol.main.R;

public class DetailVisceraFragment extends DetailFragment {
    private int leve;
    private RoleDataInfo dataInfo;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        dataInfo = ((DetailHost) getActivity()).getRoleDataInfo();

        if (dataInfo == null)
            return;
        leve = StandardUtil.getVisceraLevel(dataInfo);
        setDataName(getString(R.string.detailViscera), getString(R.string.reportVisceraTip));
        initProgressState();
        if (dataInfo.getViscera() <= 0) {
            setEmpryView();
        }
    }



    private void initProgressState() {


        WeightParamProgressView view = getProgressView();


        view.setProgressBackgound(R.mipmap.progress4);
        view.setProgress4(dataInfo.getViscera(), 0f, 1f, 9f,
                14f, 30f);
        view.setPercent("1", "9", "14");
        view.setValueText(getActivity(), 4, dataInfo.getViscera(), 0f, 1f, 9f, 14f, 30f, 0f);

    }

}
