package com.solbevio.btcontrol.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solbevio.btcontrol.service.UpdataServer;
import com.solbevio.mode.json.JsonAppUpdateInfo;
import com.dalletec.btcontrol.main.R;

/**
 * Opened from the failed-download notification of a required update: shows the required version
 * and starts the download again. The app cannot be used on, so back leaves it.
 */
public class MandatoryUpgradeActivity extends Activity implements View.OnClickListener {

    private JsonAppUpdateInfo appInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mandatory_upgrade);
        appInfo = (JsonAppUpdateInfo) getIntent().getSerializableExtra("JsonAppUpdateInfo");
        ((TextView) findViewById(R.id.mandatory_upgrade_version)).setText(getString(R.string.settingAppUpdateTestHas)
                + appInfo.getVersion() + "\n" + getString(R.string.settingAppUpdateTime) + appInfo.getUpgrade_time());
        findViewById(R.id.mandatory_upgrade_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Same extras as AboutOkOkActivity gives UpdataServer.
        Intent intent = new Intent(this, UpdataServer.class);
        intent.putExtra("titleId", R.string.appName);
        intent.putExtra("JsonAppUpdateInfo", appInfo);
        startService(intent);
    }

    @Override
    public void onBackPressed() {
        // Closes every screen of the app's task, not just this one.
        finishAffinity();
    }
}
