/*
 * Lets the user add a weight by hand after a scale update, or move on to Bluetooth pairing.
 * onHandClick opens a weight entry dialog: a stone and pound picker when the saved unit is stone,
 * otherwise WeightAddDialog. Confirming either dialog stores the weight, display value and scale
 * property in fields and opens a role picker. Picking a role records the reading through
 * DataEngine, makes that role current, broadcasts ACTION_DATA_FINSH and finishes. It then syncs
 * the record to Google Fit under set conditions and uploads it to the server, whose reply writes
 * the server id back into the local row.
 */
package com.solbevio.btcontrol.upscale;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solbevio.btcontrol.helper.HttpsBusiness;
import com.solbevio.btcontrol.upscale.base.CommonNoBarActivity;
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
import com.solbevio.view.dialog.RoleGridDialog;
import com.solbevio.view.dialog.STWeightSelectDialog;
import com.solbevio.view.dialog.WeightAddDialog;
import com.google.gson.Gson;
import com.dalletec.btcontrol.main.R;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 更新秤成功（跳转到添加体重页面）
 */
public class UpScaleFirstActivity extends CommonNoBarActivity {

    private static final String TAG = "UpScaleFirstActivity";

    /**
     * The click listener is this activity, so a tap reaches the base class's click handling.
     */
    TextView addFacility;
    /**
     * This flag is passed as true to BoundDeviceActivity when moving on to pairing.
     */
    public static final String UP_SCALE = "upScale";

    private LinearLayout connectLl;

    private WeightAddDialog mWeightAddDialog;

    private STWeightSelectDialog mStWeightSelectDialog;

    private RoleGridDialog mRoleGridDialog;

    /**
     * mWeight holds the weight in kilograms in the stone branch, mValue the text as entered, and
     * mScaleProperty the byte passed to DataEngine.onAddWeight.
     */
    private float mWeight;
    private String mValue;

    private byte mScaleProperty;

