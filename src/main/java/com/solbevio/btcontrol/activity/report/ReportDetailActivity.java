/*
 * Shows one body-composition record as a swipeable set of detail pages with a shared header above
 * them. onCreate reads the record and start position from the intent and looks up its role;
 * tidyTypeData then fills two lists, page fragments and header item infos, in the same order, with
 * either ten or two entries. The ViewPager shows the fragments, and each page selection stores the
 * new position in index and calls initState, which redraws the header background, icon, value,
 * unit and indicator dots from the item at that position. onResume does the same redraw for the
 * current index, which covers the first display.
 */
package com.solbevio.btcontrol.activity.report;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solbevio.btcontrol.adapter.DetailPageTransformer;
import com.solbevio.btcontrol.fragment.dynamic.DetailAxungeFragment;
import com.solbevio.btcontrol.fragment.dynamic.DetailBmiFragment;
import com.solbevio.btcontrol.fragment.dynamic.DetailBoneFragment;
import com.solbevio.btcontrol.fragment.dynamic.DetailCorpulentFragment;
import com.solbevio.btcontrol.fragment.dynamic.DetailHost;
import com.solbevio.btcontrol.fragment.dynamic.DetailMetabolismFragment;
import com.solbevio.btcontrol.fragment.dynamic.DetailMuscleFragment;
import com.solbevio.btcontrol.fragment.dynamic.DetailProteinFragment;
import com.solbevio.btcontrol.fragment.dynamic.DetailVisceraFragment;
import com.solbevio.btcontrol.fragment.dynamic.DetailWaterFragment;
import com.solbevio.btcontrol.fragment.dynamic.DetailWeightFragment;
import com.solbevio.btcontrol.helper.RoleDataParser;
import com.solbevio.code.algorithm.CsAlgoBuilder;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.util.DecimalFormatUtils;
import com.solbevio.mode.DetailDataItemInfo;
import com.solbevio.mode.RoleDataInfo;
import com.solbevio.mode.RoleInfo;
import com.solbevio.view.SildingFinishLayout;
import com.solbevio.view.text.CustomTextView;
import com.dalletec.btcontrol.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe:报告详情主界面
 */

