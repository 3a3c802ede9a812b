/*
 * Shows one body metric of the current role across its stored measurement history, using a trend
 * chart, a detail fragment and bottom value texts, plus a population percentage chart when the
 * metric is weight. onCreate runs initView first, which reads the opening record and the metric
 * index from the intent, and then initData, which loads the history, plots it and marks the record
 * the screen opened on. The metric index `position` (0 to 9) picks the same branch in initData and
 * getData and the same slot in the fragment list built by tidyTypeData, so those three orderings
 * must stay in step. When the chart reports a selected point through getData, the texts, the title
 * and `roleDataInfo` switch to that record, and toChangeData rebuilds the detail fragment from it.
 */
package com.solbevio.btcontrol.newversion.view.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.solbevio.btcontrol.fragment.dynamic.DetailAxungeFragment;
import com.solbevio.btcontrol.fragment.dynamic.DetailHost;
import com.solbevio.btcontrol.fragment.dynamic.DetailBmiFragment;
import com.solbevio.btcontrol.fragment.dynamic.DetailBoneFragment;
import com.solbevio.btcontrol.fragment.dynamic.DetailCorpulentFragment;
import com.solbevio.btcontrol.fragment.dynamic.DetailMetabolismFragment;
import com.solbevio.btcontrol.fragment.dynamic.DetailMuscleFragment;
import com.solbevio.btcontrol.fragment.dynamic.DetailProteinFragment;
import com.solbevio.btcontrol.fragment.dynamic.DetailVisceraFragment;
import com.solbevio.btcontrol.fragment.dynamic.DetailWaterFragment;
import com.solbevio.btcontrol.fragment.dynamic.DetailWeightFragment;
import com.solbevio.btcontrol.helper.HttpsBusiness;
import com.solbevio.btcontrol.helper.RoleDataParser;
import com.solbevio.btcontrol.newversion.config.Config;
import com.solbevio.btcontrol.newversion.intface.DataSelectCallback;
import com.solbevio.btcontrol.newversion.utils.FontUtils;
import com.solbevio.btcontrol.newversion.utils.PointUtil;
import com.solbevio.btcontrol.newversion.view.widget.BodyroundTrendView;
import com.solbevio.btcontrol.newversion.view.widget.WeightTrendView;
import com.solbevio.btcontrol.upscale.base.SimpleActivity;
import com.solbevio.btlib.util.LogUtil;
import com.solbevio.code.algorithm.CsAlgoBuilder;
import com.solbevio.code.bean.DataBean;
import com.solbevio.code.db.RoleDataDBUtil;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.util.DecimalFormatUtils;
import com.solbevio.code.util.LanguageUIUtil;
import com.solbevio.code.util.ScreenUtils;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.code.util.TimeUtil;
import com.solbevio.mode.DetailDataItemInfo;
import com.solbevio.mode.RoleDataInfo;
import com.solbevio.mode.RoleInfo;
import com.dalletec.btcontrol.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements DataSelectCallback so that bodyroundTrendView can report the selected point index
 * back through getData.
 */
public class RepetActivity extends SimpleActivity implements View.OnClickListener, DataSelectCallback, DetailHost {

    private static final String TAG = "RepetActivity";
    private ImageButton back;
    private TextView titleName;
    private ImageButton other;
    private WeightTrendView weightTrendView;
    private RoleInfo roleInfo;
    private TextView currentValue;
    private ScrollView scrollView;
    private TextView currentTip;
    private TextView distanceLastValue;
    private TextView distanceLastTip;
    private TextView distancetargetValue;
    /**
     * Records for the metric from findAllChartDataByRoleId; getData reads it with the same index
     * it uses for datas to pick the new roleDataInfo.
     */
    private List<RoleDataInfo> roleDataInfoList;
    private TextView distancetargetTip;
    private DataEngine dataEngine;
    private LinearLayout weightSampleLl;
    private TextView percentageTv;
    private TextView curWeightTv;
    private TextView weightBiTipTv;
    /**
     * Index in datas of the record the screen opened on. It stays 0 when no record's weight_time
     * matches, so the first point is marked in that case.
     */
    private int curValue = 0;
    /**
     * Metric history from findDataIndexByRoleId; entry i is also the x value of the i-th chart
     * point.
     */
    private List<DataBean> datas;
    private String unit;
    private LinearLayout titleLl;
    private TextView otherTv;
    /**
     * Metric index from the intent, default 0. Values 0 to 9 map in order to weight, BMI, axunge,
     * muscle, viscera, bone, water, metabolism, corpulent and protein.
     */
    private int position;
    private BodyroundTrendView bodyroundTrendView;
    /**
     * Record that the item builders and the fragments read. It starts as the intent's "roledata"
     * extra, and getData later replaces it.
     */
    private RoleDataInfo roleDataInfo;
    private ArrayList<PointUtil> heatData;
    private LinearLayout compareLl;
    private int parentPosition;