    private NewGoogleFit newGoogleFit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentSubView(R.layout.activity_up_scale_firest);
        setHandBtoVisibity(View.GONE);
        setBaseLlBg(R.color.activityBackground);
        initViews();
        addFacility.setOnClickListener(this);
    }

    private void initViews() {
        addFacility = findViewById(R.id.addFacility);
        connectLl = findViewById(R.id.connect_ll);
        upLoadData = new HttpsBusiness(this);
        newGoogleFit = new NewGoogleFit(this);
    }

    @Override
    protected void onOtherClick(View v) {
        super.onOtherClick(v);
        // Opens pairing with UP_SCALE set and finishes this screen, so back does not return here.
        Intent intent = new Intent(this, BoundDeviceActivity.class);
        intent.putExtra(UP_SCALE, true);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onHandClick(View v) {
        super.onHandClick(v);

        showWeightAddDialog();
    }

    private void showWeightAddDialog () {
        // 1403: stone weight unit
        if(PrefsUtil.getInstance(this).getIntWeightUnit() == StandardUtil.UNIT_ST){
            closeSTWeightAddDialog();
            mStWeightSelectDialog = new STWeightSelectDialog(this , "" , STWeightSelectDialog.MODE_DYNAMIC_ADD_WEIGHT ,  DataEngine.getInstance(this).getCurRole());
            mStWeightSelectDialog.showAtLocation(connectLl, Gravity.BOTTOM, 0, 0);
            mStWeightSelectDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stone and pound parts are joined as "st:lb", with pounds as a float, and
                    // ST2KG converts that string to kilograms.
                    String stValue = mStWeightSelectDialog.getStValue() + ":" + (float) mStWeightSelectDialog.getLbValue();
                    float mkgValue = WeightUnitUtil.ST2KG(stValue) ;
                    mWeight = mkgValue;
                    mValue = stValue;
                    mScaleProperty = 25;
                    showRoleDialog();
                }

            });
        }
        else{
            closeWeightAddDialog();
            // The dialog is sized to 90% of the screen width and its content height.
            mWeightAddDialog = new WeightAddDialog(UpScaleFirstActivity.this, (int) (ScreenUtils.getScreenWidth(this) * 0.9f), ViewGroup.LayoutParams.WRAP_CONTENT);
            mWeightAddDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWeight = mWeightAddDialog.getValue();
                    mValue = mWeightAddDialog.getScaleValue();
                    mScaleProperty = mWeightAddDialog.getScaleProperty();
                    showRoleDialog();
                }
            });
            mWeightAddDialog.showDialog();
        }
    }

    /**
     * Dismisses any open dialog and drops the reference, so a new dialog always replaces the old
     * one. Calling it with no dialog open is harmless.
     */
    private void closeSTWeightAddDialog(){
        if(mStWeightSelectDialog != null){
            mStWeightSelectDialog.dismiss();
        }
        mStWeightSelectDialog = null;
    }

    private void closeWeightAddDialog(){
        if(mWeightAddDialog != null){
            mWeightAddDialog.dismiss();
        }
        mWeightAddDialog = null;
    }

    private void closeRoleDialog(){
        if(mRoleGridDialog != null){
            mRoleGridDialog.dismiss();
        }
        mRoleGridDialog = null;
    }

    private void showRoleDialog(){
        closeRoleDialog();
        // Every role from DataEngine.findRoleALL is offered in the picker.
        mRoleGridDialog = new RoleGridDialog(UpScaleFirstActivity.this, DataEngine.getInstance(UpScaleFirstActivity.this).findRoleALL(), (int) (ScreenUtils.getScreenWidth(UpScaleFirstActivity.this) * 0.9f), ViewGroup.LayoutParams.WRAP_CONTENT);
        mRoleGridDialog.setOnGridItemClicklisenter(roleSelectlisenter);
        mRoleGridDialog.showDialog();
    }

    OnGridItemClicklisenter roleSelectlisenter = new OnGridItemClicklisenter() {
        @Override
        public void onItemClick(RoleInfo roleInfo, int position) {
            // The reading is recorded for the picked role using the weight, value and property
            // stored by whichever weight dialog was confirmed.
            final RoleDataInfo roleDataInfo = DataEngine.getInstance(UpScaleFirstActivity.this).onAddWeight(mWeight, mValue, mScaleProperty, roleInfo);
            DataEngine.getInstance(UpScaleFirstActivity.this).setRole(roleInfo);
            Intent finishIntent = new Intent();
            finishIntent.setAction("ACTION_DATA_FINSH");
            finishIntent.putExtra("CURE_INFO", roleInfo);
            finishIntent.putExtra("CURE_DATA", roleDataInfo);
            // Listeners of ACTION_DATA_FINSH get the chosen role under CURE_INFO and the reading
            // under CURE_DATA.
            LocalBroadcastManager.getInstance(UpScaleFirstActivity.this).sendBroadcast(finishIntent);
            // finish only schedules closing, so updateRoleData still runs and starts the upload.
            finish();

            updateRoleData(roleDataInfo);
        }
    };

    /**
     * Created in initViews; it sends the reading to the server and reports back through upDateApi.
     */
    private HttpsBusiness upLoadData;
    ApiImplListener upDateApi = new ApiImplListener() {
        @Override
        public void onSuccess(Object obj, Type key) {
            if (obj == null) return;
            Gson gson = new Gson();
            // The reply is turned into a RoleDataInfo array by converting it to JSON and back.
            // Only the first entry is used to find the local row with the same role id and weight
            // time, and that row then takes the server's id and role id.
            RoleDataInfo[] roleDataInfo = gson.fromJson(gson.toJson(obj), RoleDataInfo[].class);
            if (roleDataInfo.length > 0) {
                RoleDataInfo dataInfo = RoleDataDBUtil.getInstance(UpScaleFirstActivity.this).findRoleDataByRoleIdAndTime(roleDataInfo[0].getRole_id(), roleDataInfo[0].getWeight_time());
                if (dataInfo != null) {
                    dataInfo.setId(roleDataInfo[0].getId());
                    dataInfo.setRole_id(roleDataInfo[0].getRole_id());
                    RoleDataDBUtil.getInstance(UpScaleFirstActivity.this).modifyRoleDataByTime(dataInfo);
                }
            }
        }

        @Override
        public void onFailure(String errorString, int flag) {

        }
    };
    /**
     * Google Fit gets the record only when its id matches the main role's id, an account is logged
     * in and Fit is enabled. The server upload always happens.
     */
    private void updateRoleData(RoleDataInfo roleDataInfo){

            // google fit 上传数据
            if ((roleDataInfo.getId() == DataEngine.getInstance(UpScaleFirstActivity.this).getMainRole().getId()
                    && DataEngine.getInstance(UpScaleFirstActivity.this).isAccountLogined()) && newGoogleFit.isGoogleFitEnable()) {
                LogUtil.i(TAG, "++UpScaleFirstActivity上传到服务器+");
                newGoogleFit.buildFitnessBody(roleDataInfo);
            }

            // 上传到了服务器
            ArrayList<String> deleteTime = new ArrayList<>();
            // The weight time is cut to its yyyy-MM-dd day, and parseLocalRoleData is given that
            // day and the record's role id before the upload.
            deleteTime.add(TimeUtil.dateFormatChange(roleDataInfo.getWeight_time() , "yyyy-MM-dd HH:mm:ss" , "yyyy-MM-dd"));
            DataEngine.getInstance(UpScaleFirstActivity.this).parseLocalRoleData(roleDataInfo.getRole_id() , deleteTime);

            ArrayList<RoleDataInfo> dataInfos = new ArrayList<RoleDataInfo>();
            dataInfos.add(roleDataInfo);
            // The listener is set before the request so the reply is handled by upDateApi.
            upLoadData.setApiImplListener(upDateApi);
            upLoadData.updateRoleData(dataInfos);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Google Fit is enabled only by a successful result for its permission request code. Any
        // other request code or result turns it off.
        if (resultCode == Activity.RESULT_OK) {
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
