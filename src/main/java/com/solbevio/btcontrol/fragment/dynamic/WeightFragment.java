/*
 * Shows two weight differences on a report page: the current record's weight against the latest
 * earlier record of the same role, and against the role's stored weight goal. The host
 * ReportActivity supplies the current record and role each time the fragment resumes or is shown
 * again. onCreateView must run first, because it builds the view holder and the StandardUtil that
 * both display methods use. Each difference is rounded to one decimal, split into a sign prefix
 * and a converted magnitude, and "- -" is shown when no comparison can be made.
 */
package com.solbevio.btcontrol.fragment.dynamic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.solbevio.btcontrol.activity.report.ReportActivity;
import com.solbevio.code.db.RoleDBUtil;
import com.solbevio.code.db.RoleDataDayDBUtil;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.code.util.TimeUtil;
import com.solbevio.mode.RoleDataInfo;
import com.solbevio.mode.RoleInfo;
import com.solbevio.view.text.CustomTextView;
import com.dalletec.btcontrol.main.R;

import java.math.BigDecimal;

public class WeightFragment extends Fragment {

    /**
     * Current record and role, re-read from the host on every refresh rather than kept from
     * creation.
     */
    private RoleDataInfo mcurDataInfo;
    private RoleInfo mRoleInfo;
    private StandardUtil mStandardUtil;
    private ViewHolder mViewHolder;
    private ReportActivity instance;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host must be a ReportActivity, or this cast throws ClassCastException.
        instance = (ReportActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_weigher_report, container, false);
        mViewHolder = new ViewHolder();
        mStandardUtil = StandardUtil.getInstance(getActivity());
        mViewHolder.weightUnit = view.findViewById(R.id.weight_unit);
        mViewHolder.weightValue = view.findViewById(R.id.weight_value);
        mViewHolder.goalUnit = view.findViewById(R.id.goal_unit);
        mViewHolder.goalValue = view.findViewById(R.id.goal_value);
        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on resume; onHiddenChanged covers show/hide switches, which do not trigger
        // onResume.
        initValue();
    }

    private void initValue() {
        mcurDataInfo = instance.getCurDataInfo();
        mRoleInfo = instance.getCurRoleInfo();
        setCompareValue();
        setGoalValue();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden)
            initValue();
    }

    /**
     * 显示当前体重与前一天之前最近一次数据的对比值
     */
    private void setCompareValue() {
        if (mcurDataInfo == null)
            return;
        //设置小标题
        mViewHolder.weightUnit.setText(String.format(getString(R.string.reportWeight), getString(mStandardUtil.getWeightExchangeUnit())));
        //得到前一天的时间
        String dayBefore = TimeUtil.minusDay(mcurDataInfo.getWeight_time(), 1);
        String createTime = mRoleInfo.getCreate_time();
        //如果前一天时间 <= 角色的创建时间，则使用角色创建时间
        String lastTime = TimeUtil.compareTime(dayBefore, createTime) <= 0 ? createTime : dayBefore;
        //获取上一个最近的角色数据
        RoleDataInfo lastDataInfo = RoleDataDayDBUtil.getInstance(getActivity()).findLastRoleDataByTimeAndRoleId(lastTime, mcurDataInfo.getRole_id());
        if (lastDataInfo != null) {
            //获取对比值
            float value = mcurDataInfo.getWeight() - lastDataInfo.getWeight();
            //设置精度 1 位
            BigDecimal bigDecimal = new BigDecimal(value);
            float valuer = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

            // The sign is written here and only the magnitude goes to the converter, so zero shows
            // as "+". A magnitude strictly between 0 and 1 uses mode 5; zero and magnitudes of 1
            // or more use mode 1, e.g. 0.4 uses mode 5 and 1.2 uses mode 1.
            if (valuer >= 0) {
                if ((Float.compare(valuer, 1.0f) < 0) && (Float.compare(valuer, 0.0f) > 0)) {
                    mViewHolder.weightValue.setText("+" + mStandardUtil.getWeightExchangeValue(valuer, "", (byte) 5));
                } else {
                    mViewHolder.weightValue.setText("+" + mStandardUtil.getWeightExchangeValue(valuer, "", (byte) 1));
                }
            } else {
                if ((Float.compare(Math.abs(valuer), 1.0f) < 0) && (Float.compare(Math.abs(valuer), 0.0f) > 0)) {
                    mViewHolder.weightValue.setText("-" + mStandardUtil.getWeightExchangeValue(Math.abs(valuer), "", (byte) 5));
                } else {
                    mViewHolder.weightValue.setText("-" + mStandardUtil.getWeightExchangeValue(Math.abs(valuer), "", (byte) 1));
                }
            }

        } else {
            // No earlier record exists for this role, so there is nothing to compare.
            mViewHolder.weightValue.setText("- -");
        }
    }


    private void setGoalValue() {
        if (mcurDataInfo == null)
            return;
        // The goal is read from the database by the record's role id, not from mRoleInfo.
        RoleInfo roleInfo = RoleDBUtil.getInstance(getActivity()).findRoleById(mcurDataInfo.getRole_id());
        mViewHolder.goalUnit.setText(String.format(getString(R.string.dynamicCompareGoal), getString(mStandardUtil.getWeightExchangeUnit())));

        // A zero weight or a zero goal is treated as unset, and no difference is shown.
        if (Float.compare(mcurDataInfo.getWeight(), 0) == 0 || Float.compare(roleInfo.getWeight_goal(), 0) == 0) {
            mViewHolder.goalValue.setText("- -");
        } else {
            //获取对比值
            float value = mcurDataInfo.getWeight() - roleInfo.getWeight_goal();
            //设置精度 1 位
            BigDecimal bigDecimal = new BigDecimal(value);
            float valuer = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            // Same sign and mode rule as setCompareValue, e.g. weight 58.0 with goal 60.0 gives
            // "-" and a magnitude of 2.0 in mode 1.
            if (valuer >= 0) {
                if ((Float.compare(Math.abs(valuer), 1.0f) < 0) && (Float.compare(Math.abs(valuer), 0.0f) > 0)) {
                    mViewHolder.goalValue.setText("+" + mStandardUtil.getWeightExchangeValue(Math.abs(valuer), "", (byte) 5));
                } else {
                    mViewHolder.goalValue.setText("+" + mStandardUtil.getWeightExchangeValue(Math.abs(valuer), "", (byte) 1));
                }
            } else {
                if ((Float.compare(Math.abs(valuer), 1.0f) < 0) && (Float.compare(Math.abs(valuer), 0.0f) > 0)) {
                    mViewHolder.goalValue.setText("-" + mStandardUtil.getWeightExchangeValue(Math.abs(valuer), "", (byte) 5));
                } else {
                    mViewHolder.goalValue.setText("-" + mStandardUtil.getWeightExchangeValue(Math.abs(valuer), "", (byte) 1));
                }
            }
        }
    }

    /**
     * Caches the four text views that onCreateView looks up once and the display methods reuse.
     */
    private class ViewHolder {
        CustomTextView weightUnit;
        CustomTextView weightValue;
        CustomTextView goalUnit;
        CustomTextView goalValue;
    }
}
