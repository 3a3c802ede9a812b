/*
 * Shows the current role's weight history from the local database and lets the user add a weight
 * by hand, switch roles and share. After onCreateView builds the views, initValue registers the
 * broadcast receiver, creates two HttpsBusiness instances and fills the list, loading the
 * account's data first when it has not been loaded yet. On each resume, changePadding loads the
 * weight distribution for the role's height, from a SharedPreferences cache or from the network
 * through onSuccess. initWeightData then turns it into chart series stored in static Config
 * fields. Adding a weight takes two steps: an add dialog fills state, mWeight, mValue and
 * mScaleProperty, and the role dialog that follows passes them to onAddWeight.
 */
package com.solbevio.btcontrol.newversion.view.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solbevio.btcontrol.activity.report.WeightMatchingActivity;
import com.solbevio.btcontrol.adapter.HistoryDataAdpter;
import com.solbevio.btcontrol.helper.HeadParm;
import com.solbevio.btcontrol.helper.HttpsBusiness;
import com.solbevio.btcontrol.newversion.config.Config;
import com.solbevio.btcontrol.newversion.intface.LoadDataCallback;
import com.solbevio.btcontrol.newversion.utils.Account;
import com.solbevio.btcontrol.newversion.utils.AngleUtils;
import com.solbevio.btcontrol.newversion.utils.DataProcessor;
import com.solbevio.btcontrol.newversion.utils.SharedPreferencesUnit;
import com.solbevio.btcontrol.newversion.view.activity.RepetActivity;
import com.solbevio.btcontrol.newversion.view.bean.WeightDistribution;
import com.solbevio.btcontrol.newversion.view.widget.UniversalItemDecoration;
import com.solbevio.btlib.util.WeightUnitUtil;
import com.solbevio.code.business.NewGoogleFit;
import com.solbevio.code.db.RoleDataDBUtil;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.listener.ApiImplListener;
import com.solbevio.code.listener.OnGridItemClicklisenter;
import com.solbevio.code.util.LogUtil;
import com.solbevio.code.util.PrefsUtil;
import com.solbevio.code.util.ScreenUtils;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.code.util.TimeUtil;
import com.solbevio.mode.RoleDataInfo;
import com.solbevio.mode.RoleInfo;
import com.solbevio.view.complexlistview.LRecyclerView;
import com.solbevio.view.dialog.RoleGridDialog;
import com.solbevio.view.dialog.STWeightSelectDialog;
import com.solbevio.view.dialog.WeightAddDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalletec.btcontrol.main.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the ApiImplListener of downLoadData, so its onSuccess and onFailure receive the
 * height-distribution result; uploads report to upDateApi instead.
 */
public class NewDynamicFragment extends BaseFragment implements View.OnClickListener, ApiImplListener {
    public final static String FLAG_SCALEPROPERTY = "ScaleProperty";
    public static final String FLAG_SCALEWEIGHT = "ScaleWeight";

    private static final String TAG = "NewDynamicFragment";
    public static final String FLAG_WEIGHT = "DynamicFragment";
    /**
     * Request code for WeightMatchingActivity, started from DynamicStateSet.onMatchClick;
     * onActivityResult reloads the list when it returns RESULT_OK.
     */
    public static final int FLAG_MATCH = 1002;

    private View mParentView;
    private ImageView history, headImg, share;
    private TextView name;
    private FrameLayout titlefl;
    private FrameLayout root_new_dy_fl;
    private LRecyclerView lRecyclerView;
    private HistoryDataAdpter historyDataAdpter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * downLoadData reports to this fragment and upLoadData to upDateApi, so distribution replies
     * and upload replies reach different callbacks.
     */
    private HttpsBusiness downLoadData, upLoadData;
    private boolean isLoading = false;

    /**
     * Record count passed to every history query, in dataSet and in onAddWeight.
     */
    private int count = 10;

    private DataEngine mDataEngine;
    private DynamicStateSet dynamicStateSet;
    private RoleInfo mRoleInfo;

    /**
     * Set to true by either add dialog's confirm button and reset to false only by a head-image
     * click, the other path that opens the role dialog.
     */
    private boolean state = false; //true 时角色选择用于添加体重

    /**
     * 选择秤重界面
     */
    private STWeightSelectDialog mStWeightSelectDialog;
    /**
     * 正常体重dialog
     */
    private WeightAddDialog mWeightAddDialog;


