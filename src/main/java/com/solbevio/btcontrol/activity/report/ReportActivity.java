/*
 * Shows one body-composition record and lets the user page through the same role's records. The
 * record arrives in the intent extra "DynamicFragment". initView reads it and starts either
 * WeightFragment or ScaleFragment, depending on whether the record's fat value truncates above
 * zero. initValue then fills the metric grid from DataEngine.onRoleDateItem and shows the role
 * name and date, so it must run after initView. Arrow taps and swipes replace curDataInfo with the
 * adjacent local record and refresh through update. When no local record exists in the onDataLast
 * direction, up to 10 records are fetched from the server and stored. Delete does not remove
 * anything here: it returns the record to the caller with RESULT_OK.
 */
package com.solbevio.btcontrol.activity.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solbevio.btcontrol.activity.CommonActivity;
import com.solbevio.btcontrol.adapter.ReportDataAdapter;
import com.solbevio.btcontrol.fragment.dynamic.ScaleFragment;
import com.solbevio.btcontrol.fragment.dynamic.WeightFragment;
import com.solbevio.btcontrol.helper.HttpsBusiness;
import com.solbevio.code.business.JsonBusiness;
import com.solbevio.code.business.SyncBusiness;
import com.solbevio.code.db.RoleDataDBUtil;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.listener.ApiImplListener;
import com.solbevio.code.util.ScreenUtils;
import com.solbevio.code.util.TimeUtil;
import com.solbevio.mode.RoleDataInfo;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.json.JsonAccountProfileInfo;
import com.solbevio.view.dialog.TipDialog;
import com.solbevio.view.text.CustomTextView;
import com.google.gson.Gson;
import com.dalletec.btcontrol.main.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 报告
 */
