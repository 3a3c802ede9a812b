/*
 * Turns Google Fit syncing on or off. On create it warns when Google Play services are not usable
 * and labels the button from the stored enabled flag. A tap while enabled disconnects at once and
 * clears the flag. A tap while disabled shows a loading dialog and calls connect, whose outcome
 * comes back through onActivityResult. There, only an OK result carrying the Fit permissions
 * request code sets the flag; every other case clears it, and the dialog is closed in all cases.
 */
package com.solbevio.btcontrol.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solbevio.btcontrol.activity.CommonActivity;
import com.solbevio.code.business.NewGoogleFit;
import com.solbevio.code.util.LogUtil;
import com.solbevio.view.dialog.LoadDialog;
import com.solbevio.view.text.CustomTextView;
import com.dalletec.btcontrol.main.R;

public class GoogleFitActivity extends CommonActivity {
    private static final String TAG = "GoogleFitActivity";

    private CustomTextView connectView;

    private CustomTextView tip;

    private NewGoogleFit newGoogleFit;

    private LoadDialog mLoadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentSubView(R.layout.activity_google_fit, R.string.settingGoogleFit);
        connectView = findViewById(R.id.google_fit_connect);
        tip = findViewById(R.id.google_fit_tip);
        mLoadDialog = LoadDialog.getShowDialog(this);
        newGoogleFit = new NewGoogleFit(this);
        connectView.setVisibility(View.INVISIBLE);
        // Only the tip text changes here; the connect button is still shown and can be tapped.
        if (!newGoogleFit.isGooglePlayOK()) {
            tip.setText(R.string.settingGoogleFitPlayServer);
        }
        connectView.setVisibility(View.VISIBLE);
        // When syncing is already on, the button offers to disconnect; otherwise it offers to
        // connect.
        if (newGoogleFit.isGoogleFitEnable()) {
            connectView.setText(R.string.settingGoogleFitdis);
        } else {
            connectView.setText(R.string.settingGoogleFit);
        }
        connectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored flag, not the button label, decides which action a tap takes.
                if (newGoogleFit.isGoogleFitEnable()) {
                    newGoogleFit.disConnect();
                    GoogleFitActivity.this.connectView.setText(R.string.settingGoogleFit);
                    newGoogleFit.setGoogleFitEnable(false);
                } else {
                    // The loading dialog stays up until onActivityResult closes it.
                    mLoadDialog.show();
                    newGoogleFit.connect();
                }

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i(TAG, "+++返回值++"+resultCode);
        if (resultCode == Activity.RESULT_OK) {
            // A result of OK with any other request code is still treated as a failure, and the
            // flag is cleared.
            if (requestCode == newGoogleFit.GOOGLE_FIT_PERMISSIONS_REQUEST_CODE) {
                newGoogleFit.setGoogleFitEnable(true);
                GoogleFitActivity.this.connectView.setText(R.string.settingGoogleFitdis);
                showToast(R.string.settingGoogleFitSuccess);
                tip.setText(R.string.settingGoogleFitTip);
            } else {
                newGoogleFit.setGoogleFitEnable(false);
                showToast(R.string.settingGoogleFitFailed);
            }
        } else {
            newGoogleFit.setGoogleFitEnable(false);
            showToast(R.string.settingGoogleFitFailed);
        }
        // Runs after every branch, so the dialog shown by the connect tap is always dismissed.
        closeLoadDailog();
    }

    private void closeLoadDailog() {
        if (mLoadDialog != null) {
            mLoadDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeLoadDailog();
        // After dismissal the field is cleared, so any later closeLoadDailog call skips the
        // dialog.
        mLoadDialog = null;
    }
}