    // 切换页面代码
    private FragmentTransaction transaction;
    /**
     * Ten item infos that tidyTypeData builds in the same order as mFragments; each toChangeData
     * call builds a new list.
     */
    private List<DetailDataItemInfo> mDataItemInfos;
    /**
     * Ten detail fragments indexed by position; each toChangeData call replaces this list with new
     * instances.
     */
    private ArrayList<Fragment> mFragments;
    private DetailWeightFragment detailWeightFragment;
    private DetailBmiFragment detailBmiFragment;
    private DetailAxungeFragment detailAxungeFragment;
    private DetailMuscleFragment detailMuscleFragment;
    private DetailVisceraFragment detailVisceraFragment;
    private DetailBoneFragment detailBoneFragment;
    private DetailWaterFragment detailWaterFragment;
    private DetailMetabolismFragment detailMetabolismFragment;
    private DetailCorpulentFragment detailCorpulentFragment;
    private DetailProteinFragment detailProteinFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repet);
        // initView must run first because initData reads roleDataInfo, roleInfo, position and
        // unit, which initView sets.
        initView();
        initData();
    }

    private void initData() {

        // Reformats the opening record's time from yyyy-MM-dd HH:mm:ss to MM-dd-yyyy HH:mm for the
        // title.
        String temp = TimeUtil.dateFormatChange(roleDataInfo.getWeight_time(), "yyyy-MM-dd HH:mm:ss", "MM-dd-yyyy HH:mm");
        titleName.setText(roleInfo.getNickname() + " " + temp);
        datas = RoleDataDBUtil.getInstance(this).findDataIndexByRoleId(roleInfo, position, this);
        heatData = new ArrayList<>();
        // Adds one point per record, using the metric chosen by position and the loop index as x.
        // A position outside 0 to 9 adds no points, and an empty datas leaves the unit label unset
        // because it is only written inside the loop.
        for (int i = 0; i < datas.size(); i++) {
            if (position == 0) {
                heatData.add(new PointUtil(datas.get(i).getWeight(), i, ""));
                curWeightTv.setText(String.format(getString(R.string.detailWeightUnit), unit));

            } else if (position == 1) {
                heatData.add(new PointUtil(datas.get(i).getBmi(), i, ""));
                curWeightTv.setText(getString(R.string.detailBMIUnit));
            } else if (position == 2) {
                heatData.add(new PointUtil(datas.get(i).getAxunge(), i, ""));
                curWeightTv.setText(getString(R.string.detailAxungeUnit));
            } else if (position == 3) {
                heatData.add(new PointUtil(datas.get(i).getMuscle(), i, ""));
                curWeightTv.setText(getString(R.string.detailMuscleUnit));
            } else if (position == 4) {
                heatData.add(new PointUtil(datas.get(i).getViscera(), i, ""));
                curWeightTv.setText(getString(R.string.detailVisceraUnit));
            } else if (position == 5) {
                heatData.add(new PointUtil(datas.get(i).getBone(), i, ""));
                curWeightTv.setText(String.format(getString(R.string.detailBoneUnit), unit));
            } else if (position == 6) {
                heatData.add(new PointUtil(datas.get(i).getWater(), i, ""));
                curWeightTv.setText(getString(R.string.detailWaterUnit));
            } else if (position == 7) {
                heatData.add(new PointUtil(datas.get(i).getMetabolism(), i, ""));
                curWeightTv.setText(getString(R.string.detailMetabolismUnit));
            } else if (position == 8) {
                heatData.add(new PointUtil(datas.get(i).getCorpulent(), i, ""));
                curWeightTv.setText(getString(R.string.reportCorpulent));
            } else if (position == 9) {
                heatData.add(new PointUtil(datas.get(i).getProtein(), i, ""));
                curWeightTv.setText(getString(R.string.reportProtein));
            }
            // Compares the opening record's time with each record's weight_time, ignoring case;
            // when several match, the last match wins.
            if (roleDataInfo.getTime().equalsIgnoreCase(datas.get(i).getWeight_time())) {
                curValue = i;
            }
        }
        // Passing this as the callback routes chart selections to getData; curValue tells the
        // chart which point to mark first.
        bodyroundTrendView.setData(heatData, R.color.rd_open_bg, true, curValue, this);
        // For weight, datas must hold at least one record, because datas.get(curValue) is read
        // here to draw the percentage chart.
        if (position == 0) {

            weightSampleLl.setVisibility(View.VISIBLE);
            changePercentage(datas.get(curValue).getWeight());
        } else {
            weightSampleLl.setVisibility(View.GONE);
        }

        // 切换页面代码
        toChangeData();

        //目标比较使用
        roleDataInfoList = RoleDataDBUtil.getInstance(this).findAllChartDataByRoleId(roleInfo, position);
    }

    // 切换页面代码
    private void toChangeData() {
        // Creates new instances of all ten fragments on every call, then shows only the one at
        // position. commitAllowingStateLoss lets the swap run even after the activity state has
        // been saved, but the change is then not part of that saved state.
        mDataItemInfos = new ArrayList<>();
        mFragments = new ArrayList<>();

        detailWeightFragment = new DetailWeightFragment();
        detailBmiFragment = new DetailBmiFragment();
        detailAxungeFragment = new DetailAxungeFragment();
        detailMuscleFragment = new DetailMuscleFragment();
        detailVisceraFragment = new DetailVisceraFragment();
        detailBoneFragment = new DetailBoneFragment();
        detailWaterFragment = new DetailWaterFragment();
        detailMetabolismFragment = new DetailMetabolismFragment();
        detailCorpulentFragment = new DetailCorpulentFragment();
        detailProteinFragment = new DetailProteinFragment();

        // Must run after the ten fragments are created, because it stores these references and
        // builds item infos from the current roleDataInfo.
        tidyTypeData();
        transaction = getSupportFragmentManager().beginTransaction();
        // Puts the fragment for this metric into index_leve_ll; a position outside 0 to 9 makes
        // mFragments.get throw IndexOutOfBoundsException.
        transaction.replace(R.id.index_leve_ll, mFragments.get(position));
        transaction.commitAllowingStateLoss();
    }

    /**
     * Draws the weight distribution chart for value and writes the share of Config.value1 counted
     * from value's bucket upward as a percentage.
     */
    private void changePercentage(float value) {
        LogUtil.i(TAG, "++++changePercentage+++" + value);
        //计算所占百分比
        int first = 0;
        // first becomes the index of the first Config.weightValue entry that is at least value; if
        // no entry reaches value, first stays 0.
        for (int i = 0; i < Config.weightValue.size(); i++) {
            if (Config.weightValue.get(i) >= value) {
                first = i;
                break;
            }
        }

        // Treating height as centimetres, this is the weight at BMI 18.5, truncated to an int; for
        // example, 170 cm gives 170*18.5*170/10000 = 53.465, so 53.
        int secondValue = (int) (roleInfo.getHeight() * 18.5f * roleInfo.getHeight() / 10000);
        int thirdValue = 0;
        // The upper boundary uses BMI 23.9 when the UI is Chinese and BMI 25 otherwise; for 170 cm
        // that gives 69 or 72.
        if (LanguageUIUtil.getInstance(this).isChinese()) {
            thirdValue = (int) (roleInfo.getHeight() * 23.9f * roleInfo.getHeight() / 10000);
        } else {
            thirdValue = (int) (roleInfo.getHeight() * 25 * roleInfo.getHeight() / 10000);
        }

        // secondIndex and thirdIndex are found the same way as first and also fall back to 0 when
        // no entry is large enough.
        int secondIndex = 0;
        for (int i = 0; i < Config.weightValue.size(); i++) {
            if (Config.weightValue.get(i) >= secondValue) {
                secondIndex = i;
                break;
            }
        }
        int thirdIndex = 0;
        for (int i = 0; i < Config.weightValue.size(); i++) {
            if (Config.weightValue.get(i) >= thirdValue) {
                thirdIndex = i;
                break;
            }
        }

        LogUtil.i(TAG, "++++curIndex+++" + first);
        // Chart range at BMI 40 and BMI 10; for 170 cm, max is 115.6, truncated to 115, and min is
        // 28.9, truncated to 28.
        int maxValue = (int) (roleInfo.getHeight() * 40 * roleInfo.getHeight() / 10000);
        int minValue = (int) (roleInfo.getHeight() * 10 * roleInfo.getHeight() / 10000);
        weightTrendView.setValue(Config.value1, Config.xValue1, Config.yValue1, first, minValue, maxValue, secondIndex, thirdIndex);
        float num = 0;
        float den = 0;
        // num sums the Config.value1 counts for the xValue1 keys from index first to the end, and
        // den sums the counts for all keys, so p is the share of the total at or above value's
        // bucket.
        for (int i = first; i < Config.xValue1.size(); i++) {
            num += Config.value1.get(Config.xValue1.get(i));
        }
        for (String key : Config.xValue1) {
            den += Config.value1.get(key);
        }
        LogUtil.i(TAG, "++++分子+++" + num + "+++分母++" + den);

        float p = num / den * 100;
        // Truncates p, so 45.67 becomes "45", and shows 99 when the result is exactly 100. If den
        // is 0, p is NaN and the int cast gives 0.
        String pp = ((int) p) + "";
        // Inserts the number wrapped in font and big tags into the localized sentence;
        // Html.fromHtml turns these into styled spans for the TextView.
        String percentage = String.format(getString(R.string.height_proportion_tip),
                "<font color='#4B8CDC' ><big>" + (pp.equals("100") ? 99 : pp) + "%</big></font>");
        Spanned d = Html.fromHtml(percentage);
        percentageTv.setText(d);
    }

    private void initView() {
        back = findViewById(R.id.back_ib);
        titleName = findViewById(R.id.title_tv);
        other = findViewById(R.id.other_ib);
        weightTrendView = findViewById(R.id.weight_trend_wtv);
        currentValue = findViewById(R.id.current_value_tv);
        currentTip = findViewById(R.id.current_tip_tv);
        distanceLastValue = findViewById(R.id.distance_last_value_tv);
        distanceLastTip = findViewById(R.id.distance_last_tip_tv);
        distancetargetValue = findViewById(R.id.distance_target_value_tv);
        distancetargetTip = findViewById(R.id.distance_target_tip_tv);
        weightSampleLl = findViewById(R.id.weight_sample_com_ll);
        percentageTv = findViewById(R.id.weight_proportion_tv);
        curWeightTv = findViewById(R.id.cur_weight_tv);
        weightBiTipTv = findViewById(R.id.weight_bi_tip_tv);
        bodyroundTrendView = findViewById(R.id.trendView);
        compareLl = findViewById(R.id.compare_ll);

        titleLl = findViewById(R.id.title_ll);
        otherTv = findViewById(R.id.editer_tv);
        otherTv.setVisibility(View.GONE);
        scrollView = findViewById(R.id.root_sv);
        other.setVisibility(View.VISIBLE);
        back.setVisibility(View.VISIBLE);
        // The top padding equals the status bar height, so the title row sits below the status
        // bar.
        titleLl.setPadding(0, ScreenUtils.getStatusBarHeight(this), 0, 6);
        FontUtils.setTextTypeFace(this, titleName, currentTip, distanceLastTip, distancetargetTip, weightBiTipTv);
        FontUtils.setNumTypeFace(this, currentValue, distanceLastValue, distancetargetValue, percentageTv, curWeightTv);
        back.setOnClickListener(this);
        other.setOnClickListener(this);
        // Reads the opening record and the metric index from the intent; both must be set before
        // initData and the item builders run.
        roleDataInfo = (RoleDataInfo) getIntent().getSerializableExtra("roledata");
        position = getIntent().getIntExtra("position", 0);
        LogUtil.i(TAG, "+position++" + position);
        parentPosition = getIntent().getIntExtra("parent_position", 0);
        back.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.head_back));
        other.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.share_icon));
        dataEngine = DataEngine.getInstance(this);
        // The role comes from DataEngine's current role, not from the intent, so the title
        // nickname and the comparisons use that role.
        roleInfo = dataEngine.getCurRole();
        // Localized weight unit name, used in the unit labels and the comparison tips.
        unit = getString(StandardUtil.getInstance(this).getWeightExchangeUnit());
        // The comparison row is shown only for weight.
        if (position == 0) {
            compareLl.setVisibility(View.VISIBLE);
        } else {
            compareLl.setVisibility(View.GONE);
        }
    }

    // 切换页面代码
    private void tidyTypeData() {
        // The order of this list defines the position mapping; it must match the branch order in
        // initData and getData.
        mFragments.add(detailWeightFragment);
        mFragments.add(detailBmiFragment);
        mFragments.add(detailAxungeFragment);
        mFragments.add(detailMuscleFragment);
        mFragments.add(detailVisceraFragment);
        mFragments.add(detailBoneFragment);
        mFragments.add(detailWaterFragment);
        mFragments.add(detailMetabolismFragment);
        mFragments.add(detailCorpulentFragment);
        mFragments.add(detailProteinFragment);

        // Item infos are built in the same order; each getter reads the current roleDataInfo, so
        // the list reflects the record selected most recently.
        mDataItemInfos.add(getWeightItemInfo());
        mDataItemInfos.add(getBmiItemInfo());
        mDataItemInfos.add(getAxungeItemInfo());
        mDataItemInfos.add(getMuscleItemInfo());
        mDataItemInfos.add(getVisceraItemInfo());
        mDataItemInfos.add(getBoneItemInfo());
        mDataItemInfos.add(getWaterItemInfo());
        mDataItemInfos.add(getMetabolismItemInfo());
        mDataItemInfos.add(getCorpulentItemInfo());
        mDataItemInfos.add(getProteinItemInfo());


    }

    //体重
    public DetailDataItemInfo getWeightItemInfo() {
        // Weight item: the value is converted to the current unit, while the display value also
        // takes the record's scale weight and scale property.
        DetailDataItemInfo detailDataItemInfo = new DetailDataItemInfo();
        detailDataItemInfo.setImageId(R.mipmap.detail_weight);
        detailDataItemInfo.setBgId(R.mipmap.detail_weigh_bg);
        detailDataItemInfo.setValue(dataEngine.getWeightExchangeValue(roleDataInfo.getWeight()));
        detailDataItemInfo.setDisplayValue(dataEngine.getWeightExchangeValue(roleDataInfo.getWeight(), roleDataInfo.getScaleWeight(), roleDataInfo.getScaleProperty()));
        detailDataItemInfo.setUnit(String.format(getString(R.string.detailWeightUnit), getString(dataEngine.getWeightExchangeUnit())));
        return detailDataItemInfo;
    }

    //bmi
    public DetailDataItemInfo getBmiItemInfo() {
        DetailDataItemInfo detailDataItemInfo = new DetailDataItemInfo();
        detailDataItemInfo.setImageId(R.mipmap.detail_bmi);
        detailDataItemInfo.setBgId(R.mipmap.detail_bmi_bg);
        // BMI, axunge, viscera, muscle, water and metabolism copy the stored value without unit
        // conversion, unlike weight and bone.
        detailDataItemInfo.setValue(roleDataInfo.getBmi());
        detailDataItemInfo.setUnit(getString(R.string.detailBMIUnit));
        return detailDataItemInfo;
    }

    //体脂率
    public DetailDataItemInfo getAxungeItemInfo() {
        DetailDataItemInfo detailDataItemInfo = new DetailDataItemInfo();
        detailDataItemInfo.setImageId(R.mipmap.detail_axunge);
        detailDataItemInfo.setBgId(R.mipmap.detail_axunge_bg);
        detailDataItemInfo.setValue(roleDataInfo.getAxunge());
        detailDataItemInfo.setUnit(getString(R.string.detailAxungeUnit));
        return detailDataItemInfo;
    }

    //内脏
    public DetailDataItemInfo getVisceraItemInfo() {
        DetailDataItemInfo detailDataItemInfo = new DetailDataItemInfo();
        detailDataItemInfo.setImageId(R.mipmap.detail_viscera);
        detailDataItemInfo.setBgId(R.mipmap.detail_viscera_bg);
        detailDataItemInfo.setValue(roleDataInfo.getViscera());
        detailDataItemInfo.setUnit(getString(R.string.detailVisceraUnit));
        return detailDataItemInfo;
    }

    //肌肉
    public DetailDataItemInfo getMuscleItemInfo() {
        DetailDataItemInfo detailDataItemInfo = new DetailDataItemInfo();
        detailDataItemInfo.setImageId(R.mipmap.detail_muscle);
        detailDataItemInfo.setBgId(R.mipmap.detail_muscle_bg);
        detailDataItemInfo.setValue(roleDataInfo.getMuscle());
        detailDataItemInfo.setUnit(getString(R.string.detailMuscleUnit));
        return detailDataItemInfo;
    }

    //骨量
    public DetailDataItemInfo getBoneItemInfo() {
        DetailDataItemInfo detailDataItemInfo = new DetailDataItemInfo();
        detailDataItemInfo.setImageId(R.mipmap.detail_bone);
        detailDataItemInfo.setBgId(R.mipmap.detail_bone_bg);
        // Bone is converted like weight, but the display value passes "" and 1 where weight passes
        // the record's scale weight and scale property.
        detailDataItemInfo.setValue(dataEngine.getWeightExchangeValue(roleDataInfo.getBone()));
        detailDataItemInfo.setDisplayValue(dataEngine.getWeightExchangeValue(roleDataInfo.getBone(), "", (byte) 1));
        detailDataItemInfo.setUnit(String.format(getString(R.string.detailBoneUnit), getString(dataEngine.getWeightExchangeUnit())));
        return detailDataItemInfo;
    }

    //水分
    public DetailDataItemInfo getWaterItemInfo() {
        DetailDataItemInfo detailDataItemInfo = new DetailDataItemInfo();
        detailDataItemInfo.setImageId(R.mipmap.detail_water);
        detailDataItemInfo.setBgId(R.mipmap.detail_water_bg);
        detailDataItemInfo.setValue(roleDataInfo.getWater());
        detailDataItemInfo.setUnit(getString(R.string.detailWaterUnit));
        return detailDataItemInfo;
    }

    //基础代谢
    public DetailDataItemInfo getMetabolismItemInfo() {
        DetailDataItemInfo detailDataItemInfo = new DetailDataItemInfo();
        detailDataItemInfo.setImageId(R.mipmap.detail_metabolism);
        detailDataItemInfo.setBgId(R.mipmap.detail_metabolism_bg);
        detailDataItemInfo.setValue(roleDataInfo.getMetabolism());
        detailDataItemInfo.setUnit(getString(R.string.detailMetabolismUnit));
        return detailDataItemInfo;
    }

    //肥胖度
    public DetailDataItemInfo getCorpulentItemInfo() {
        DetailDataItemInfo detailDataItemInfo = new DetailDataItemInfo();
        detailDataItemInfo.setImageId(R.mipmap.detail_corpulent);
        detailDataItemInfo.setBgId(R.mipmap.detail_weigh_bg);

        // Corpulence comes from RoleDataParser.getOd, which is given both the record and the role.
        float value = RoleDataParser.getOd(roleDataInfo, roleInfo);

        detailDataItemInfo.setValue(value);
        detailDataItemInfo.setUnit(getString(R.string.reportCorpulent));
        return detailDataItemInfo;
    }

    /**
     * 根据身高、体重、性别和年龄计算出肥胖度
     */
    public DetailDataItemInfo getAxungeCorpulentItemInfo() {
        // Height, sex and age come from RoleDataParser using both the role and the record.
        int calHeight = RoleDataParser.getCalHeight(roleInfo, roleDataInfo);
        String calSex = RoleDataParser.getCalSex(roleInfo, roleDataInfo);
        int calAge = RoleDataParser.getCalAge(roleInfo, roleDataInfo);
        // The sex code is 0 when calSex is "女" (female) and 1 for any other string.
        byte sex = (byte) (calSex.equals("女") ? 0 : 1);

        // CsAlgoBuilder.calOD gets the record, the derived height, the record's weight, the sex
        // code and the age; DecimalFormatUtils.getOneFloat then formats the result.
        float value = DecimalFormatUtils.getOneFloat(CsAlgoBuilder.calOD(roleDataInfo, calHeight, roleDataInfo.getWeight(), sex, calAge));

        DetailDataItemInfo detailDataItemInfo = new DetailDataItemInfo();
        detailDataItemInfo.setImageId(R.mipmap.detail_corpulent);
        detailDataItemInfo.setBgId(R.mipmap.detail_weigh_bg);
        detailDataItemInfo.setValue(value);
        detailDataItemInfo.setUnit(getString(R.string.reportCorpulent));
        return detailDataItemInfo;
    }

    //蛋白质
    public DetailDataItemInfo getProteinItemInfo() {
        DetailDataItemInfo detailDataItemInfo = new DetailDataItemInfo();
        detailDataItemInfo.setImageId(R.mipmap.detail_protein);
        detailDataItemInfo.setBgId(R.mipmap.detail_axunge_bg);

        // Protein comes from RoleDataParser.getProtein, which is given the record and the role.
        float protein = RoleDataParser.getProtein(roleDataInfo, roleInfo);

        detailDataItemInfo.setValue(protein);
        detailDataItemInfo.setUnit(getString(R.string.reportProtein));
        return detailDataItemInfo;
    }

    /**
     * 根据体重、性别、体脂率和水分计算出蛋白质
     */
    public DetailDataItemInfo getAxungeProteinItemInfo() {
        String calSex = RoleDataParser.getCalSex(roleInfo, roleDataInfo);
        byte sex = (byte) (calSex.equals("女") ? 0 : 1);

        // CsAlgoBuilder.calPM gets the record's weight, axunge and water plus the sex code;
        // DecimalFormatUtils.getOneFloat then formats the result.
        float value = DecimalFormatUtils.getOneFloat(CsAlgoBuilder.calPM(roleDataInfo.getWeight(), sex, roleDataInfo.getAxunge(), roleDataInfo.getWater()));
        DetailDataItemInfo detailDataItemInfo = new DetailDataItemInfo();
        detailDataItemInfo.setImageId(R.mipmap.detail_protein);
        detailDataItemInfo.setBgId(R.mipmap.detail_axunge_bg);

        detailDataItemInfo.setValue(value);
        detailDataItemInfo.setUnit(getString(R.string.reportProtein));
        return detailDataItemInfo;
    }

    /**
     * Returns the record currently selected, which changes each time getData runs.
     */
    public RoleDataInfo getRoleDataInfo() {
        return roleDataInfo;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    // 切换页面代码
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mFragments is null if toChangeData never ran. Only the latest list is visited, because
        // each toChangeData call replaces the list with new instances.
        if (mFragments != null) {
            for (int i = 0; i < mFragments.size(); i++) {
                Fragment f = mFragments.get(i);
                if (f != null) {
                    f.onDestroyView();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen; the other button hands the scroll view to HttpsBusiness.onShare.
        if (v == back) {
            finish();
        } else if (v == other) {
            HttpsBusiness httpsBusiness = new HttpsBusiness(this);
            httpsBusiness.onShare(this, scrollView);
        }
    }


    @Override
    public void getData(int pos) {
        // pos must be a valid index into both datas and roleDataInfoList.
        LogUtil.i(TAG, "+++当前x值+++" + pos);
        //底部的数据计算
        if (position == 0) {
            currentTip.setText(getString(R.string.detailWeight));
            // Weight text goes through changeUnit, and the percentage chart is redrawn for the raw
            // weight of the selected record.
            currentValue.setText(changeUnit(datas.get(pos)) + "");
            changePercentage(datas.get(pos).getWeight());
        } else if (position == 1) {
            currentTip.setText(getString(R.string.detailBmi));
            currentValue.setText(datas.get(pos).getBmi() + "");
        } else if (position == 2) {
            currentTip.setText(getString(R.string.detailAxunge));
            currentValue.setText(DecimalFormatUtils.getOneFloat(datas.get(pos).getAxunge()) + "");
        } else if (position == 3) {
            currentTip.setText(getString(R.string.detailMuscle));
            currentValue.setText(DecimalFormatUtils.getOneFloat(datas.get(pos).getMuscle()) + "");
        } else if (position == 4) {
            currentTip.setText(getString(R.string.detailViscera));
            currentValue.setText(datas.get(pos).getViscera() + "");
        } else if (position == 5) {
            currentTip.setText(getString(R.string.detailBone));
            // Bone text is converted with "" and 1, the same arguments getBoneItemInfo uses for
            // its display value.
            String boneWeight = StandardUtil.getInstance(this).getWeightExchangeValue(datas.get(pos).getBone(), "", (byte) 1);
            currentValue.setText(boneWeight);
        } else if (position == 6) {
            currentTip.setText(getString(R.string.detailWater));
            currentValue.setText(DecimalFormatUtils.getOneFloat(datas.get(pos).getWater()) + "");
        } else if (position == 7) {
            currentTip.setText(getString(R.string.detailMetabolism));
            currentValue.setText(datas.get(pos).getMetabolism() + "");
        } else if (position == 8) {
            currentTip.setText(getString(R.string.detailCorpulent));
            currentValue.setText(DecimalFormatUtils.getOneFloat(datas.get(pos).getCorpulent()) + "");
        } else if (position == 9) {
            currentTip.setText(getString(R.string.detailProtein));
            currentValue.setText(datas.get(pos).getProtein() + "");
        }

        // The title follows the selected record's time, in the same format initData uses.
        String temp = TimeUtil.dateFormatChange(datas.get(pos).getWeight_time(), "yyyy-MM-dd HH:mm:ss", "MM-dd-yyyy HH:mm");
        titleName.setText(roleInfo.getNickname() + " " + temp);
        distanceLastTip.setText(String.format(getString(R.string.dynamicCompareLastWeek), unit));
        distancetargetTip.setText(String.format(getString(R.string.dynamicCompareGoal), unit));
        // Both differences come from DataEngine for the selected record and the current role id.
        distancetargetValue.setText(DataEngine.getInstance(this).getGoalCompare(datas.get(pos), roleInfo.getId()));
        distanceLastValue.setText(DataEngine.getInstance(this).getLastWeekCompare(datas.get(pos), roleInfo.getId()));
        // roleDataInfo must switch before the toChangeData call that follows, because the item
        // getters and the new fragment read it.
        roleDataInfo = roleDataInfoList.get(pos);

        // 切换页面代码
        toChangeData();

    }

    //获取体重
    private String changeUnit(DataBean dataBean) {
        // Formats the record's weight in the current unit, taking the record's scale weight and
        // scale property into account.
        return StandardUtil.getInstance(this).getWeightExchangeValue(dataBean.getWeight(), dataBean.getScaleweight(), dataBean.getScaleproperty());
    }


}
