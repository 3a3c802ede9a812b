/*
 * Computes an obesity degree with CsAlgoBuilder.calOD from the record's weight and from the
 * height, sex and age worked out by RoleDataParser. It shows the result on a five-segment bar
 * running from -10 to 70. The value is kept in a field so initProgressState can draw what
 * onActivityCreated computed. No empty-value check hides the marker here.
 */
package com.solbevio.btcontrol.fragment.dynamic;

import android.os.Bundle;

import com.solbevio.btcontrol.helper.RoleDataParser;
import com.solbevio.code.algorithm.CsAlgoBuilder;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.mode.RoleDataInfo;
import com.solbevio.mode.RoleInfo;
import com.solbevio.view.WeightParamProgressView;
import com.dalletec.btcontrol.main.R;

/**
 * 手机屏幕标准肥胖度页面
 */
public class DetailCorpulentFragment extends DetailFragment {
    private static final String TAG="DetailCorpulentFragment";
    private RoleInfo roleInfo;
    private RoleDataInfo dataInfo;
    private float value;
    private int leve;//肥胖度等级
    DetailHost instance;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        instance = (DetailHost) getActivity();
        dataInfo = instance.getRoleDataInfo();
        roleInfo = instance.getRoleInfo();
        if (dataInfo == null) return;
        int height = RoleDataParser.getCalHeight(roleInfo, dataInfo);
        String sex = RoleDataParser.getCalSex(roleInfo, dataInfo);
        int age = RoleDataParser.getCalAge(roleInfo, dataInfo);
        // Only "女" counts as female. Any other sex string is passed to calOD as 1, and a null one
        // would throw.
        boolean female = sex.equals("女");
        value = CsAlgoBuilder.calOD(dataInfo, height, dataInfo.getWeight(), (byte) (female ? 0 : 1), age);
        leve = StandardUtil.getCorpulentLevel(value);
        setDataName(getString(R.string.detailCorpulent), getString(R.string.reportCorpulentTip));
        initProgressState();

    }

    private void initProgressState() {
        WeightParamProgressView progress = getProgressView();
        progress.setProgressBackgound(R.mipmap.progress5);
        progress.setStandardName(R.string.corState1, R.string.corState2, R.string.corState3, R.string.corState4, R.string.corState5);
        progress.setPercent("10", "20", "30", "50");
        // The cut points 10, 20, 30 and 50 split the range into five parts, matching the four
        // labels given to setPercent. For example, a value of 25 falls between 20 and 30.
        progress.setProgress5(value, -10, 10, 20, 30, 50, 70);
        progress.setValueText(getActivity(), 5, value, -10, 10, 20, 30, 50, 70);
    }


}
