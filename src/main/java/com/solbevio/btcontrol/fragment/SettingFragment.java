/*
 * Shows the settings list and routes each row tap to its screen or action. onCreateView binds the
 * views in initView, then initValue sets the title and builds the SettingAdapter once with a
 * logout handler. It also attaches the adapter to the list and hooks a switch listener that writes
 * the network state to DataEngine. onItemClick maps a row position to an activity; when no account
 * is logged in, some rows show a login prompt instead, and one row clears the cache directly.
 */
package com.solbevio.btcontrol.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solbevio.btcontrol.RegisterAndLoginTipDialog;
import com.solbevio.btcontrol.activity.account.LogonActivity;
import com.solbevio.btcontrol.activity.setting.AboutOkOkActivity;
import com.solbevio.btcontrol.activity.setting.AccountActivity;
import com.solbevio.btcontrol.activity.setting.FeedBackActivity;
import com.solbevio.btcontrol.activity.setting.GoogleFitActivity;
import com.solbevio.btcontrol.activity.setting.RemindWeightActivity;
import com.solbevio.btcontrol.activity.setting.UnitSetActivity;
import com.solbevio.btcontrol.adapter.SettingAdapter;
import com.solbevio.btcontrol.helper.AlarmBusiness;
import com.solbevio.btcontrol.newversion.utils.FontUtils;
import com.solbevio.btcontrol.newversion.view.activity.SetingActivity;
import com.solbevio.btcontrol.newversion.view.fragment.BaseFragment;
import com.solbevio.code.business.ActivityBusiness;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.listener.OnChangedListener;
import com.solbevio.code.util.DataCleanManager;
import com.solbevio.code.util.ScreenUtils;
import com.solbevio.view.dialog.CacheCleanDialog;
import com.dalletec.btcontrol.main.R;

/**
 * 设置类
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = "SettingFragment";

    private ViewHolder mViewHolder;

    private View mParentView;

    private SettingAdapter mSettingAdapter;

    private DataEngine mDataEngine;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParentView = inflater.inflate(R.layout.fragment_setting, container, false);
        initView();
        initValue();
        return mParentView;

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        cancel();
    }

    private void cancel(){

    }

    private void initValue() {
        mViewHolder.title.setText(getString(R.string.menuSetting));
        FontUtils.setNumTypeFace(instance, mViewHolder.title);

        // The adapter and its logout handler are created only once, while the list adapter and the
        // change listener are set on every call.
        if(mSettingAdapter == null) {
            mSettingAdapter = new SettingAdapter(instance);
            mSettingAdapter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logout order: stop every scheduled alarm, clear the login in DataEngine,
                    // start the logon screen, then finish all tracked activities so the earlier
                    // screens are closed behind it.
                    AlarmBusiness.cancelAllAlarm(instance);
                    DataEngine.getInstance(instance).loginOut();
                    Intent intent = new Intent(instance, LogonActivity.class);
                    startActivity(intent);
                    ActivityBusiness.getInstance().finishAllActivity();
                    instance.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
            });
        }
        mViewHolder.settingList.setAdapter(mSettingAdapter);
        mSettingAdapter.setOnChangedListener(new OnChangedListener() {
            @Override
            public void OnChanged(View v,int position) {
                // Position 0 stores network state 0; any other position stores 1.
                if(position == 0) mDataEngine.setNetworkState(0);
                else mDataEngine.setNetworkState(1);
            }
        });
    }

    private void initView() {
        // Set here, before initValue's listener and onItemClick use it.
        mDataEngine = DataEngine.getInstance(instance);
        mViewHolder = new ViewHolder();
        mViewHolder.settingList = mParentView.findViewById(R.id.setting_listview);
        mViewHolder.title = mParentView.findViewById(R.id.title_tv);
        mViewHolder.titleLl = mParentView.findViewById(R.id.title_ll);
        mViewHolder.otherTv = mParentView.findViewById(R.id.editer_tv);
        // INVISIBLE rather than GONE hides the header's edit label but keeps its space. The top
        // padding pushes the title below the status bar.
        mViewHolder.otherTv.setVisibility(View.INVISIBLE);
        mViewHolder.titleLl.setPadding(0,ScreenUtils.getStatusBarHeight(getActivity()),0,6);

        mViewHolder.settingList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Without a logged-in account, rows 0, 2 and 8 only show the register-or-login prompt and
        // go no further; row 1 is not checked here.
        if(!mDataEngine.isAccountLogined() && (position == 0 || position == 2 || position == 8)){
            new RegisterAndLoginTipDialog(instance,LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT).showDialog();
            return;
        }
        // Rows with no case (4, 7 and anything past 9) leave the intent null. Row 8 clears the
        // cache instead of opening a screen, so nothing is started for it either.
        Intent intent = null;
        switch (position) {
            case 0 :
                intent = new Intent(instance,SetingActivity.class);
                break;
            case 1 :
                intent = new Intent(instance, AccountActivity.class);
                break;
            case 2:
                intent = new Intent(instance, UnitSetActivity.class);
                break;
            case 3: intent = new Intent(instance, RemindWeightActivity.class);
                break;
            case 5:
                intent = new Intent(instance, FeedBackActivity.class);
                break;
            case 6:
                intent = new Intent(instance, AboutOkOkActivity.class);
                break;
            case 8 :
                clearChache();
                break;
            case 9 :
                intent = new Intent(instance, GoogleFitActivity.class);
                break;
        }
        // Only rows that produced an intent start an activity with the slide animation.
        if(intent != null){
            startActivity(intent);
            instance.overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
        }

    }

    private void clearChache(){
        // Shows the cleaning dialog centred over the list and starts it, then clears the cache and
        // refreshes the adapter so its rows redraw after the clear.
        CacheCleanDialog mCleanCache = new CacheCleanDialog(instance);
        mCleanCache.showAtLocation(mViewHolder.settingList, Gravity.CENTER, 0, 0);
        mCleanCache.start();
        DataCleanManager.clearAllCache(instance);
        mSettingAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Views found once in initView; otherTv is the shared header's edit label, hidden on this
     * screen.
     */
    private class ViewHolder {
        public LinearLayout titleLl;
        public TextView title;
        public ListView settingList;
        public TextView otherTv;
    }
}