public class ReportDetailActivity extends FragmentActivity implements
        View.OnClickListener, DetailHost {

    public static final String TAG = "ReportDetailActivity";

    /**
     * Views found once in initView; stays null when onCreate returns early because the intent
     * carried no record.
     */
    private ViewHolder mViewHolder;
    /**
     * Page fragments in display order; the pager adapter serves these exact instances, and they
     * line up index by index with mDataItemInfos.
     */
    private ArrayList<Fragment> mFragments;
    /**
     * Position of the page shown in the header; starts from the intent's position extra (default
     * 0) and is replaced on every page selection.
     */
    private int index;

    /**
     * Measurement record passed in the intent under roledata; when it is absent the activity
     * builds no views.
     */
    private RoleDataInfo mWeightEntity;
    /**
     * Role that owns the record, found by its role id; may be null, which iniValue handles by
     * showing an empty title.
     */
    private RoleInfo mRoleInfo;
    public DataEngine mDataEngine;
    /**
     * Header data per page, built by the get...ItemInfo methods; initState reads the entry at
     * index, so index must stay below its size, which is two or ten.
     */
    private List<DetailDataItemInfo> mDataItemInfos;

    /**
     * The ten indicator dots in page order; setPoint marks only the one at the current position.
     */
    private List<View> mPoints;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_detail);
        // Without the extra, position 0, the weight page, is shown first.
        index = getIntent().getIntExtra("position", 0);
        mWeightEntity = (RoleDataInfo) getIntent().getSerializableExtra("roledata");
        // No record means no engine, role or views; iniValue checks the same field, so onResume
        // then does nothing either.
        if (mWeightEntity == null) {
            return;
        }
        // The engine must be set before initView, because the item builders call it for unit
        // conversion.
        mDataEngine = DataEngine.getInstance(this);
        mRoleInfo = mDataEngine.findRole(mWeightEntity.getRole_id());
        initView();
    }

    private void initView() {
        mViewHolder = new ViewHolder();
        mViewHolder.detail = findViewById(R.id.report_detail_viewpager);
        mViewHolder.back = findViewById(R.id.detail_back);
        mViewHolder.title = findViewById(R.id.detail_text);
        mViewHolder.value = findViewById(R.id.detail_value);
        mViewHolder.unit = findViewById(R.id.detail_unit);
        mViewHolder.tag = findViewById(R.id.detail_tag_image);
        mViewHolder.contentLinearLayout = findViewById(R.id.contentLinearLayout);
        mViewHolder.bg = findViewById(R.id.detail_bg);
        mViewHolder.sildingFinishLayout = findViewById(R.id.slide_layout);

        mViewHolder.point1 = findViewById(R.id.detail_point1);
        mViewHolder.point2 = findViewById(R.id.detail_point2);
        mViewHolder.point3 = findViewById(R.id.detail_point3);
        mViewHolder.point4 = findViewById(R.id.detail_point4);
        mViewHolder.point5 = findViewById(R.id.detail_point5);
        mViewHolder.point6 = findViewById(R.id.detail_point6);
        mViewHolder.point7 = findViewById(R.id.detail_point7);
        mViewHolder.point8 = findViewById(R.id.detail_point8);
        mViewHolder.point9 = findViewById(R.id.detail_point9);
        mViewHolder.point10 = findViewById(R.id.detail_point10);
        mPoints = new ArrayList<>();
        mPoints.add(mViewHolder.point1);
        mPoints.add(mViewHolder.point2);
        mPoints.add(mViewHolder.point3);
        mPoints.add(mViewHolder.point4);
        mPoints.add(mViewHolder.point5);
        mPoints.add(mViewHolder.point6);
        mPoints.add(mViewHolder.point7);
        mPoints.add(mViewHolder.point8);
        mPoints.add(mViewHolder.point9);
        mPoints.add(mViewHolder.point10);

        // Both lists must exist before tidyTypeData fills them, and tidyTypeData must run after
        // the dots are found because one of its branches hides dots 3 to 10.
        mDataItemInfos = new ArrayList<>();
        mFragments = new ArrayList<>();
        tidyTypeData();

        // A limit of 10 keeps every page alive at once, since the largest page set has ten
        // fragments.
        mViewHolder.detail.setOffscreenPageLimit(10);
        mViewHolder.detail.setAdapter(new DetailFragmentPagerAdapter(getSupportFragmentManager()));
        mViewHolder.detail.setPageTransformer(true, new DetailPageTransformer());
        // The current item is set before the listener is attached, so this jump does not reach
        // onPageSelected; the header for the starting page is drawn by onResume instead.
        mViewHolder.detail.setCurrentItem(index);
        mViewHolder.detail.setOnPageChangeListener(new DetailOnPageChangeListener());

        mViewHolder.back.setOnClickListener(this);
        // Completing the slide gesture closes the screen through the same finish override as the
        // back button, so both get the slide-out transition.
        mViewHolder.sildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {
            @Override
            public void onSildingFinish() {
                finish();
            }
        });
        mViewHolder.sildingFinishLayout.setTouchView(mViewHolder.contentLinearLayout);
    }

    /**
     * Chooses which pages exist. When RoleDataParser.judgeRlAndBw accepts the record, all ten
     * pages are built and the corpulence and protein headers come from RoleDataParser. Otherwise a
     * record with fat of 0 or less gets only weight and BMI, and a record with positive fat gets
     * ten pages whose corpulence and protein headers are computed with CsAlgoBuilder. In every
     * branch fragments and item infos are added in the same order.
     */
    private void tidyTypeData() {
        if (RoleDataParser.judgeRlAndBw(mWeightEntity)) {
            mFragments.add(new DetailWeightFragment());
            mFragments.add(new DetailBmiFragment());
            mFragments.add(new DetailAxungeFragment());
            mFragments.add(new DetailCorpulentFragment());
            mFragments.add(new DetailMuscleFragment());
            mFragments.add(new DetailVisceraFragment());
            mFragments.add(new DetailProteinFragment());
            mFragments.add(new DetailBoneFragment());
            mFragments.add(new DetailMetabolismFragment());
            mFragments.add(new DetailWaterFragment());

            mDataItemInfos.add(getWeightItemInfo());
            mDataItemInfos.add(getBmiItemInfo());
            mDataItemInfos.add(getAxungeItemInfo());
            mDataItemInfos.add(getCorpulentItemInfo());
            mDataItemInfos.add(getMuscleItemInfo());
            mDataItemInfos.add(getVisceraItemInfo());
            mDataItemInfos.add(getProteinItemInfo());
            mDataItemInfos.add(getBoneItemInfo());
            mDataItemInfos.add(getMetabolismItemInfo());
            mDataItemInfos.add(getWaterItemInfo());

        } else {
            if (mWeightEntity.getAxunge() <= 0) {//没有脂肪的时候
                // Only two pages exist here, so the dots for positions 2 to 9 are removed from the
                // layout; they stay in mPoints and setPoint still sets them off.
                mViewHolder.point3.setVisibility(View.GONE);
                mViewHolder.point4.setVisibility(View.GONE);
                mViewHolder.point5.setVisibility(View.GONE);
                mViewHolder.point6.setVisibility(View.GONE);
                mViewHolder.point7.setVisibility(View.GONE);
                mViewHolder.point8.setVisibility(View.GONE);
                mViewHolder.point9.setVisibility(View.GONE);
                mViewHolder.point10.setVisibility(View.GONE);
                mFragments.add(new DetailWeightFragment());
                mFragments.add(new DetailBmiFragment());
                mDataItemInfos.add(getWeightItemInfo());
                mDataItemInfos.add(getBmiItemInfo());
            } else {
                mFragments.add(new DetailWeightFragment());
                mFragments.add(new DetailBmiFragment());
                mFragments.add(new DetailAxungeFragment());
                mFragments.add(new DetailCorpulentFragment());
                mFragments.add(new DetailMuscleFragment());
                mFragments.add(new DetailVisceraFragment());
                mFragments.add(new DetailProteinFragment());
                mFragments.add(new DetailBoneFragment());
                mFragments.add(new DetailMetabolismFragment());
                mFragments.add(new DetailWaterFragment());

                mDataItemInfos.add(getWeightItemInfo());
                mDataItemInfos.add(getBmiItemInfo());
                mDataItemInfos.add(getAxungeItemInfo());
                // In this branch corpulence and protein are computed from the record's
                // measurements instead of being read through RoleDataParser.
                mDataItemInfos.add(getAxungeCorpulentItemInfo());
                mDataItemInfos.add(getMuscleItemInfo());
                mDataItemInfos.add(getVisceraItemInfo());
                mDataItemInfos.add(getAxungeProteinItemInfo());
                mDataItemInfos.add(getBoneItemInfo());
                mDataItemInfos.add(getMetabolismItemInfo());
                mDataItemInfos.add(getWaterItemInfo());
            }
        }
    }

    /**
     * The value is the weight converted by the engine into its current unit; the display string
     * also takes the scale weight and scale property, and the unit label is the detailWeightUnit
     * format filled with the engine's unit name.
     */
    public DetailDataItemInfo getWeightItemInfo() {
        DetailDataItemInfo itemInfo = new DetailDataItemInfo();
        itemInfo.setImageId(R.mipmap.detail_weight);
        itemInfo.setBgId(R.mipmap.detail_weigh_bg);
        itemInfo.setValue(mDataEngine.getWeightExchangeValue(mWeightEntity.getWeight()));
        itemInfo.setDisplayValue(mDataEngine.getWeightExchangeValue(mWeightEntity.getWeight(),
                mWeightEntity.getScaleWeight(), mWeightEntity.getScaleProperty()));
        itemInfo.setUnit(String.format(getString(R.string.detailWeightUnit), getString(mDataEngine.getWeightExchangeUnit())));
        return itemInfo;
    }

    /**
     * BMI, fat, viscera, muscle, water and metabolism items all take the stored value unchanged,
     * with a fixed unit string and no display string.
     */
    public DetailDataItemInfo getBmiItemInfo() {
        DetailDataItemInfo itemInfo = new DetailDataItemInfo();
        itemInfo.setImageId(R.mipmap.detail_bmi);
        itemInfo.setBgId(R.mipmap.detail_bmi_bg);
        itemInfo.setValue(mWeightEntity.getBmi());
        itemInfo.setUnit(getString(R.string.detailBMIUnit));
        return itemInfo;
    }

    public DetailDataItemInfo getAxungeItemInfo() {
        DetailDataItemInfo itemInfo = new DetailDataItemInfo();
        itemInfo.setImageId(R.mipmap.detail_axunge);
        itemInfo.setBgId(R.mipmap.detail_axunge_bg);
        itemInfo.setValue(mWeightEntity.getAxunge());
        itemInfo.setUnit(getString(R.string.detailAxungeUnit));
        return itemInfo;
    }

    public DetailDataItemInfo getVisceraItemInfo() {
        DetailDataItemInfo itemInfo = new DetailDataItemInfo();
        itemInfo.setImageId(R.mipmap.detail_viscera);
        itemInfo.setBgId(R.mipmap.detail_viscera_bg);
        itemInfo.setValue(mWeightEntity.getViscera());
        itemInfo.setUnit(getString(R.string.detailVisceraUnit));
        return itemInfo;
    }

    public DetailDataItemInfo getMuscleItemInfo() {

        DetailDataItemInfo itemInfo = new DetailDataItemInfo();
        itemInfo.setImageId(R.mipmap.detail_muscle);
        itemInfo.setBgId(R.mipmap.detail_muscle_bg);
        itemInfo.setValue(mWeightEntity.getMuscle());
        itemInfo.setUnit(getString(R.string.detailMuscleUnit));

        return itemInfo;
    }

    /**
     * Bone mass is converted like weight, but its display string is built with an empty
     * scale-weight string and scale property 1.
     */
    public DetailDataItemInfo getBoneItemInfo() {
        DetailDataItemInfo itemInfo = new DetailDataItemInfo();
        itemInfo.setImageId(R.mipmap.detail_bone);
        itemInfo.setBgId(R.mipmap.detail_bone_bg);
        itemInfo.setValue(mDataEngine.getWeightExchangeValue(mWeightEntity.getBone()));
        itemInfo.setDisplayValue(mDataEngine.getWeightExchangeValue(mWeightEntity.getBone(), "", (byte) 1));
        itemInfo.setUnit(String.format(getString(R.string.detailBoneUnit), getString(mDataEngine.getWeightExchangeUnit())));
        return itemInfo;
    }

    public DetailDataItemInfo getWaterItemInfo() {
        DetailDataItemInfo itemInfo = new DetailDataItemInfo();
        itemInfo.setImageId(R.mipmap.detail_water);
        itemInfo.setBgId(R.mipmap.detail_water_bg);
        itemInfo.setValue(mWeightEntity.getWater());
        itemInfo.setUnit(getString(R.string.detailWaterUnit));

        return itemInfo;
    }

    public DetailDataItemInfo getMetabolismItemInfo() {
        DetailDataItemInfo itemInfo = new DetailDataItemInfo();
        itemInfo.setImageId(R.mipmap.detail_metabolism);
        itemInfo.setBgId(R.mipmap.detail_metabolism_bg);
        itemInfo.setValue(mWeightEntity.getMetabolism());
        itemInfo.setUnit(getString(R.string.detailMetabolismUnit));
        return itemInfo;
    }

    /**
     * Corpulence for the branch where judgeRlAndBw holds, read through RoleDataParser from the
     * record and the role; it reuses the weight background image.
     */
    public DetailDataItemInfo getCorpulentItemInfo() {
        DetailDataItemInfo itemInfo = new DetailDataItemInfo();
        itemInfo.setImageId(R.mipmap.detail_corpulent);
        itemInfo.setBgId(R.mipmap.detail_weigh_bg);
        itemInfo.setValue(RoleDataParser.getOd(mWeightEntity, mRoleInfo));
        itemInfo.setUnit(getString(R.string.reportCorpulent));
        return itemInfo;
    }

    /**
     * Computes corpulence from the height, sex and age that RoleDataParser picks from role and
     * record. Sex becomes a flag: exactly the string 女 gives 0, any other string gives 1. The
     * result of CsAlgoBuilder.calOD passes through getOneFloat before it is stored.
     */
    public DetailDataItemInfo getAxungeCorpulentItemInfo() {
        int height = RoleDataParser.getCalHeight(mRoleInfo, mWeightEntity);
        String sex = RoleDataParser.getCalSex(mRoleInfo, mWeightEntity);
        int age = RoleDataParser.getCalAge(mRoleInfo, mWeightEntity);
        byte sexFlag;
        if (sex.equals("女")) {
            sexFlag = 0;
        } else {
            sexFlag = 1;
        }
        float value = CsAlgoBuilder.calOD(mWeightEntity, height, mWeightEntity.getWeight(), sexFlag, age);
        value = DecimalFormatUtils.getOneFloat(value);
        DetailDataItemInfo itemInfo = new DetailDataItemInfo();
        itemInfo.setImageId(R.mipmap.detail_corpulent);
        itemInfo.setBgId(R.mipmap.detail_weigh_bg);
        itemInfo.setValue(value);
        itemInfo.setUnit(getString(R.string.reportCorpulent));
        return itemInfo;
    }

    /**
     * Protein read through RoleDataParser from record and role; it reuses the fat background
     * image.
     */
    public DetailDataItemInfo getProteinItemInfo() {
        DetailDataItemInfo itemInfo = new DetailDataItemInfo();
        itemInfo.setImageId(R.mipmap.detail_protein);
        itemInfo.setBgId(R.mipmap.detail_axunge_bg);
        itemInfo.setValue(RoleDataParser.getProtein(mWeightEntity, mRoleInfo));
        itemInfo.setUnit(getString(R.string.reportProtein));
        return itemInfo;
    }

    /**
     * Computes protein with CsAlgoBuilder.calPM from weight, the sex flag (女 gives 0, anything
     * else 1), fat and water, then passes it through getOneFloat.
     */
    public DetailDataItemInfo getAxungeProteinItemInfo() {
        String sex = RoleDataParser.getCalSex(mRoleInfo, mWeightEntity);
        byte sexFlag;
        if (sex.equals("女")) {
            sexFlag = 0;
        } else {
            sexFlag = 1;
        }
        float protein = CsAlgoBuilder.calPM(mWeightEntity.getWeight(), sexFlag, mWeightEntity.getAxunge(), mWeightEntity.getWater());
        protein = DecimalFormatUtils.getOneFloat(protein);
        DetailDataItemInfo itemInfo = new DetailDataItemInfo();
        itemInfo.setImageId(R.mipmap.detail_protein);
        itemInfo.setBgId(R.mipmap.detail_axunge_bg);
        itemInfo.setValue(protein);
        itemInfo.setUnit(getString(R.string.reportProtein));
        return itemInfo;
    }



    /**
     * Calls onDestroyView on each page fragment directly after the activity's own teardown; the
     * null check covers an activity that returned early and never built the list.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mFragments != null) {
            for (int i = 0; i < mFragments.size(); i++) {
                Fragment f = mFragments.get(i);
                if (f != null) {
                    f.onDestroyView();
                }
            }
        }
    }

    /**
     * Returns the record read from the intent, or null if the intent had none.
     */
    public RoleDataInfo getRoleDataInfo() {
        return mWeightEntity;
    }

    /**
     * Returns the role found for the record; may be null.
     */
    public RoleInfo getRoleInfo() {
        return mRoleInfo;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The header is redrawn on every resume, not only on the first one.
        iniValue();
    }

    private void iniValue() {
        if (mWeightEntity == null) {
            return;
        }
        // A missing role leaves the title empty.
        mViewHolder.title.setText(mRoleInfo == null ? "" : mRoleInfo.getNickname());
        initState();
    }

    /**
     * Redraws the header for the item at index. A value of exactly 0 shows the no-data text at
     * size 50; otherwise the text is size 122 and shows the display string when one was set
     * (weight and bone), else the float value as text. For example a BMI of 21.5 has no display
     * string and shows 21.5.
     */
    private void initState() {
        DetailDataItemInfo itemInfo = mDataItemInfos.get(index);
        mViewHolder.bg.setBackgroundResource(itemInfo.getBgId());
        mViewHolder.tag.setImageResource(itemInfo.getImageId());
        if(itemInfo.getValue() == 0){
            mViewHolder.value.setText(R.string.reportNoData);
            mViewHolder.value.setTextSize(50);
        }else {
            mViewHolder.value.setTextSize(122);
            if(itemInfo.getDisplayValue() != null){
                mViewHolder.value.setText(itemInfo.getDisplayValue());
            }else {
                mViewHolder.value.setText(itemInfo.getValue() + "");
            }
        }
        mViewHolder.unit.setText(itemInfo.getUnit());
        // Background and icon replay the same alpha animation on every redraw, so each page change
        // animates them again.
        mViewHolder.bg.startAnimation(AnimationUtils.loadAnimation(this, R.anim.upgrade_alpha_out));
        mViewHolder.tag.startAnimation(AnimationUtils.loadAnimation(this, R.anim.upgrade_alpha_out));
        setPoint(index);
    }

    /**
     * Sets the on drawable on the dot at position and the off drawable on all others; with index 3
     * the fourth dot is on and the other nine are off.
     */
    private void setPoint(int position){
        if(mPoints != null){
            for(int i = 0; i < mPoints.size(); i++){
                if(i == position){
                    mPoints.get(i).setBackgroundResource(R.drawable.detail_on);
                }else{
                    mPoints.get(i).setBackgroundResource(R.drawable.detail_off);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back view closes the screen from here.
        if (view == mViewHolder.back) {
            finish();
        }
    }

    /**
     * Every exit, whether by the back view, the slide gesture or another finish call, goes through
     * this override and gets the slide-left-in, slide-right-out transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    /**
     * Holds the views looked up once in initView.
     */
    private class ViewHolder {
        ImageView back;
        LinearLayout contentLinearLayout;
        CustomTextView title;
        CustomTextView value;
        CustomTextView unit;
        ImageView tag;
        ViewPager detail;
        ImageView bg;
        SildingFinishLayout sildingFinishLayout;

        TextView point1, point2, point3, point4, point5, point6, point7, point8, point9, point10;
    }

    /**
     * Serves the prebuilt fragments from mFragments; its count is the list size, two or ten.
     */
    class DetailFragmentPagerAdapter extends FragmentPagerAdapter {

        public DetailFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int i) {
            return mFragments.get(i);
        }
    }

    /**
     * Only page selection matters here; scroll progress and scroll state are ignored.
     */
    class DetailOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // index is updated first because initState reads it to choose the header item and the
            // lit dot.
            index = position;
            initState();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
