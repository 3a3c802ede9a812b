/*
 * Shows the device screen: if DataEngine reports a bonded Bluetooth scale, the container holds a
 * device fragment, otherwise the fragment for an unbound device. The choice is made once, in
 * onCreate.
 */
package com.solbevio.btcontrol.newversion.view.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.solbevio.btcontrol.fragment.DeviceFragment;
import com.solbevio.btcontrol.fragment.UnboundDeviceFragment;
import com.solbevio.btcontrol.upscale.base.SimpleActivity;
import com.solbevio.code.engine.DataEngine;
import com.dalletec.btcontrol.main.R;

/**
 * Description：智能设备
 */
public class SetingActivity extends SimpleActivity {

    private DataEngine mDataEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_setting);
        initValue();
    }

    private void initValue() {
        mDataEngine = DataEngine.getInstance(this);
        // replace rather than add keeps a single fragment in device_fl even when the activity is
        // created again.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mDataEngine.isBluetoothBounded()) {
            transaction.replace(R.id.device_fl, new DeviceFragment());
        } else {
            transaction.replace(R.id.device_fl, new UnboundDeviceFragment());
        }
        transaction.commit();
    }
}
