/*
 * Base page for the detail screens. It inflates a shared layout holding a title, a tip text and a
 * WeightParamProgressView, and gives subclasses helpers to fill them. The views sit in a holder
 * created in onCreateView, so each helper works only after that call, and subclasses use them from
 * onActivityCreated. Weight values and unit names are converted through the StandardUtil instance
 * for the current activity.
 */
package com.solbevio.btcontrol.fragment.dynamic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solbevio.btcontrol.newversion.utils.FontUtils;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.view.WeightParamProgressView;
import com.dalletec.btcontrol.main.R;

/**
 * 手机屏幕标准具体数据页面
 */
public class DetailFragment extends Fragment {

    /**
     * Null until onCreateView runs, and every helper below dereferences it.
     */
    private ViewHolder mHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail, container, false);
        mHolder = new ViewHolder();
        mHolder.standardProgress = view.findViewById(R.id.detail_standard_progress);
        mHolder.detailName = view.findViewById(R.id.detail_name);
        mHolder.detailNameExplain = view.findViewById(R.id.detail_name_explain);
        FontUtils.setTextTypeFace(getActivity(), mHolder.detailNameExplain);
        FontUtils.setNumTypeFace(getActivity(), mHolder.detailName);
        return view;
    }

    private class ViewHolder {
        WeightParamProgressView standardProgress;
        TextView detailName, detailNameExplain;
    }

    protected void setDataName(String name, String discribe) {
        mHolder.detailName.setText(name);
        mHolder.detailNameExplain.setText(discribe);

    }

    protected void setTipState(int leve, String des) {

    }

    /**
     * Returns the weight as text converted by StandardUtil. The bone page passes an empty unit and
     * type 1 here to label its bounds.
     */
    protected String getUnitWeight(float weight, String unit, byte weightType) {
        return StandardUtil.getInstance(getActivity()).getWeightExchangeValue(weight, unit, weightType);
    }

    /**
     * Turns the converter's string resource id into the displayed text.
     */
    protected String getUnit() {
        int id = StandardUtil.getInstance(getActivity()).getWeightExchangeUnit();
        return getString(id);
    }

    protected WeightParamProgressView getProgressView() {
        return mHolder.standardProgress;
    }


    /**
     * Keeps the bar but hides its marker. The fat, bone and metabolism pages call this for
     * readings of zero or less.
     */
    public void setEmpryView() {
        mHolder.standardProgress.setPosinVisibility(View.INVISIBLE);
    }
}
