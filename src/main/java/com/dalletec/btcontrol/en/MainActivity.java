/*
 * Gates app start behind a stored privacy-agreement flag and a runtime permission request. If the
 * flag is unset, a privacy dialog is shown and its `canle`/`sure` callbacks either close the
 * activity or save agreement and continue. On API 23 and later, the permission set from
 * `PermissionUtils` is requested only if any of it is missing. Once all are granted, or on older
 * systems, the welcome screen opens and this activity finishes; a denial also finishes it.
 */
package com.dalletec.btcontrol.en;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.solbevio.btcontrol.AppEntry;
import com.solbevio.btcontrol.DilogClickListener;
import com.solbevio.btcontrol.PrivacyPermissionDilog;
import com.solbevio.code.util.PrefsUtil;

public class MainActivity extends Activity implements DilogClickListener {
    private Context _context;
    /**
     * Ties the `requestPermissions` call to `onRequestPermissionsResult`, which ignores results
     * carrying any other code.
     */
    private static final int ACCESS_COARSE_LOCATION_REQUEST_CODE = 7;
    private PrivacyPermissionDilog privacyPermissionDilog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _context=this;


        //手机先判断协议状态
        if (!PrefsUtil.getInstance(MainActivity.this).getPrivacyAgreementStatus()) {
            if (privacyPermissionDilog == null) {
                privacyPermissionDilog = new PrivacyPermissionDilog(_context, this);
            }
            privacyPermissionDilog.show();
        } else {
            initPermistion();
        }

    }

    private void initPermistion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtils.hasSelfPermissions(this, PermissionUtils.getPermistion())) {
                ActivityCompat.requestPermissions(this, PermissionUtils.getPermistion(), ACCESS_COARSE_LOCATION_REQUEST_CODE);//申请权限
            } else {
                //权限同意
                startApp();
            }
        } else {
            //版本小于23
            startApp();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case ACCESS_COARSE_LOCATION_REQUEST_CODE:
                // An interrupted request yields an empty `grantResults`, which `verifyPermissions`
                // treats as denied, so the activity finishes.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    // All Permissions Granted 权限同意
                    startApp();
                } else {
                    //没有权限   关闭启动页
                    finish();
                }
                break;
        }
    }


    /**
     * 启动欢迎页
     */
    private void startApp() {
        AppEntry.welcome(_context);
        // Finishing here means pressing back from the welcome screen does not return to this gate.
        finish();
    }



    /************************************隐私协议的点击事件***************************/

    @Override
    public void canle() {
        finish();
    }

    @Override
    public void sure() {
        // The agreement is saved before asking for permissions, so later launches skip the dialog
        // even if permissions are then refused.
        PrefsUtil.getInstance(_context).setPrivacyAgreementStatus(true);
        initPermistion();
    }
}