public class ReportActivity extends CommonActivity {
    public static final String TAG = "ReportActivity";
    /**
     * The record on screen; paging replaces it. Grid taps, delete and the public getter read it.
     */
    private RoleDataInfo curDataInfo;
    private RoleInfo curRoleInfo;
    private List<Map<String, Object>> dataMap;
    private DataEngine mDataEngine;
    private HttpsBusiness mApi;
    private RoleDataDBUtil roleDataDBUtil;
    private ViewHolder mHolder;
    private ReportDataAdapter dataAdapter;
    private TipDialog mDeleteDialog;
    private FragmentManager mFragmentManager;
    /**
     * Holds two fragments: index 0 is WeightFragment, index 1 is ScaleFragment.
     */
    private ArrayList<Fragment> mFragments;
    /**
     * The fragment now shown; switchContent hides it before showing the new one.
     */
    private Fragment currentFragment;
    private int index;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        initView();
        initValue();

    }

    /**
     * Dismisses the delete dialog and calls onDestroyView on each held fragment.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDeleteDialog != null) {
            mDeleteDialog.dismiss();
            mDeleteDialog = null;
        }
        if (mFragments != null) {
            for (int i = 0; i < mFragments.size(); i++) {
                Fragment fragment = mFragments.get(i);
                if (fragment != null) {
                    fragment.onDestroyView();
                }
            }
        }
    }

    public RoleDataInfo getCurDataInfo() {
        return curDataInfo;
    }

    public RoleInfo getCurRoleInfo() {
        return curRoleInfo;
    }

    /**
     * The role is looked up from the record's role id. The name and date lines below need both the
     * role and the record to be present.
     */
    private void initValue() {
        if (curDataInfo != null)
            curRoleInfo = mDataEngine.findRole(curDataInfo.getRole_id());
        dataMap = getDataMap();
        dataAdapter = new ReportDataAdapter(this, dataMap);
        mHolder.gridView.setAdapter(dataAdapter);


        mHolder.name.setText(curRoleInfo.getNickname());
        mHolder.date.setText(TimeUtil.formatReportDate(this, curDataInfo.getWeight_time()));
    }


    /**
     * Binds the views, reads the record from the intent and commits the first fragment with
     * replace. Later switches go through switchContent, which uses hide, add and show.
     */
    private void initView() {
        roleDataDBUtil = RoleDataDBUtil.getInstance(this);
        mHolder = new ViewHolder();
        mHolder.back = findViewById(R.id.report_back);
        mHolder.share = findViewById(R.id.report_share);
        mHolder.left = findViewById(R.id.report_left);
        mHolder.right = findViewById(R.id.report_right);
        mHolder.date = findViewById(R.id.report_date);
        mHolder.name = findViewById(R.id.report_cur_name);
        mHolder.delete = findViewById(R.id.report_delete);
        mHolder.scrollView = findViewById(R.id.report_scrollview);
        mHolder.gridView = findViewById(R.id.report_gridview);
        mHolder.gridView.setFocusable(false);
        mHolder.delete.setOnClickListener(this);
        mHolder.back.setOnClickListener(this);
        mHolder.share.setOnClickListener(this);
        mHolder.left.setOnClickListener(this);
        mHolder.right.setOnClickListener(this);
        mHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored while ScreenUtils.isFastClick(2000) reports a fast click, so
                // one tap cannot open the detail screen twice.
                if (ScreenUtils.isFastClick(2000)) {
                    return;
                }
                Intent intent = new Intent(ReportActivity.this, ReportDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("roledata", curDataInfo);
                // Grid cells (weight, BMI, fat, visceral, muscle, bone, water, metabolism) to the
                // detail pages (weight, BMI, fat, fatness, muscle, visceral, protein, bone,
                // metabolism, water).
                bundle.putInt("position", new int[]{0, 1, 2, 5, 4, 7, 9, 8}[position]);
                // The detail screen reads the record and the tapped grid position as plain extras.
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });

        mApi = new HttpsBusiness(this);
        mDataEngine = DataEngine.getInstance(this);
        // The same key is used for the record returned when the user confirms delete.
        curDataInfo = (RoleDataInfo) getIntent().getSerializableExtra("DynamicFragment");

        mFragmentManager = getSupportFragmentManager();
        mFragments = new ArrayList<Fragment>();
        mFragments.add(new WeightFragment());
        mFragments.add(new ScaleFragment());
        // The same test as switchContent, so for example 0.5 shows WeightFragment both here and
        // after paging.
        if ((int) curDataInfo.getAxunge() <= 0) {
            index = 0;
        } else {
            index = 1;

        }
        currentFragment = mFragments.get(index);
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.replace(R.id.report_data_fragment, currentFragment);
        ft.commit();
    }

    /**
     * Picks the fragment with the same fat test used in initView. The first switch to a fragment
     * adds it; later switches show it again. The hidden fragment stays attached.
     */
    public void switchContent() {
        Fragment to = null;
        if ((int) curDataInfo.getAxunge() <= 0) {//没体脂数据
            to = mFragments.get(0);
        } else {
            to = mFragments.get(1);
        }

        if (to != null) {
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            if (!to.isAdded()) {
                ft.hide(currentFragment).add(R.id.report_data_fragment, to).commit();
            } else {
                ft.hide(currentFragment).show(to).commit();
            }
            currentFragment = to;
        }

    }

    /**
     * Returns null when there is no record; otherwise the grid rows for the record and role.
     */
    public List<Map<String, Object>> getDataMap() {
        List<Map<String, Object>> dataMapList = null;
        if (curDataInfo != null) {
            dataMapList = mDataEngine.onRoleDateItem(curDataInfo, curRoleInfo);
        }
        return dataMapList;
    }


    /**
     * All roles except the current one; the removal uses RoleInfo.equals. onDataLast passes this
     * list to SyncBusiness.
     */
    public List<RoleInfo> getRoles() {
        ArrayList<RoleInfo> roleInfos = mDataEngine.findRoleALL();
        roleInfos.remove(curRoleInfo);
        return roleInfos;
    }

    /**
     * A single 500 ms fast-click guard covers every button. Arrow and delete taps also need a
     * record.
     */
    @Override
    public void onClick(View v) {
        if (ScreenUtils.isFastClick(500)) {
            return;
        }
        if (v == mHolder.back) {
            finish();
        } else if (v == mHolder.share) {
            mApi.onShare(this, mHolder.scrollView);
        } else if (v == mHolder.left) {
            if (curDataInfo == null) {
                return;
            }

            onDataLast();
        } else if (v == mHolder.right) {
            if (curDataInfo == null) {
                return;
            }

            onDataNext();
        } else if (v == mHolder.delete) {
            if (curDataInfo == null) {
                return;
            }
            // Delete is allowed only when the record is at most 7 days old by TimeUtil.getGapDays;
            // an 8-day-old record shows the toast instead.
            if (TimeUtil.getGapDays(TimeUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"), curDataInfo.getWeight_time()) > 7) {
                showToast(R.string.reportUnDelete);
                return;
            }

            // The dialog is built once and reused. Its confirm listener reads curDataInfo when
            // tapped, so it returns the record shown at that moment.
            if (mDeleteDialog == null) {
                mDeleteDialog = new TipDialog(this, (int) (mHolder.gridView.getWidth() * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT);
                mDeleteDialog.setText(R.string.reportDeleteTip);
            }
            mDeleteDialog.showDialog();
            mDeleteDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("DynamicFragment", curDataInfo);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    /**
     * Cleared while a server request is out, so repeated taps send no second request; both
     * callbacks set it back.
     */
    private boolean httpsGetable = true;
    /**
     * Timestamp of the record that triggered the server request. It is passed to the local sync.
     */
    private long start;

    /**
     * Tries the local database first. The server is asked only when that lookup finds nothing and
     * no request is pending. With no local record and a request pending, the tap does nothing.
     */
    private void onDataLast() {
        RoleDataInfo dataInfo = roleDataDBUtil.findLastRoleDataByTimeAndRoleId(curDataInfo.getWeight_time(), curDataInfo.getRole_id());
        if (dataInfo == null && httpsGetable) {
            httpsGetable = false;
            start = TimeUtil.getTimestamp(curDataInfo.getWeight_time());
            mApi.getRoleData(curDataInfo.getRole_id(), 10, 0L, start);
            mApi.setApiImplListener(new ApiImplListener() {

                // Copied when the listener is created and used as one bound of the other roles'
                // sync range.
                private long tmpstart = start;

                @Override
                public void onSuccess(Object data, Type type) {
                    httpsGetable = true;
                    if (type == JsonAccountProfileInfo.getType()) {
                        if (data != null) {
                            Gson gson = new Gson();
                            String json = gson.toJson(data);
                            JsonAccountProfileInfo profile = gson.fromJson(json, JsonAccountProfileInfo.class);
                            ArrayList<RoleDataInfo> dataList = profile.getMdata();
                            if (dataList != null && dataList.size() > 0) {
                                // The first record of the fetched page becomes the shown record.
                                curDataInfo = dataList.get(0);
                                new JsonBusiness(ReportActivity.this).onSyncRoleDataInfo(curDataInfo.getRole_id(), dataList, start);
                                // Other roles are synced between the page's last weight time and
                                // tmpstart.
                                SyncBusiness.getInstance(ReportActivity.this).syncRoleData(getRoles(), TimeUtil.getTimestamp(dataList.get(dataList.size() - 1).getWeight_time()), tmpstart);
                                update();
                                return;
                            }
                        }
                        // Reached when the page is null or empty, but only for responses of the
                        // JsonAccountProfileInfo type.
                        showToast(R.string.reportLastData);
                    }
                }

                @Override
                public void onFailure(String msg, int errorCode) {
                    httpsGetable = true;
                }
            });
        } else if (dataInfo != null) {
            curDataInfo = dataInfo;
            update();
        }

    }

    /**
     * Local lookup only, with no server fallback; at the end it shows a toast.
     */
    private void onDataNext() {
        RoleDataInfo dataInfo = roleDataDBUtil.findNextRoleDataByTimeAndRoleId(curDataInfo.getWeight_time(), curDataInfo.getRole_id());
        if (dataInfo == null) {
            showToast(R.string.reportEarlyData);
        } else {
            curDataInfo = dataInfo;
            update();
        }
    }

    /**
     * Applies the same guards as the buttons. A left swipe runs onDataNext, the right arrow's
     * action, and onRight below runs onDataLast.
     */
    @Override
    protected void onLeft() {
        if (curDataInfo == null) {
            return;
        }
        if (ScreenUtils.isFastClick(500)) {
            return;
        }
        onDataNext();
    }

    @Override
    protected void onRight() {
        if (curDataInfo == null) {
            return;
        }
        if (ScreenUtils.isFastClick(500)) {
            return;
        }
        onDataLast();
    }

    /**
     * Refreshes the grid, the fragment and the date. The name is left as is, because paging stays
     * within the record's role id.
     */
    private void update() {
        if (dataAdapter != null && curDataInfo != null) {
            dataAdapter.update(getDataMap());
            switchContent();
            mHolder.date.setText(TimeUtil.formatReportDate(this, curDataInfo.getWeight_time()));
        }
    }


    /**
     * Holds the screen's views, bound once in initView.
     */
    private class ViewHolder {
        ImageView back;
        ImageView share;
        ImageView left;
        ImageView right;
        CustomTextView date;
        CustomTextView name;
        ImageView delete;
        ScrollView scrollView;
        GridView gridView;

    }


}
