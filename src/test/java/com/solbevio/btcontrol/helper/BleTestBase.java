/*
 * Sets up Bluetooth tests on top of CloudTestBase. Before each test it grants the scan, connect
 * and fine-location permissions, turns the adapter on, installs account ACCOUNT in DataEngine,
 * registers product 7 on the server and creates `scale` at MAC with product 7 and type 1. idle()
 * drains the main looper. member() stores a role and an optional reading, and bound() writes the
 * scale record that the settings screens read.
 */
package com.solbevio.btcontrol.helper;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.solbevio.code.business.CloudTestBase;
import com.solbevio.code.business.ScaleParser;
import com.solbevio.code.db.RoleDBUtil;
import com.solbevio.code.db.RoleDataDBUtil;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.mode.AccountInfo;
import com.solbevio.mode.RoleDataInfo;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.ScaleInfo;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import scalestub.StandInScale;

/**
 * Bluetooth on and allowed, an account (id 5), the cloud stand-in with the
 * scale's product (7), and the stand-in scale (body-fat type 1 unless a test makes another).
 */
public abstract class BleTestBase extends CloudTestBase {
    /**
     * The same address is used by `scale` and by bound(), so a stored binding matches the device
     * that advertises.
     */
    protected static final String MAC = "C0:FF:EE:00:00:01";
    /**
     * Every role and reading that member() writes carries this account id, matching the account
     * set in DataEngine.
     */
    protected static final int ACCOUNT = 5;
    protected StandInScale scale;

    @Before
    public void bluetoothOn() {
        // Granting both the BLUETOOTH_SCAN/CONNECT permissions and fine location covers the
        // permission checks of both newer and older Android levels.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        bluetooth(true);
        AccountInfo account = new AccountInfo();
        account.setId(ACCOUNT);
        DataEngine.getInstance(ctx).setAccount(account);
        // Product 7 is the id that both `scale` and bound() use, so product lookups find this
        // entry.
        server.addProduct(7, 3, "Body scale", "BS-1");
        scale = new StandInScale(ctx, MAC, "Scale", 7, 1);
    }

    protected static void idle() {
        // Runs everything queued on the main looper, so broadcasts and posted callbacks finish
        // before a test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Switches Bluetooth and tells the app as the system does. */
    protected void bluetooth(boolean on) {
        BluetoothAdapter adapter = ((BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // setEnabled only changes what the adapter reports; the ACTION_STATE_CHANGED broadcast is
        // what app receivers react to.
        shadowOf(adapter).setEnabled(on);
        ctx.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        // Idling here means receivers have handled the new state when this method returns.
        idle();
    }

    /** A member of the account, with a last reading of lastKg unless 0. */
    protected RoleInfo member(int id, String name, float lastKg) {
        RoleInfo role = new RoleInfo();
        role.setId(id);
        role.setAccount_id(ACCOUNT);
        role.setNickname(name);
        role.setSex("女");
        role.setBirthday("1990-01-01");
        role.setHeight(165);
        RoleDBUtil.getInstance(ctx).createRole(role);
        // A lastKg of 0 or less stores the member with no reading.
        if (lastKg > 0) {
            RoleDataInfo data = new RoleDataInfo();
            data.setAccount_id(ACCOUNT);
            data.setRole_id(id);
            data.setWeight(lastKg);
            // Every reading written here carries the same fixed weight_time.
            data.setWeight_time("2024-01-01 08:00:00");
            RoleDataDBUtil.getInstance(ctx).createRoleData(data);
        }
        return role;
    }

    /** The scale as binding stores it. */
    protected void bound(int typeId) {
        ScaleInfo info = new ScaleInfo();
        info.setMac(MAC);
        info.setProduct_id(7);
        info.setType_id(typeId);
        ScaleParser.getInstance(ctx).setScale(info);
        // Bluetooth state 1 is stored together with the scale record.
        ScaleParser.getInstance(ctx).setBluetoothState(1);
    }
}
