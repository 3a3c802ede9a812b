/*
 * Displays body weight on a four-segment bar whose five bounds come from
 * StandardUtil.getWeightInterval for the current role. onActivityCreated keeps the host and a
 * StandardUtil instance. changeData then reads the role and measurement fresh from the host and
 * configures the view. Unlike its siblings, this fragment has no call to the empty view.
 */
package com.solbevio.btcontrol.fragment.dynamic;

import android.os.Bundle;

import com.solbevio.code.util.StandardUtil;
import com.solbevio.mode.RoleDataInfo;
import com.solbevio.mode.RoleInfo;
import com.solbevio.view.WeightParamProgressView;
import com.dalletec.btcontrol.main.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class DetailWeightFragment extends DetailFragment {
    private DetailHost instance;
    private StandardUtil mStandardUtil;
    private int leve;
    private RoleDataInfo dataInfo;
    private RoleInfo mRoleInfo;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        instance = (DetailHost) getActivity();
        mStandardUtil = StandardUtil.getInstance(getActivity());
        changeData();
    }

    private void changeData() {
        mRoleInfo = instance.getRoleInfo();
        dataInfo = instance.getRoleDataInfo();
        if (dataInfo == null)
            return;
        leve = StandardUtil.getWeightLevel(dataInfo,getContext());
        setDataName(getString(R.string.detailWeight), getString(R.string.reportWeightTip));

        WeightParamProgressView view = getProgressView();
        view.setProgressBackgound(R.mipmap.progress4);

        // The returned array is read at indices 0 to 4, so it must hold at least five values.
        // Indices 0 and 4 are the outer ends, and 1 to 3 become the labels.
        float[] standValue = StandardUtil.getWeightInterval(getActivity(), mRoleInfo);
        float vlow = standValue[0];
        float low = standValue[1];
        float highValue = standValue[2];
        float vheigh = standValue[3];
        float vvhigh = standValue[4];
        view.setProgress4(dataInfo.getWeight(), vlow, low,
                highValue, vheigh, vvhigh);
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        DecimalFormat decimalFormat = new DecimalFormat("##0.0", dfs);
        // The labels pass through getWeightExchangeValue with the measurement's scale property.
        // setProgress4 and setValueText, by contrast, receive the raw weight and bounds.
        view.setPercent(mStandardUtil.getWeightExchangeValue(low, "", dataInfo.getScaleProperty()), mStandardUtil.getWeightExchangeValue(highValue, "",dataInfo.getScaleProperty()), mStandardUtil.getWeightExchangeValue(vheigh, "",dataInfo.getScaleProperty()));
        view.setValueText(getActivity(), 4, dataInfo.getWeight(), vlow, low, highValue, vheigh, vvhigh, 0f);

    }


    public void toChangeData() {

    }


}
