/*
 * Writes the user's weight to Google Fit. FitnessOptions ask for write access to the weight type.
 * buildFitnessBody checks that the last signed-in Google account holds that permission. If it does
 * not, the permission is requested through GoogleSignIn, with the result returning to the activity
 * under GOOGLE_FIT_PERMISSIONS_REQUEST_CODE; if it does, a one-hour weight data point is inserted
 * via the History client. A PrefsUtil flag records whether the user turned the feature on.
 */
package com.solbevio.code.business;

import android.content.pm.PackageInfo;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.solbevio.code.util.PrefsUtil;
import com.solbevio.mode.RoleDataInfo;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.tasks.Task;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class NewGoogleFit {
    private static final String LOG_TAG ="NewGoogleFit";
    private FragmentActivity context;
    /**
     * Masking with 0x0000ffff keeps the code in 0..65535, the range FragmentActivity accepts for
     * request codes; it comes from this object's identity hash, so each instance can get a
     * different code.
     */
    public final int GOOGLE_FIT_PERMISSIONS_REQUEST_CODE = System
            .identityHashCode(this) & 0x0000ffff;
    private FitnessOptions fitnessOptions;
    private PrefsUtil mPrefsUtil;

    public NewGoogleFit(FragmentActivity context) {
        this.context = context;
        mPrefsUtil = PrefsUtil.getInstance(context);
        fitnessOptions = FitnessOptions.builder()
                .addDataType(DataType.TYPE_WEIGHT, FitnessOptions.ACCESS_WRITE)
                .build();
    }

    public boolean isGooglePlayOK() {
        // True only when the last signed-in account already holds the write permission in
        // fitnessOptions.
        return GoogleSignIn.hasPermissions(
                GoogleSignIn.getLastSignedInAccount(context),
                fitnessOptions);
    }

    public boolean isGoogleFitInstall(){
     // Scans every installed package for the Google Fit package name; flag 0 asks for no extra
     // package details.
     List<PackageInfo> packageInfos=context.getPackageManager().getInstalledPackages(0);//找到所有安装在android上的应用
        if(packageInfos!=null){
            for(int i=0;i<packageInfos.size();i++){
                PackageInfo packageInfo=packageInfos.get(i);
              if(packageInfo.packageName.equals("com.google.android.apps.fitness")){
                  return true;
              }
            }
        }
        return false;
    }

    public boolean isGoogleFitEnable(){
        // The flag is stored as the text "true" or "false"; a missing value defaults to "false",
        // and any other text also reads as false.
        return Boolean.parseBoolean(mPrefsUtil.getValue("cur_google_fit","false"));
    }

    public void setGoogleFitEnable(boolean enable){
         mPrefsUtil.setValue("cur_google_fit",enable+"");
    }

    public void buildFitnessBody(RoleDataInfo info) {
        if (!isGooglePlayOK()) {
            // Without permission this only asks for it; the weight passed in is neither written
            // nor kept, so nothing is inserted until a later call finds the permission in place.
            connect();
        } else {
            insertBodyData(info);
        }
    }

    // 请求授权
    public void connect() {
        GoogleSignIn.requestPermissions(context,
                GOOGLE_FIT_PERMISSIONS_REQUEST_CODE,
                GoogleSignIn.getLastSignedInAccount(context),
                fitnessOptions);
    }
    /**
     * 断开连接
     */
    public void disConnect() {
        Fitness.getConfigClient(context, GoogleSignIn.getLastSignedInAccount(context)).disableFit();
    }

    /**
     * Writes the weight to Google Fit as a data point covering the last hour.
     * @param info
     */
    private void insertBodyData(RoleDataInfo info) {
        Calendar cal = Calendar.getInstance();
        Date now = new Date();
        cal.setTime(now);
        long endTime = cal.getTimeInMillis();
        // endTime is read before the hour is subtracted from the same Calendar, so the order of
        // these two reads decides which end is which.
        cal.add(Calendar.HOUR_OF_DAY, -1);
        long startTime = cal.getTimeInMillis();
        DataSource dataSource =
                new DataSource.Builder()
                        .setAppPackageName(context)
                        .setDataType(DataType.TYPE_WEIGHT)
                        .setStreamName("NewGoogleFit - weight")
                        .setType(DataSource.TYPE_RAW)
                        .build();
        DataSet dataSet = DataSet.create(dataSource);
        DataPoint point = dataSet
                .createDataPoint()
                .setTimeInterval(startTime, endTime,
                        TimeUnit.MILLISECONDS);
        point.getValue(Field.FIELD_WEIGHT).setFloat(info.getWeight());
        dataSet.add(point);
        // insertData returns a Task that is not waited on; the log line runs as soon as the
        // request is submitted, not when it completes.
        Task<Void> pendingResult =Fitness.getHistoryClient(context,GoogleSignIn.getLastSignedInAccount(context)).insertData(dataSet);
        Log.i(LOG_TAG,"+++上传成功！+++"+pendingResult.toString());
    }
}
