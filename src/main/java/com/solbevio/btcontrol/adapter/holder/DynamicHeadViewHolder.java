/*
 * Binds a list's head card to the current role and its latest measurement: a weight dial split
 * into BMI bands, BMI and BMR text, and a match button. The ViewGroup constructor inflates the
 * layout, builds an inner HeadSet and hands it to the shared HeadParm as the card's callback
 * target. refreshData passes the record to setData, which runs HeadSet.onLockRoleData. That loads
 * the current role into the name and avatar views, then fills either zeros or the record. Both
 * paths end in setValue, which animates the dial, and taps on the match text go back to HeadParm.
 */
package com.solbevio.btcontrol.adapter.holder;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.solbevio.btcontrol.helper.HeadParm;
import com.solbevio.btcontrol.helper.HeadViewSet;
import com.solbevio.btcontrol.newversion.utils.AngleUtils;
import com.solbevio.btcontrol.newversion.utils.FontUtils;
import com.solbevio.btcontrol.newversion.view.widget.CircleRangeView;
import com.solbevio.btlib.util.LogUtil;
import com.solbevio.code.business.ImageBusiness;
import com.solbevio.code.db.WeightTmpDB;
import com.solbevio.code.engine.CsBtEngine;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.util.PrefsUtil;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.mode.RoleDataInfo;
import com.solbevio.mode.RoleInfo;
import com.solbevio.view.complexlistview.BaseHolder;
import com.dalletec.btcontrol.main.R;

import java.util.ArrayList;
import java.util.List;

public class DynamicHeadViewHolder extends BaseHolder implements View.OnClickListener {

    public static final String TAG = "DynamicHeadViewHolder";
    FrameLayout tiitleLL;
    TextView matchText;
    TextView bmiTv;
    TextView bmrTv;
    private TextView bmiValue;
    private TextView bmr;
    private ImageView headImg;
    private TextView name;
    private CircleRangeView circleRangeView;
    private List<String> valueArray;
    /**
     * setEmpty or showWeightState fill weightValue, bmiValue1, unit and unitValue, and setValue
     * reads them later; HeadSet.setRoleView fills roleInfo.
     */
    private String weightValue;
    private String bmiValue1;
    private String unit;
    private String unitValue;
    private RoleInfo roleInfo;
    private String min;
    private String max;
    HeadParm headParm;
    HeadSet headSet;

