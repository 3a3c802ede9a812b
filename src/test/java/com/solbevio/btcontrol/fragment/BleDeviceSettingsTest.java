/*
 * Drives the bound scale's settings screen under Robolectric, starting each test with bound(1) so
 * SetingActivity opens with a scale record already stored. The info test follows the device_info
 * row into DeviceInfoActivity and reads its list through rows(). It then builds a second
 * DeviceInfoActivity from the same intent with the server unreachable, so the same text must come
 * from ScaleParser's product map. The unbind test taps device_unbound twice: cancel must keep the
 * binding, confirm must clear it, stop scanning, ignore later advertising and finish the screen.
 */
package com.solbevio.btcontrol.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalletec.btcontrol.main.R;
import com.solbevio.btcontrol.activity.setting.DeviceInfoActivity;
import com.solbevio.btcontrol.helper.BleTestBase;
import com.solbevio.btcontrol.newversion.view.activity.SetingActivity;
import com.solbevio.code.business.ScaleParser;
import com.solbevio.code.engine.CsBtEngine;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.engine.HttpsEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * J22: the bound scale's settings: product info and unbinding.
 */
@RunWith(RobolectricTestRunner.class)
public class BleDeviceSettingsTest extends BleTestBase {

    /**
     * Flattens the adapter into one "first=second;" pair per row, taking cells 0 and 1 of each
     * item cast to String[]; for example an item {"Product", "Body scale"} becomes "Product=Body
     * scale;".
     */
    private static String rows(ListView list) {
        ListAdapter a = list.getAdapter();
        StringBuilder b = new StringBuilder();
        // Checking the adapter inside the loop condition makes an unset adapter yield "" instead
        // of throwing.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            b.append(((String[]) a.getItem(i))[0]).append('=').append(((String[]) a.getItem(i))[1]).append(';');
        }
        return b.toString();
    }

    @Test
    public void productInfoFromTheServerThenFromTheCache() throws Exception {
        // The record must exist before setupActivity, since the screen is built from the stored
        // scale.
        bound(1);
        SetingActivity settings = Robolectric.setupActivity(SetingActivity.class);
        settings.findViewById(R.id.device_info).performClick();
        // The captured intent is reused for both DeviceInfoActivity builds below.
        Intent info = shadowOf(settings).getNextStartedActivity();
        assertEquals(DeviceInfoActivity.class.getName(), info.getComponent().getClassName());
        ListView list = Robolectric.buildActivity(DeviceInfoActivity.class, info).setup().get().findViewById(R.id.company_info);
        // The list is filled after setup returns, so the test waits for its adapter before reading
        // rows.
        await(() -> list.getAdapter() != null);
        assertEquals("Product=Body scale;Model=BS-1;", rows(list));
        // Product 7 now sits in the parser's map, and the offline build below depends on it.
        assertTrue(ScaleParser.getInstance(ctx).getProductMap().containsKey("7"));

        // the server out of reach: the cached product
        System.setProperty(HttpsEngine.BASE_PROPERTY, "http://127.0.0.1:1/v3");
        // With the base property pointing at a port that cannot answer, this list can only be
        // filled from the product cached at the first load.
        ListView cached = Robolectric.buildActivity(DeviceInfoActivity.class, info).setup().get().findViewById(R.id.company_info);
        await(() -> cached.getAdapter() != null);
        assertEquals("Product=Body scale;Model=BS-1;", rows(cached));
    }

    @Test
    public void unbindForgetsTheScaleAfterConfirming() {
        bound(1);
        // Connecting registers exactly one LE scan callback, asserted next as the baseline that
        // unbinding must bring to zero.
        CsBtEngine.getInstance(ctx).connect(MAC);
        BluetoothManager bt = (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
        assertEquals(1, shadowOf(bt.getAdapter().getBluetoothLeScanner()).getScanCallbacks().size());
        SetingActivity settings = Robolectric.setupActivity(SetingActivity.class);
        settings.findViewById(R.id.device_unbound).performClick();
        // Cancel comes first to show that opening the tip dialog alone does not unbind.
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_dialog_cancel).performClick();
        assertTrue(DataEngine.getInstance(ctx).isBluetoothBounded());

        settings.findViewById(R.id.device_unbound).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_dialog_sure).performClick();
        assertFalse(DataEngine.getInstance(ctx).isBluetoothBounded());
        // After confirming, the stored scale keeps a record whose mac is "0".
        assertEquals("0", ScaleParser.getInstance(ctx).getScale().getMac());
        assertEquals(0, shadowOf(bt.getAdapter().getBluetoothLeScanner()).getScanCallbacks().size());
        // The scale advertises after unbinding, and idle() runs the queued work, so any reconnect
        // attempt would already show in isConnected().
        scale.advertise(0);
        idle();
        assertFalse(scale.isConnected());
        assertTrue(settings.isFinishing());
    }
}