    /**
     * mValue, mWeight and mScaleProperty hold the add dialog's entry until a role is picked;
     * roleSelectlisenter then passes them to onAddWeight.
     */
    private String mValue;
    private float mWeight;
    private byte mScaleProperty;
    private NewGoogleFit newGoogleFit;


    /**
     * Sum of vertical scroll deltas since the last reset in changePadding or a head click;
     * onScrolled compares it with 100 to pick the title background.
     */
    private int sumdy = 0;
    private RoleGridDialog mRoleGridDialog;
    private ArrayList<WeightDistribution> weightDistributions;

    /**
     * These chart series are cleared and refilled by initWeightData on every call, then published
     * by reference to Config.
     */
    private List<String> xValue1 = new ArrayList<>();
    private List<Integer> yValue1 = new ArrayList<>();
    private Map<String, Integer> value1 = new HashMap<>();
    private List<Float> weightValue = new ArrayList<>();
    private List<Float> counts = new ArrayList<>();
    private float maxCount;
    private float minCount;
    private ArrayList<WeightDistribution> finishWeightDatas;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before initValue, because adapterinit and the name label use the views
        // that initView looks up.
        mParentView = inflater.inflate(R.layout.new_fragment_dynamic, container, false);
        initView();
        initValue();
        return mParentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in initValue, so the receiver stops getting broadcasts
        // after the fragment is destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLocalReceiver);
    }

    private void initView() {
        lRecyclerView = mParentView.findViewById(R.id.histoy_data_list);
        history = mParentView.findViewById(R.id.item_dynamic_title_history);
        headImg = mParentView.findViewById(R.id.item_dynamic_title_head);
        name = mParentView.findViewById(R.id.item_dynamic_title_name);
        share = mParentView.findViewById(R.id.share_iv);
        titlefl = mParentView.findViewById(R.id.item_dynamic_title_ll);
        // The title starts transparent; onScrolled and changePadding switch it between transparent
        // and opaque later.
        titlefl.setBackgroundColor(getResources().getColor(R.color.transparent));
        root_new_dy_fl = mParentView.findViewById(R.id.root_new_dy_fl);
        //实现沉浸式状态栏
        titlefl.setPadding(0, ScreenUtils.getStatusBarHeight(getActivity()), 0, 6);
        history.setOnClickListener(this);
        headImg.setOnClickListener(this);
        share.setOnClickListener(this);
        // Created once per view; updateRoleData, the receiver and onActivityResult all use this
        // instance.
        newGoogleFit = new NewGoogleFit(getActivity());
    }


    /**
     * Returns true once the visible extent plus the scroll offset reaches the total range, for
     * example extent 800 plus offset 1200 against range 2000. A null view gives false.
     */
    public static boolean isSlideToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) return false;
        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange())
            return true;
        return false;
    }


    private void initValue() {

        // One receiver handles delete, add and data-finished broadcasts, which are dispatched in
        // onReceive, also while another tab shows. A new view drops the earlier registration
        // before registering, and onDestroy unregisters it.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLocalReceiver);
        // The anonymous IntentFilter subclass starts with "ACTION_DELETE" and adds the other two
        // actions in its initializer block.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLocalReceiver, new IntentFilter("ACTION_DELETE") {{
            addAction("ACTION_ADD");
            addAction("ACTION_DATA_FINSH");
        }});
        downLoadData = new HttpsBusiness(instance);
        upLoadData = new HttpsBusiness(instance);


        mDataEngine = DataEngine.getInstance(instance);
        //数据设置

        mRoleInfo = mDataEngine.getCurRole();

        // Only downLoadData gets this fragment as its listener here; upLoadData's listener is set
        // in updateRoleData.
        downLoadData.setApiImplListener(this);

        name.setText(mDataEngine.getCurRole().getNickname());

        // The adapter must exist before either load path below, because both call
        // historyDataAdpter.
        adapterinit();
        //未登录不加载数据
        if (mDataEngine.isAccountLogined()) {
            //未加载数据
            if (!Account.getInstance(getActivity()).isCurrentAccountDataLoaded()) {
                // Loads the account's data asynchronously. On success the list is cleared and
                // refilled from the current time; on failure only a message is shown and the list
                // stays empty.
                new DataProcessor.InitLoadData(getActivity()).loadData(new LoadDataCallback() {

                    @Override
                    public void onSuccess(Object object) {
                        historyDataAdpter.clearData();
                        dataSet(mRoleInfo, false);
                    }

                    @Override
                    public void onFailure(String msg, int code) {
                        print(getString(R.string.homeInitDataError));
                    }
                });

            } else {
                // Clearing first makes dataSet use the current time as its anchor instead of the
                // last shown record's time.
                historyDataAdpter.clearData();
                dataSet(mRoleInfo, false);
            }

        }
    }

    /**
     * Builds the adapter and passes it the DynamicStateSet handler together with the name and head
     * views, then wires paging, spacing and the scroll-driven title color.
     */
    private void adapterinit() {
        dynamicStateSet = new DynamicStateSet();
        historyDataAdpter = new HistoryDataAdpter(instance, lRecyclerView, dynamicStateSet, name, headImg);
        linearLayoutManager = new LinearLayoutManager(instance, LinearLayoutManager.VERTICAL, false);
        lRecyclerView.setLayoutManager(linearLayoutManager);
        lRecyclerView.setAdapter(historyDataAdpter);
        // Every row except the first gets a bottom gap of 10 in #F0F0F0; row 0 gets an empty
        // decoration.
        lRecyclerView.addItemDecoration(new UniversalItemDecoration() {
            @Override
            public Decoration getItemOffsets(int itemPosition) {
                ColorDecoration decoration = new ColorDecoration();
                if (itemPosition != 0) {
                    decoration.bottom = 10;
                    decoration.decorationColor = Color.parseColor("#F0F0F0");
                }

                return decoration;
            }
        });

        lRecyclerView.addOnLReclerLoad(onLReclerLoad);

        lRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);


            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // dy is negative when scrolling up, so sumdy falls again. Example: +60 then +50
                // gives 110, which is over 100, so the title turns opaque unless the adapter
                // reports top position 0.
                sumdy = sumdy + dy;
                if (sumdy > 100) {
                    if (historyDataAdpter.getTopPosition() == 0) {
                        titlefl.setBackgroundColor(getResources().getColor(R.color.transparent));
                    } else {
                        titlefl.setBackgroundColor(getResources().getColor(R.color.activityBackground));
                    }
                } else {
                    titlefl.setBackgroundColor(getResources().getColor(R.color.transparent));
                }
            }
        });

    }

    /**
     * Paging callback: shows LOADING, then dataSet queries from the last shown record's time and
     * sets LOAD_COMPLETE again before returning.
     */
    LRecyclerView.OnLReclerLoad onLReclerLoad = new LRecyclerView.OnLReclerLoad() {

        @Override
        public void onLoadMore() {
            lRecyclerView.setLoadState(LRecyclerView.LOADING);
            dataSet(mDataEngine.getCurRole(), false);
        }
    };

    /**
     * 初始化数据集
     */
    private void dataSet(RoleInfo roleInfo, boolean isUpdate) {
        // The query anchor is the current time when the adapter is empty, otherwise the
        // weight_time of the last shown record. Callers that want a fresh first page must call
        // clearData first; without it the query would continue after the old last item.
        List<RoleDataInfo> list;
        List<RoleDataInfo> mList = historyDataAdpter.getData();
        String time = TimeUtil.getCurDateAndTime();
        if (mList != null && !mList.isEmpty()) {
            time = mList.get(mList.size() - 1).getWeight_time();
        }
        list = RoleDataDBUtil.getInstance(instance).findCountDataWithTime(roleInfo.getId(), time, count);

        // isUpdate goes straight to the adapter; only the ACTION_DATA_FINSH broadcast passes true
        // here.
        historyDataAdpter.setData(list, isUpdate);
        lRecyclerView.setLoadState(LRecyclerView.LOAD_COMPLETE);

    }


    @Override
    public void onResume() {
        super.onResume();
        changePadding();
    }


    /**
     * Runs on every resume: it scrolls to the top and resets sumdy so the title goes back to
     * transparent, then loads the distribution for mRoleInfo.
     */
    private void changePadding() {
        lRecyclerView.scrollToPosition(0);
        sumdy = 0;
        titlefl.setBackgroundColor(getResources().getColor(R.color.transparent));


        // The cache key is the role id as a string and the value is the JSON that onSuccess
        // stored. An empty value leads to a network request whose result arrives in onSuccess.
        String weightDistribution = SharedPreferencesUnit.getInstance(instance).get("" + mRoleInfo.getId());
        if (!TextUtils.isEmpty(weightDistribution)) {
            weightDistributions = new Gson().fromJson(weightDistribution, new TypeToken<List<WeightDistribution>>() {
            }.getType());
            initWeightData();
        } else {
            downLoadData.getHeightDistribution(mRoleInfo.getHeight());
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Each close method dismisses its dialog and nulls the field, so no dialog stays open or
        // referenced across a pause.
        closeRoleDialog();
        closeWeightAddDialog();
        closeSTWeightAddDialog();
    }


    private void showRoleDialog() {
        // Closing any earlier instance first keeps at most one role dialog in mRoleGridDialog.
        closeRoleDialog();
        // The dialog is 90% of the screen width, and WRAP_CONTENT lets the height wrap its content.
        mRoleGridDialog = new RoleGridDialog(instance, mDataEngine.findRoleALL(), (int) (ScreenUtils.getScreenWidth(getContext()) * 0.9f), ViewGroup.LayoutParams.WRAP_CONTENT);
        mRoleGridDialog.setOnGridItemClicklisenter(roleSelectlisenter);
        mRoleGridDialog.showDialog();
    }

    /**
     * When no dialog exists, only the field is set to null.
     */
    private void closeRoleDialog() {
        if (mRoleGridDialog != null) {
            mRoleGridDialog.dismiss();
        }
        mRoleGridDialog = null;
    }

    /**
     * A failed distribution request is ignored; weightDistributions and the Config fields keep
     * their earlier values.
     */
    @Override
    public void onFailure(String msg, int code) {

    }

    /**
     * Runs after a manual add. Besides the optional Google Fit send, it re-parses the engine's
     * local data for the record's day and uploads the record to the server.
     */
    private void updateRoleData(RoleDataInfo roleDataInfo) {
        // Google Fit receives data only for the main role, with a logged-in account and Fit
        // enabled. The record's own role counts, not the one shown.
        if (roleDataInfo.getRole_id() == DataEngine.getInstance(instance).getMainRole().getId() && DataEngine.getInstance(instance).isAccountLogined() && newGoogleFit.isGoogleFitEnable()) {
            LogUtil.i(TAG, "++" + TAG + "上传到服务器+");
            newGoogleFit.buildFitnessBody(roleDataInfo);
        }

        ArrayList<String> list = new ArrayList<>();
        // The record time is converted from "yyyy-MM-dd HH:mm:ss" to "yyyy-MM-dd", so only that
        // day is passed to parseLocalRoleData.
        list.add(TimeUtil.dateFormatChange(roleDataInfo.getWeight_time(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
        DataEngine.getInstance(instance).parseLocalRoleData(roleDataInfo.getRole_id(), list);

        ArrayList<RoleDataInfo> infos = new ArrayList<>();
        infos.add(roleDataInfo);
        // The listener is set before each upload so the reply reaches upDateApi rather than
        // onSuccess.
        upLoadData.setApiImplListener(upDateApi);
        upLoadData.updateRoleData(infos);
    }


    /**
     * Handles the upload reply. It round-trips the reply through Gson into a RoleDataInfo array
     * and uses only the first element: its role id and weight time find the local record, which
     * gets the server id and is saved again by time. A null reply, an empty array or no local
     * match changes nothing.
     */
    ApiImplListener upDateApi = new ApiImplListener() {
        @Override
        public void onSuccess(Object msg, Type type) {
            if (msg == null) return;
            Gson gson = new Gson();
            RoleDataInfo[] getInfos = gson.fromJson(gson.toJson(msg), RoleDataInfo[].class);

            if (getInfos.length > 0) {
                RoleDataInfo roleDataInfo = RoleDataDBUtil.getInstance(instance).findRoleDataByRoleIdAndTime(getInfos[0].getRole_id(), getInfos[0].getWeight_time());
                if (roleDataInfo != null) {
                    roleDataInfo.setId(getInfos[0].getId());
                    roleDataInfo.setRole_id(getInfos[0].getRole_id());
                    RoleDataDBUtil.getInstance(instance).modifyRoleDataByTime(roleDataInfo);
                }
            }
        }

        @Override
        public void onFailure(String msg, int code) {

        }
    };

    /**
     * 添加个人体重数据
     *
     * @param weight
     */
    private void onAddWeight(float weight, String value, byte property, RoleInfo roleInfo) {
        // The engine stores the new weight for the picked role; that role then becomes the current
        // one in both the engine and mRoleInfo, before roleSelectlisenter requests its
        // distribution.
        RoleDataInfo roleDataInfo = DataEngine.getInstance(instance).onAddWeight(weight, value, property, roleInfo);
        DataEngine.getInstance(getContext()).setRole(roleInfo);
        mRoleInfo = roleInfo;
        historyDataAdpter.clearData();
        String time = TimeUtil.getCurDateAndTime();
        // Reloads the first page from the current time with findCountDataWithTime1 and isUpdate
        // true, instead of the dataSet path.
        List<RoleDataInfo> list = RoleDataDBUtil.getInstance(instance).findCountDataWithTime1(roleInfo.getId(), time, count);
        historyDataAdpter.setData(list, true);
        lRecyclerView.setLoadState(LRecyclerView.LOAD_COMPLETE);
        updateRoleData(roleDataInfo);
    }

    /**
     * 添加秤重对话框
     */
    private void showWeightAddDialog() {
        // 判断是否是使用斯通体重单位
        if (PrefsUtil.getInstance(instance).getIntWeightUnit() == StandardUtil.UNIT_ST) {
            // Stone mode: the stone picker replaces any earlier instance and is anchored at the
            // bottom of the list.
            closeSTWeightAddDialog();
            mStWeightSelectDialog = new STWeightSelectDialog(instance, "", STWeightSelectDialog.MODE_DYNAMIC_ADD_WEIGHT, DataEngine.getInstance(instance).getCurRole());
            mStWeightSelectDialog.showAtLocation(lRecyclerView, Gravity.BOTTOM, 0, 0);
            mStWeightSelectDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds "stone:pounds", with pounds as a float. For example, stone 10 and
                    // pounds 3 give "10:3.0". ST2KG turns that into kilograms for mWeight, and the
                    // string itself is kept in mValue.
                    String stValue = mStWeightSelectDialog.getStValue() + ":" + (float) mStWeightSelectDialog.getLbValue();
                    float value = WeightUnitUtil.ST2KG(stValue);//KG
                    state = true;
                    mWeight = value;
                    mValue = stValue;
                    // Entries from the stone picker always carry the fixed property value 25; the
                    // normal dialog supplies its own.
                    mScaleProperty = 25;
                    showRoleDialog();
                }
            });
        } else {
            // Non-stone units: the dialog provides the weight, its display value and its property
            // directly.
            closeWeightAddDialog();
            mWeightAddDialog = new WeightAddDialog(instance, (int) (ScreenUtils.getScreenWidth(instance) * 0.9f), ViewGroup.LayoutParams.WRAP_CONTENT);
            mWeightAddDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    state = true;
                    mWeight = mWeightAddDialog.getValue();
                    mValue = mWeightAddDialog.getScaleValue();
                    mScaleProperty = mWeightAddDialog.getScaleProperty();
                    showRoleDialog();
                }
            });
            mWeightAddDialog.showDialog();
        }
    }

    private void closeSTWeightAddDialog() {
        // onPause calls both close methods, so both dialogs are closed on pause.
        if (mStWeightSelectDialog != null) {
            mStWeightSelectDialog.dismiss();
        }
        mStWeightSelectDialog = null;
    }

    /**
     * Same pattern as closeSTWeightAddDialog: dismiss if present, then clear the field.
     */
    private void closeWeightAddDialog() {
        if (mWeightAddDialog != null) {
            mWeightAddDialog.dismiss();
        }
        mWeightAddDialog = null;
    }


    @Override
    public void onClick(View v) {

        // A head click clears state, so the role picked next only switches the displayed role;
        // resetting sumdy and scrolling to the top restore the title state.
        if (v == headImg) {
            state = false;
            sumdy = 0;
            lRecyclerView.scrollToPosition(0);
            showRoleDialog();
        } else if (v == history) {
            // The control named history opens the add-weight flow, not a history screen.
            showWeightAddDialog();
        } else if (v == share) {
            // Sharing is delegated to downLoadData with a null second argument.
            downLoadData.onShare(getActivity(), null);
        }
    }


    @Override
    public void onSuccess(Object msg, Type type) {
        // A null reply is ignored and leaves the cache untouched.
        if (msg == null) return;
        Gson gson = new Gson();
        weightDistributions = gson.fromJson(gson.toJson(msg), new TypeToken<List<WeightDistribution>>() {
        }.getType());
        // Caching under the current role id lets the next changePadding for this role skip the
        // network request. The key is taken from mRoleInfo at reply time.
        SharedPreferencesUnit.getInstance(instance).put("" + mRoleInfo.getId(), gson.toJson(msg));

        initWeightData();

    }

    /**
     * Filters the distribution to a plausible weight range for mRoleInfo's height, groups the kept
     * entries into buckets of five and stores the series in Config.
     */
    private void initWeightData() {

        // 按 BMI 10-40 筛选体重范围

        float minWeight = AngleUtils.getOneValue((mRoleInfo.getHeight() * 10 * mRoleInfo.getHeight()) / 10000);
        float maxWeight = AngleUtils.getOneValue((mRoleInfo.getHeight() * 40 * mRoleInfo.getHeight()) / 10000);

        finishWeightDatas = new ArrayList<>();
        for (int i = 0; i < weightDistributions.size(); i++) {
            if (weightDistributions.get(i).getWeight() >= minWeight && weightDistributions.get(i).getWeight() <= maxWeight) {
                finishWeightDatas.add(weightDistributions.get(i));
            }
        }

        // Bucket size: five consecutive kept entries form one bucket.
        final int dis = 5;
        float allCount = 0, countTemp = 0;
        xValue1.clear();
        yValue1.clear();
        value1.clear();
        weightValue.clear();
        counts.clear();

        int indexTemp = 0;
        maxCount = 0;
        minCount = 0;
        for (int i = 0; i < finishWeightDatas.size(); i++) {

            // maxCount and minCount are the largest and smallest count of this call's entries.
            if (finishWeightDatas.get(i).getCount() > maxCount) {
                maxCount = finishWeightDatas.get(i).getCount();
            }

            // The i == 0 check seeds minCount from the first entry, so its starting value of 0 is
            // not kept as the minimum.
            if (i == 0 || finishWeightDatas.get(i).getCount() < minCount) {
                minCount = finishWeightDatas.get(i).getCount();
            }

            // allCount totals every kept entry; countTemp is reset after each bucket.
            allCount = allCount + finishWeightDatas.get(i).getCount();
            countTemp = countTemp + finishWeightDatas.get(i).getCount();

            // Every fifth entry (i = 4, 9, ...) and the last entry close a bucket. countTemp then
            // holds the sum of the group up to and including entry i. Example with 12 entries:
            // bucket "0" gets the sum of entries 0-4, bucket "1" entries 5-9 and bucket "2"
            // entries 10 and 11.
            if ((i % dis == dis - 1) || (i == finishWeightDatas.size() - 1)) {
                xValue1.add("" + indexTemp);
                // This branch applies only when entry 0 closes a bucket, that is when one entry
                // was kept, and then countTemp already equals its count. Float.valueOf(x /
                // 1).intValue() truncates, so a sum of 12.7 becomes 12.
                if (i == 0) {
                    value1.put("" + indexTemp, Float.valueOf(finishWeightDatas.get(0).getCount() / 1).intValue());

                } else {
                    value1.put("" + indexTemp, Float.valueOf(countTemp / 1).intValue());
                }

                // The weight and count recorded for a bucket come from entry i, the last entry of
                // the summed group.
                weightValue.add(finishWeightDatas.get(i).getWeight());
                counts.add(finishWeightDatas.get(i).getCount());
                indexTemp = indexTemp + 1;
                countTemp = 0;
            }
        }


        // The y axis never depends on the data: six ticks from i*60, which gives 0, 60, 120, 180,
        // 240 and 300.
        int ycount = 6;
        for (int i = 0; i < ycount; i++) {
            yValue1.add((i * (300 / 5)));
        }

        // Config gets references to this fragment's lists and map, so the clear() calls at the
        // start of the next initWeightData also empty what Config holds. finishWeightDatas is a
        // new list on every call.
        Config.value1 = value1;
        Config.xValue1 = xValue1;
        Config.yValue1 = yValue1;
        Config.allCount = allCount;
        Config.weightValue = weightValue;
        Config.couts = counts;
        Config.maxCount = maxCount;
        Config.minCount = minCount;
        Config.finishWeightDatas = finishWeightDatas;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from the match screen clears the list and reloads it from the current time.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == FLAG_MATCH) {
                historyDataAdpter.clearData();
                // Any result other than RESULT_OK turns Google Fit off, except from the match
                // screen, which the user may leave unmatched. An OK result from any unknown request
                // code does the same.
                dataSet(mRoleInfo, false);
            } else if (requestCode == newGoogleFit.GOOGLE_FIT_PERMISSIONS_REQUEST_CODE) {
                // The Google Fit permission request returned OK, so Fit is switched on.
                newGoogleFit.setGoogleFitEnable(true);
            } else {
                newGoogleFit.setGoogleFitEnable(false);
            }

        } else if (requestCode != FLAG_MATCH) {
            newGoogleFit.setGoogleFitEnable(false);
        }
    }

    /**
     * 更多相关点击事件
     */
    public class DynamicStateSet extends HeadParm {
        @Override
        public void onHistotyClick(View v) {

        }

        @Override
        public void onHeadImgeClick(View v) {

        }

        @Override
        public void onRoleAdd(View v) {
            startActivity(new Intent(getContext(), RepetActivity.class));
        }

        @Override
        public void onShare(View v) {

        }

        @Override
        public void onMenuClick(View v) {

        }

        @Override
        public void onBLEStateClick(View v) {

        }

        @Override
        public void onMatchClick(View v) {
            // The result comes back to onActivityResult under FLAG_MATCH.
            startActivityForResult(new Intent(instance, WeightMatchingActivity.class), FLAG_MATCH);
        }
    }


    /**
     * 角色切换
     */
    OnGridItemClicklisenter roleSelectlisenter = new OnGridItemClicklisenter() {
        @Override
        public void onItemClick(RoleInfo roleInfo, int position) {

            // state is true only after a weight was entered in an add dialog. The picked role then
            // receives that weight and becomes the displayed role.
            if (state) {
                onAddWeight(mWeight, mValue, mScaleProperty, roleInfo);

            } else {
                // The picked role becomes current in both mRoleInfo and the engine, and the list
                // restarts from the current time for that role.
                mRoleInfo = roleInfo;
                DataEngine.getInstance(getContext()).setRole(roleInfo);
                historyDataAdpter.clearData();
                dataSet(mRoleInfo, false);
            }
            // Runs in both branches: the distribution is refetched for the displayed role's height.
            downLoadData.getHeightDistribution(mRoleInfo.getHeight());
        }
    };

    /**
     * oldWeightTime is the timestamp of the last record sent to Fit from the receiver; a broadcast
     * with the same weight time is not sent again.
     */
    private long oldWeightTime = 0;
    private long curWeightTime = 0;
    private BroadcastReceiver mLocalReceiver =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Delete and add reload the first page for mRoleInfo; getAction() is assumed non-null.
            if (action.equals("ACTION_DELETE") || action.equals("ACTION_ADD")) {
                historyDataAdpter.clearData();
                dataSet(mRoleInfo, false);
            } else if (action.equals("ACTION_DATA_FINSH")) {
                LogUtil.i(TAG, "++++数据更新+++");
                // The broadcast carries its own role and record; the list is reloaded for that
                // role with isUpdate true, while mRoleInfo stays unchanged.
                RoleInfo info = (RoleInfo) intent.getSerializableExtra("CURE_INFO");
                RoleDataInfo roleDataInfo = (RoleDataInfo) intent.getSerializableExtra("CURE_DATA");
                historyDataAdpter.clearData();
                dataSet(info, true);
                curWeightTime = TimeUtil.getTimestamp(roleDataInfo.getWeight_time());
                // Uses the same Fit conditions as updateRoleData, checked against the broadcast
                // role, plus a weight time different from the last one sent.
                if (curWeightTime != oldWeightTime && info.getId() == DataEngine.getInstance(getActivity()).getMainRole().getId() && DataEngine.getInstance(getActivity()).isAccountLogined() && newGoogleFit.isGoogleFitEnable()) {
                    LogUtil.i(TAG, "++BluetoothUpScaleActivity上传到服务器+");
                    newGoogleFit.buildFitnessBody(roleDataInfo);
                    oldWeightTime = curWeightTime;
                }
            }

        }
    };
}