    /**
     * Chains to the View constructor first, so the layout's views exist before headSet is
     * registered. name and headImg are passed in rather than found in this layout, and setRoleView
     * writes to them.
     */
    public DynamicHeadViewHolder(ViewGroup parent, HeadParm headParm, TextView name,  ImageView headImg) {
        this(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dynamic_head, parent, false));
        this.headParm = headParm;
        headSet = new HeadSet();
        headParm.setHeadViewSet(headSet);
        this.name = name;
        this.headImg = headImg;
    }

    /**
     * Used alone, this constructor leaves headParm, headSet, name and headImg null, so setData,
     * lockAnim and match clicks need the ViewGroup constructor. It clears the title's padding and
     * applies the number and label typefaces.
     */
    public DynamicHeadViewHolder(@NonNull View itemView) {
        super(itemView);
        tiitleLL = itemView.findViewById(R.id.item_dynamic_title_ll);
        tiitleLL.setPadding(0, 0, 0, 0);
        matchText = itemView.findViewById(R.id.matchText);
        bmiValue = itemView.findViewById(R.id.bmi_value_tv);
        bmr = itemView.findViewById(R.id.bmr_value_tv);
        bmiTv = itemView.findViewById(R.id.bmi_tv);
        bmrTv = itemView.findViewById(R.id.bmr_tv);
        circleRangeView = itemView.findViewById(R.id.weight_range_crv);
        matchText.setOnClickListener(this);
        FontUtils.setNumTypeFace(itemView.getContext(),bmiValue,bmr);
        FontUtils.setTextTypeFace(itemView.getContext(),matchText,bmiTv,bmrTv);
    }

    /**
     * 锁定人员时更新数据
     *
     * @param roleDataInfo
     */
    public void setData(RoleDataInfo roleDataInfo) {
        // A null roleDataInfo shows the zeroed card, and the role shown is taken from DataEngine,
        // not from the record.
        headSet.onLockRoleData(roleDataInfo);
        headSet.setBLEState(headParm.getState(),headParm.getMsg(),headParm.getCurrentImge());
        // No code calls HeadParm.setBluetoothState, so the message stays null and setBLEState
        // never sets the match text: it is set here.
        initMatchText();
    }

    /**
     * Needs headSet, so only a holder built with the ViewGroup constructor can run the pulse.
     */
    public void lockAnim(){
        headSet.lockAnim();
    }

    /**
     * Zeroes the card but keeps the unit label, then calls setValue(null). BMI 0.0 falls in the
     * first band (0.0 <= 18.5), and min and max use the truncated kg formula whatever the unit
     * setting.
     */
    private void setEmpty(Context context) {
        unit = context.getString(StandardUtil.getInstance(context).getWeightExchangeUnit());
        unitValue = String.format(context.getString(R.string.reportWeight), unit);
        weightValue = "0.0";
        bmiValue1 = "0.0";
        bmiValue.setText("0.0");
        bmr.setText("0.0");
        setValue(null);
    }

    @Override
    public void onClick(View view) {
        if (view == matchText) {
            headParm.onMatchClick(view);
        }
    }

    public View getView() {
        return itemView;
    }

    /**
     * 初始化  matchText
     */
    public void initMatchText() {
        // The match text shows only when Bluetooth is enabled and the temporary weight table holds
        // more than zero rows for the account id from PrefsUtil. Otherwise it is GONE and gives up
        // its space.
        if (CsBtEngine.getInstance(itemView.getContext()).isBluetoothEnable() && WeightTmpDB.getInstance(itemView.getContext()).getCount(PrefsUtil.getInstance(itemView.getContext()).getAccountInfo().getId())>0) {
            matchText.setVisibility(View.VISIBLE);
            LogUtil.i("LIXUN","============= stateLayout GONE");
        } else {
            matchText.setVisibility(View.GONE);
            LogUtil.i("LIXUN","============= stateLayout VISIBLE");
        }
    }

    /**
     * 设置弧度
     *
     * @param roleDataInfo
     */
    public void setValue(RoleDataInfo roleDataInfo) {
        // Splits the dial angles into three bands at the BMI cut-offs 18.5 and 23.9. The band
        // holding the current BMI goes to the dial with index 1, 2 or 3. min and max are the
        // weights at those cut-offs for the role's height in cm. For example, height 170 gives
        // 18.5*170*170/10000 = 53.465, shown as 53, and 23.9*170*170/10000 = 69.071, shown as 69.
        valueArray = AngleUtils.getAngle();
        List<String> list1 = new ArrayList<>();
        List<String> list2 = new ArrayList<>();
        List<String> list3 = new ArrayList<>();
        for (String angle : valueArray) {
            if (Float.valueOf(angle) <= 18.5f) {
                list1.add(angle);
            } else if (Float.valueOf(angle) > 18.5f && Float.valueOf(angle) <= 23.9f) {
                list2.add(angle);
            } else {
                list3.add(angle);
            }
        }
        // The BMI comes from bmiValue1, set earlier by setEmpty or showWeightState. roleDataInfo
        // only picks how min and max are computed, and setRoleView must already have set roleInfo.
        String bmi = bmiValue1;
        if (roleDataInfo!=null) {
            int scaleBWeight = PrefsUtil.getInstance(itemView.getContext()).getIntWeightUnit();
            LogUtil.i(TAG, "++单位;++" + unit);
            // In kg the cut-off weights are truncated to whole numbers. For any other unit they go
            // through StandardUtil's conversion with the record's scale weight and property, so
            // the labels use the same unit as the displayed weight.
            if (scaleBWeight == StandardUtil.UNIT_KG) {
                min = Float.valueOf(18.5f * roleInfo.getHeight() * roleInfo.getHeight() / 10000).intValue() + "";
                max = Float.valueOf(23.9f * roleInfo.getHeight() * roleInfo.getHeight() / 10000).intValue() + "";
            } else {
                min = StandardUtil.getInstance(itemView.getContext()).getWeightExchangeValue(AngleUtils.getOneValue(18.5f * roleInfo.getHeight() * roleInfo.getHeight() / 10000), roleDataInfo.getScaleWeight(), roleDataInfo.getScaleProperty());
                max = StandardUtil.getInstance(itemView.getContext()).getWeightExchangeValue(AngleUtils.getOneValue(23.9f * roleInfo.getHeight() * roleInfo.getHeight() / 10000), roleDataInfo.getScaleWeight(), roleDataInfo.getScaleProperty());
            }
        }else {
            min = Float.valueOf(18.5f * roleInfo.getHeight() * roleInfo.getHeight() / 10000).intValue() + "";
            max = Float.valueOf(23.9f * roleInfo.getHeight() * roleInfo.getHeight() / 10000).intValue() + "";
        }
        LogUtil.i(TAG, "+++mix++" + min + "+++max++" + max);
        // bmi must parse as a float, or Float.valueOf throws. The same <= 18.5 and <= 23.9 tests
        // as the angle split pick the band, so BMI 22.0 uses list2 and index 2.
        if (Float.valueOf(bmi) <= 18.5f) {
            circleRangeView.setValueWithAnim(bmi, list1, 1, weightValue, unitValue,min,max);
        } else if (Float.valueOf(bmi) > 18.5f && Float.valueOf(bmi) <= 23.9f) {
            circleRangeView.setValueWithAnim(bmi, list2, 2, weightValue, unitValue,min,max);
        } else {
            circleRangeView.setValueWithAnim(bmi, list3, 3, weightValue, unitValue,min,max);
        }
    }

    @Override
    public void refreshData(Object data, int postion) {
        super.refreshData(data, postion);
        // data must be a RoleDataInfo or null, or the cast throws ClassCastException.
        setData((RoleDataInfo) data);
    }


    /**
     * Callback object that HeadParm holds; its methods write into the outer holder's fields and
     * views.
     */
    class HeadSet extends HeadViewSet{

        @Override
        public void showWeightState(RoleDataInfo roleDataInfo) {
            // The fields are stored before setValue because it reads weightValue and bmiValue1.
            // The weight is converted to the display unit, while BMI and metabolism are shown as
            // stored.
            String weightValue = StandardUtil.getInstance(itemView.getContext()).getWeightExchangeValue(roleDataInfo.getWeight(),roleDataInfo.getScaleWeight(),roleDataInfo.getScaleProperty());
            DynamicHeadViewHolder.this.weightValue=weightValue;
            DynamicHeadViewHolder.this.bmiValue1=roleDataInfo.getBmi()+"";
            bmiValue.setText(DynamicHeadViewHolder.this.bmiValue1);
            bmr.setText(""+roleDataInfo.getMetabolism());
            setValue(roleDataInfo);
        }

        @Override
        public void onLockRoleData(RoleDataInfo roleDataInfo) {
            Context context = itemView.getContext();
            // setRoleView runs before either branch, so roleInfo is set before setValue computes
            // the cut-off weights from its height.
            setRoleView(DataEngine.getInstance(context).getCurRole());
            if (roleDataInfo == null) {
                setEmpty(context);
            } else {
                // The unit strings are set before showWeightState because setValue hands unitValue
                // to the dial.
                unit = context.getString(StandardUtil.getInstance(context).getWeightExchangeUnit());
                unitValue = String.format(context.getString(R.string.reportWeight), unit);
                showWeightState(roleDataInfo);
            }
        }

        public void lockAnim(){
            // Scales the weight dial 1 to 0.8 to 1.1 and back to 1 on both axes together over 1000 ms.
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(circleRangeView, "scaleX", 1f, 0.8f, 1.1f, 1f);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(circleRangeView, "scaleY", 1f, 0.8f, 1.1f, 1f);

            final AnimatorSet animatorScaleAll = new AnimatorSet();
            animatorScaleAll.play(animatorX).with(animatorY);
            animatorScaleAll.setDuration(1000);
            animatorScaleAll.start();
        }

        @Override
        public void setBLEState(int state, String msg, int currentImge) {
            // state and currentImge are ignored; only a non-null message refreshes the match text.
            if (msg == null) {
                return;
            }
            initMatchText();
        }

        @Override
        public void setRoleView(RoleInfo role) {
            name.setText(role.getNickname());
            name.setVisibility(View.VISIBLE);
            // The avatar is loaded from the role's icon path, with default_head_image passed as
            // the default resource.
            ImageBusiness.setIcon(headImg,role.getIcon_image_path(),R.mipmap.default_head_image);
            DynamicHeadViewHolder.this.roleInfo = role;
        }
    }

}
