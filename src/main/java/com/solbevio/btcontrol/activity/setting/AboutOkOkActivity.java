/*
 * Shows the installed app version and lets the user ask a server whether a newer version is
 * available. Tapping the check view shows a loading dialog and sends one update request. The
 * listener set in onCreate closes that dialog on either outcome. On success the reply is mapped to
 * JsonAppUpdateInfo and a tip dialog shows the new version and its upgrade time; tapping the
 * dialog starts UpdataServer with that info. On failure the server message is shown as a toast.
 */
package com.solbevio.btcontrol.activity.setting;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.solbevio.btcontrol.activity.CommonActivity;
import com.solbevio.btcontrol.helper.HttpsBusiness;
import com.solbevio.btcontrol.service.UpdataServer;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.listener.ApiImplListener;
import com.solbevio.code.util.ScreenUtils;
import com.solbevio.mode.json.JsonAppUpdateInfo;
import com.solbevio.view.dialog.LoadDialog;
import com.solbevio.view.dialog.TipDialog;
import com.solbevio.view.text.CustomTextView;
import com.google.gson.Gson;
import com.dalletec.btcontrol.main.R;

import java.lang.reflect.Type;

public class AboutOkOkActivity extends CommonActivity {

    /**
     * version shows a label followed by the current version name; check is the view the user taps
     * to start an update check.
     */
    private CustomTextView version,check;

    /**
     * Created once in onCreate with a single listener, so every tap on check reports back through
     * the same onSuccess and onFailure.
     */
    private HttpsBusiness api;

    private LoadDialog mLoadDialog;

    private TipDialog mTipDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentSubView(R.layout.activity_about_okok, R.string.settingAboutOkok);
        // Created before any click so the check handler can show it and both callbacks can dismiss
        // it.
        mLoadDialog = LoadDialog.getShowDialog(this);
        api = new HttpsBusiness(AboutOkOkActivity.this);
        api.setApiImplListener(new ApiImplListener() {
            @Override
            public void onSuccess(Object result, Type type) {
                closeLoadDialog();
                Gson gson = new Gson();
                // The result is serialized back to JSON and parsed again, so whatever object the
                // listener delivers is mapped onto JsonAppUpdateInfo by field name.
                final JsonAppUpdateInfo appInfo = gson.fromJson(gson.toJson(result), JsonAppUpdateInfo.class);
                String tip = getString(R.string.settingAppUpdateTestHas) + appInfo.getVersion() + "\n" +  getString(R.string.settingAppUpdateTime) + appInfo.getUpgrade_time();

                // The dialog is made on the first successful check; later successes reshow that
                // same dialog with the latest text.
                if(mTipDialog == null) {
                    mTipDialog = new TipDialog(AboutOkOkActivity.this,(int)(ScreenUtils.getScreenWidth(AboutOkOkActivity.this)*0.8f),LinearLayout.LayoutParams.WRAP_CONTENT);
                }
                mTipDialog.setText(tip);
                mTipDialog.showDialog();
                // A new listener is set on each success, so a tap always passes the appInfo from
                // the latest check to the service.
                mTipDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AboutOkOkActivity.this, UpdataServer.class);
                        intent.putExtra("titleId", R.string.appName);
                        // putExtra only accepts this object because JsonAppUpdateInfo is
                        // Serializable or Parcelable.
                        intent.putExtra("JsonAppUpdateInfo", appInfo);
                        startService(intent);
                    }
                });
            }

            @Override
            public void onFailure(String msg, int code) {
                closeLoadDialog();
                showToast(msg);
            }
        });
        version = findViewById(R.id.about_okok_version);
        version.setText(getString(R.string.settingVersion) + DataEngine.getInstance(this).getVersionName());
        check = findViewById(R.id.about_check_update);
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadDialog.show();
                // The request sends the platform "android", the current version name, an empty
                // string and the device SDK level.
                api.softUpdateCheck("android", DataEngine.getInstance(AboutOkOkActivity.this).getVersionName(), "", Build.VERSION.SDK);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialogs so they are not left showing when the activity goes away.
        closeLoadDialog();
        if (mTipDialog != null) {
            mTipDialog.dismiss();
        }
    }

    private void closeLoadDialog(){
        if(mLoadDialog != null)
        {
            mLoadDialog.dismiss();
        }
    }
}
