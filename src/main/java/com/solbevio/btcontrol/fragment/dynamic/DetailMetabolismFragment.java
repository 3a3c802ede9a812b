/*
 * Shows the metabolism value on a three-segment bar whose bounds come from one reference value
 * picked by sex and age band. Age comes from the role's birthday and sex from the role itself, not
 * from the record. setMetabolismprogress scales that reference into four bounds and formats the
 * two labelled ones with a dot separator. A value of zero or less hides the marker after the bar
 * is drawn.
 */
package com.solbevio.btcontrol.fragment.dynamic;

import android.os.Bundle;

import com.solbevio.code.util.StandardUtil;
import com.solbevio.code.util.TimeUtil;
import com.solbevio.mode.RoleDataInfo;
import com.solbevio.mode.RoleInfo;
import com.solbevio.view.WeightParamProgressView;
import com.dalletec.btcontrol.main.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * 手机屏幕标准代谢量页面
 */
public class DetailMetabolismFragment extends DetailFragment {
    private RoleInfo roleInfo;
    private RoleDataInfo dataInfo;
    private int leve;//代谢量等级

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DetailHost activity = (DetailHost) getActivity();
        dataInfo = activity.getRoleDataInfo();
        roleInfo = activity.getRoleInfo();
        // Without a record the level, title and bar are all skipped. roleInfo is used below with
        // no null check.
        if (dataInfo == null) return;
        leve = StandardUtil.getMetabolismLevel(roleInfo, dataInfo);
        setDataName(getString(R.string.detailMetabolism), getString(R.string.reportMetabolismTip));
        initProgressState();
        if (dataInfo.getMetabolism() <= 0)
            setEmpryView();
    }

    private void initProgressState() {
        WeightParamProgressView progress = getProgressView();
        progress.setProgressBackgound(R.mipmap.progress3);
        progress.setStandardName(R.string.reportLow, R.string.reportStandard, R.string.reportHigh);
        // The age bands are inclusive upper limits of 2, 5, 8, 11, 14, 17, 29, 49 and 69 years,
        // and any older age falls into the last branch.
        int age = TimeUtil.getAgeThroughBirthday(roleInfo.getBirthday());
        String sex = roleInfo.getSex();
        // Only "男" picks the first table. Any other non-null sex uses the second, and a null sex
        // would throw here.
        if (sex.equals("男")) {
            if (age <= 2) {
                setMetabolismprogress(progress, dataInfo.getMetabolism(), 700);//代谢量
            } else if (age <= 5) {
                setMetabolismprogress(progress, dataInfo.getMetabolism(), 900);//代谢量
            } else if (age <= 8) {
                setMetabolismprogress(progress, dataInfo.getMetabolism(), 1090);//代谢量
            } else if (age <= 11) {
                setMetabolismprogress(progress, dataInfo.getMetabolism(), 1290);//代谢量
            } else if (age <= 14) {
                setMetabolismprogress(progress, dataInfo.getMetabolism(), 1480);//代谢量
            } else if (age <= 17) {
                setMetabolismprogress(progress, dataInfo.getMetabolism(), 1610);//代谢量
            } else if (age <= 29) {
                // The reference drops after age 17 (1610 to 1550), so it does not rise steadily
                // with age.
                setMetabolismprogress(progress, dataInfo.getMetabolism(), 1550);//代谢量
            } else if (age <= 49) {
                setMetabolismprogress(progress, dataInfo.getMetabolism(), 1500);//代谢量
            } else if (age <= 69) {
                setMetabolismprogress(progress, dataInfo.getMetabolism(), 1350);//代谢量
            } else {
                setMetabolismprogress(progress, dataInfo.getMetabolism(), 1220);//代谢量
            }
        } else {
            if (age <= 2) {
                setMetabolismprogress(progress, dataInfo.getMetabolism(), 700);//代谢量
            } else if (age <= 5) {
                setMetabolismprogress(progress, dataInfo.getMetabolism(), 860);//代谢量
            } else if (age <= 8) {
                setMetabolismprogress(progress, dataInfo.getMetabolism(), 1000);//代谢量
            } else if (age <= 11) {
                setMetabolismprogress(progress, dataInfo.getMetabolism(), 1180);//代谢量
            } else if (age <= 14) {
                setMetabolismprogress(progress, dataInfo.getMetabolism(), 1340);//代谢量
            } else if (age <= 17) {
                setMetabolismprogress(progress, dataInfo.getMetabolism(), 1300);//代谢量
            } else if (age <= 29) {
                setMetabolismprogress(progress, dataInfo.getMetabolism(), 1210);//代谢量
            } else if (age <= 49) {
                setMetabolismprogress(progress, dataInfo.getMetabolism(), 1170);//代谢量
            } else if (age <= 69) {
                setMetabolismprogress(progress, dataInfo.getMetabolism(), 1110);//代谢量
            } else {
                setMetabolismprogress(progress, dataInfo.getMetabolism(), 1010);//代谢量
            }
        }
    }

    private void setMetabolismprogress(WeightParamProgressView pro, float number, int nValue) {
        // Fixing the decimal separator to '.' keeps labels such as "1425.0" in that form whatever
        // separator the default locale uses.
        DecimalFormatSymbols decfs = new DecimalFormatSymbols();
        decfs.setDecimalSeparator('.');
        DecimalFormat bf = new DecimalFormat("##0.0", decfs);
        // The bounds are 80%, 95%, 105% and 120% of nValue. For 1500 that gives 1200, 1425, 1575
        // and 1800, and the labels read "1425.0" and "1575.0".
        float low = nValue * 0.8f;
        float high = nValue * 1.2f;
        float statelow = nValue * 0.95f;
        float stateheigh = nValue * 1.05f;
        pro.setProgress3(number, low, statelow, stateheigh, high);
        pro.setPercent(bf.format(statelow), bf.format(stateheigh));
        // The record's metabolism is passed here instead of number. The only caller hands in that
        // same value, so the two match.
        pro.setValueText(getActivity(), 3, dataInfo.getMetabolism(), low, statelow, stateheigh, high, 0, 0);
    }
}
