/*
 * Shows one role's weight records as a list that grows one page at a time as the user scrolls, and
 * lets the user add a weight by hand. Each page is read first from the local database, starting at
 * the weight time of the last record shown. Only when that read is empty and the network is
 * connected is the page fetched from the server; a fetched page is shown, stored locally through
 * JsonBusiness and passed to DataEngine. A weight entered in either add dialog goes through
 * onAddWeight, which stores it, shows it, and uploads it when an account is logged in. The upload
 * response writes the server id back into the matching local row.
 */
package com.solbevio.btcontrol.activity.report;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.solbevio.btcontrol.activity.CommonActivity;
import com.solbevio.btcontrol.adapter.HistoryDataAdpter;
import com.solbevio.btcontrol.helper.HttpsBusiness;
import com.solbevio.btcontrol.newversion.view.fragment.NewDynamicFragment;
import com.solbevio.btcontrol.newversion.view.widget.UniversalItemDecoration;
import com.solbevio.btlib.util.LogUtil;
import com.solbevio.btlib.util.WeightUnitUtil;
import com.solbevio.code.business.JsonBusiness;
import com.solbevio.code.business.NewGoogleFit;
import com.solbevio.code.db.RoleDataDBUtil;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.listener.ApiImplListener;
import com.solbevio.code.util.NetWorkUtil;
import com.solbevio.code.util.PrefsUtil;
import com.solbevio.code.util.ScreenUtils;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.code.util.TimeUtil;
import com.solbevio.mode.RoleDataInfo;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.json.JsonAccountProfileInfo;
import com.solbevio.view.complexlistview.LRecyclerView;
import com.solbevio.view.dialog.STWeightSelectDialog;
import com.solbevio.view.dialog.WeightAddDialog;
import com.solbevio.view.text.CustomTextView;
import com.google.gson.Gson;
import com.dalletec.btcontrol.main.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class HistoryDataActivity extends CommonActivity implements View.OnClickListener {
    public static final String TAG = "HistoryDataActivity";
    private ImageView back;
    private CustomTextView addBt;
    private LinearLayout emailShare;
    private LRecyclerView recyclerView;
    private HistoryDataAdpter historyDataAdpter;
    private HttpsBusiness historyHttp;
    /**
     * Page size for both the local query and the server request, so each load asks for up to 20
     * records.
     */
    private int count = 20;
    /**
     * Captured once in onCreate; every page query and request uses its id, while onAddWeight
     * re-reads the current role from DataEngine each time.
     */
    private RoleInfo roleInfo;
    private HttpsBusiness upLoadData;
    /**
     * Set when a server request starts and cleared in both callbacks, so a load-more that arrives
     * while a request is out sends nothing. The local-database path never reads or sets it.
     */
    private boolean isLoading = false;
    private FrameLayout titleHead;
    private WeightAddDialog mWeightAddDialog;
    private STWeightSelectDialog mStWeightSelectDialog;
    //google fit
    private NewGoogleFit newGoogleFit;

    /**
     * Fired by the list when the user scrolls to the end; each call loads the page after the last
     * shown record.
     */
    LRecyclerView.OnLReclerLoad onLReclerLoad = new LRecyclerView.OnLReclerLoad() {
        @Override
        public void onLoadMore() {
            dataSet();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_data);
        addBt = findViewById(R.id.history_add);
        emailShare = findViewById(R.id.histoy_data_email);
        back = findViewById(R.id.history_back);
        recyclerView = findViewById(R.id.histoy_data_list);
        titleHead = findViewById(R.id.history_ll);
        // Pushes the title bar's content down by the status bar height.
        titleHead.setPadding(0, ScreenUtils.getStatusBarHeight(this), 0, 0);
        back.setOnClickListener(this);
        emailShare.setOnClickListener(this);
        addBt.setOnClickListener(this);
        historyHttp = new HttpsBusiness(this);
        // The list header needs a HeadParm and views for the role name and photo, which this
        // screen has no title for. The HeadParm's fragment is never attached, so a tap on the
        // header's match button (shown while scale readings wait) would throw; no code starts
        // this screen.
        historyDataAdpter = new HistoryDataAdpter(this, recyclerView, new NewDynamicFragment().new DynamicStateSet(), new TextView(this), new ImageView(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Every item gets the same 16 bottom offset painted #F0F0F0; the position is ignored.
        recyclerView.addItemDecoration(new UniversalItemDecoration() {
            @Override
            public Decoration getItemOffsets(int position) {
                ColorDecoration decoration = new ColorDecoration();
                decoration.bottom = 16;
                decoration.decorationColor = Color.parseColor("#F0F0F0");
                return decoration;
            }
        });
        recyclerView.addOnLReclerLoad(onLReclerLoad);
        recyclerView.setAdapter(historyDataAdpter);
        // Must be set before dataSet below, which reads the role id.
        roleInfo = DataEngine.getInstance(this).getCurRole();
        upLoadData = new HttpsBusiness(this);
        dataSet();
        newGoogleFit = new NewGoogleFit(this);

    }

    /**
     * Dismisses whichever add dialog is open when the screen pauses and clears both references, so
     * the next tap builds a new dialog.
     */
    @Override
    protected void onPause() {
        super.onPause();
        closeWeightAddDialog();
        closeSTWeightAddDialog();
    }

    /**
     * Loads the next page. The cursor is the current date and time on the first load, or the
     * weight time of the last record the adapter holds. For example, with 20 records shown, the
     * query starts at the 20th record's time and asks for up to 20 more.
     */
    private void dataSet() {
        List<RoleDataInfo> dataInfos = historyDataAdpter.getData();
        String time = TimeUtil.getCurDateAndTime();
        if (dataInfos != null && !dataInfos.isEmpty()) {
            time = dataInfos.get(dataInfos.size() - 1).getWeight_time();
        }
        List<RoleDataInfo> list = RoleDataDBUtil.getInstance(this).findCountDataWithTime(roleInfo.getId(), time, count);
        // Local rows win. An empty local page goes to the server only when online; offline, the
        // empty list is passed to the adapter as is.
        if (list.isEmpty() && NetWorkUtil.isNetworkConnected(this)) {
            requestHttps(time);
        } else {
            historyDataAdpter.setData(list, false);
        }

    }


    /**
     * 请求网络
     *
     * @param time 带上数据库中最小的时间戳
     */
    private void requestHttps(String time) {
        // Without a logged-in account nothing is requested and the list's load state is left as it
        // was.
        if (!DataEngine.getInstance(this).isAccountLogined()) {
            return;
        }
        if (isLoading) {
            return;
        }
        isLoading = true;
        // Sends the cursor as a timestamp together with the page size; 0L is passed for the third
        // argument.
        historyHttp.getRoleData(roleInfo.getId(), count, 0L, TimeUtil.getTimestamp(time));
        // Replaces any earlier listener on historyHttp. Each callback clears isLoading first, so
        // an empty or failed page does not block later load-more calls.
        historyHttp.setApiImplListener(new ApiImplListener() {
            @Override
            public void onSuccess(Object data, Type type) {
                isLoading = false;
                if (data == null) {
                    // no more data
                    recyclerView.setLoadState(LRecyclerView.LOAD_END);
                    return;
                }
                // Only responses of JsonAccountProfileInfo's type are handled; any other type just
                // clears isLoading.
                if (type == JsonAccountProfileInfo.getType()) {
                    JsonAccountProfileInfo userDataList = JsonAccountProfileInfo.gson(data);
                    ArrayList<RoleDataInfo> list = userDataList.getMdata();
                    // An empty or missing page is treated the same as a null response: the list
                    // shows no more data.
                    if (list == null || list.size() <= 0) {
                        recyclerView.setLoadState(LRecyclerView.LOAD_END);
                        return;
                    }
                    // load complete
                    recyclerView.setLoadState(LRecyclerView.LOAD_COMPLETE);
                    historyDataAdpter.setData(list, false);
                    // The page's last weight time is passed to the sync, so JsonBusiness stores
                    // this page locally and the next dataSet cursor can find it without the
                    // server.
                    String lastWeightTime = list.get(list.size() - 1).getWeight_time();
                    new JsonBusiness(HistoryDataActivity.this).onSyncRoleDataInfo(roleInfo.getId(), list, TimeUtil.getTimestamp(lastWeightTime));
                    //后台通知更新报告数据
                    DataEngine.getInstance(HistoryDataActivity.this).parseRoleData(list);
                }
            }

            @Override
            public void onFailure(String msg, int errorCode) {
                isLoading = false;
                // load error
                recyclerView.setLoadState(LRecyclerView.LOAD_ERROR);
            }
        });
    }


    @Override
    public void onClick(View view) {
        // Back closes the screen, and the add button opens the dialog that matches the weight unit
        // setting.
        if (view == back) {
            finish();
        } else if (view == emailShare) {
            if (historyDataAdpter.getData().isEmpty()) {
                return;
            }
        } else if (view == addBt) {
            showWeightAddDialog();
        }
    }

    /**
     * DataEngine builds and stores the record for the current role, and the adapter inserts it.
     * Upload happens only for a logged-in account.
     */
    private void onAddWeight(float weight, String scaleValue, byte scaleProperty) {
        RoleInfo curRole = DataEngine.getInstance(this).getCurRole();
        RoleDataInfo dataInfo = DataEngine.getInstance(this).onAddWeight(weight, scaleValue, scaleProperty, curRole);
        historyDataAdpter.updata(dataInfo);

        if (DataEngine.getInstance(this).isAccountLogined()) {//数据修改后自动同步
            updateRoleData(dataInfo);
        }
    }


    /**
     * 同步数据
     *
     * @param dataInfo addDate 返回的dataInfo
     */
    private void updateRoleData(RoleDataInfo dataInfo) {
        // Google Fit gets the record only when this screen's role is the main role, an account is
        // logged in, and Fit is enabled.
        if (roleInfo.getId() == DataEngine.getInstance(this).getMainRole().getId() && DataEngine.getInstance(this).isAccountLogined()) {
            if (newGoogleFit.isGoogleFitEnable()) {
                LogUtil.i(TAG, "++HistoryDataActivity上传到服务器+");
                newGoogleFit.buildFitnessBody(dataInfo);
            }
        }

        ArrayList<String> strings = new ArrayList<String>();
        // Cuts the weight time down to its day, so DataEngine recomputes that day's local data for
        // the role.
        String timeMdays = TimeUtil.dateFormatChange(dataInfo.getWeight_time(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        strings.add(timeMdays);
        DataEngine.getInstance(this).parseLocalRoleData(dataInfo.getRole_id(), strings);

        ArrayList<RoleDataInfo> uploadInfo = new ArrayList<RoleDataInfo>();
        uploadInfo.add(dataInfo);
        // The listener is set before the request, and it serves every upload from this screen.
        upLoadData.setApiImplListener(upDateApi);
        upLoadData.updateRoleData(uploadInfo);
    }

    /**
     * Handles the upload response. The response is turned back into JSON and read as an array of
     * RoleDataInfo. Only the first element is used: its role id and weight time locate the local
     * row, which then takes the server id. A null response, an empty array or no matching row
     * changes nothing, and failures are ignored.
     */
    ApiImplListener upDateApi = new ApiImplListener() {
        @Override
        public void onSuccess(Object data, Type type) {
            if (data == null) {
                return;
            }
            Gson gson = new Gson();
            String json = gson.toJson(data);
            RoleDataInfo[] dataInfos = gson.fromJson(json, RoleDataInfo[].class);
            if (dataInfos.length > 0) {
                RoleDataInfo roleDataInfo = RoleDataDBUtil.getInstance(HistoryDataActivity.this).
                        findRoleDataByRoleIdAndTime(dataInfos[0].getRole_id(), dataInfos[0].getWeight_time());
                if (roleDataInfo != null) {
                    roleDataInfo.setId(dataInfos[0].getId());
                    roleDataInfo.setRole_id(dataInfos[0].getRole_id());
                    RoleDataDBUtil.getInstance(HistoryDataActivity.this).modifyRoleDataByTime(roleDataInfo);
                }
            }
        }

        @Override
        public void onFailure(String msg, int errorCode) {

        }
    };

    /**
     * Opens the stone picker or the numeric dialog. Each branch first closes the other kind, so at
     * most one add dialog is held.
     */
    private void showWeightAddDialog() {
        // 1403: stone unit
        if (PrefsUtil.getInstance(this).getIntWeightUnit() == StandardUtil.UNIT_ST) {
            closeWeightAddDialog();
            mStWeightSelectDialog = new STWeightSelectDialog(this, "",
                    STWeightSelectDialog.MODE_DYNAMIC_ADD_WEIGHT, DataEngine.getInstance(this).getCurRole());
            // Shown as a popup anchored to the bottom of the list's window.
            mStWeightSelectDialog.showAtLocation(recyclerView, android.view.Gravity.BOTTOM, 0, 0);
            mStWeightSelectDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a "st:lb" string with the pound part as a float; 10 st and 5 lb give
                    // "10:5.0". That string becomes the kilogram weight and is also kept as the
                    // scale value, with property byte 25.
                    String stValues = mStWeightSelectDialog.getStValue() + ":" + (float) mStWeightSelectDialog.getLbValue();
                    float kgvalue = WeightUnitUtil.ST2KG(stValues);
                    onAddWeight(kgvalue, stValues, (byte) 25);
                }
            });
        } else {
            closeSTWeightAddDialog();
            // Dialog width is 90% of the screen, for example 972 on a 1080-wide screen.
            mWeightAddDialog = new WeightAddDialog(this, (int) (ScreenUtils.getScreenWidth(this) * 0.9f), ViewGroup.LayoutParams.WRAP_CONTENT);
            mWeightAddDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAddWeight(mWeightAddDialog.getValue(), mWeightAddDialog.getScaleValue(), mWeightAddDialog.getScaleProperty());
                }
            });
            mWeightAddDialog.showDialog();
        }
    }

    /**
     * Safe to call when nothing is open; the field is always nulled afterwards.
     */
    private void closeSTWeightAddDialog() {
        if (mStWeightSelectDialog != null) {
            mStWeightSelectDialog.dismiss();
        }
        mStWeightSelectDialog = null;
    }

    private void closeWeightAddDialog() {
        if (mWeightAddDialog != null) {
            mWeightAddDialog.dismiss();
        }
        mWeightAddDialog = null;
    }

    /**
     * Fit is enabled only for an OK result to the Google Fit permission request. Every other
     * outcome disables it, including OK results for other request codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == newGoogleFit.GOOGLE_FIT_PERMISSIONS_REQUEST_CODE) {
                newGoogleFit.setGoogleFitEnable(true);
            } else {
                newGoogleFit.setGoogleFitEnable(false);
            }
        } else {
            newGoogleFit.setGoogleFitEnable(false);
        }
    }

}
