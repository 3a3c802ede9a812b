/*
 * A stand-in for the Bluetooth LE body-fat scale, which these machines lack, for Robolectric tests.
 * Through Robolectric's Bluetooth shadows it advertises with a MAC, a name and manufacturer data
 * (product id, type id, scale property, live weight), accepts the app's GATT connection while
 * awake (one service with a notify and a write characteristic), keeps the commands the app writes,
 * answers the request for stored records with the records given to it, and sends weight frames:
 * changing, then locked with the impedance. The byte layout is the one BLEController describes.
 */
package scalestub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class StandInScale {
    static final UUID SERVICE = UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000ffb1-0000-1000-8000-00805f9b34fb");
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final byte[] GET_STORED = {0x10, 0x04, 0x48, 0x01, 0x01, 0x01};

    public final String mac;
    /** Commands the app wrote, in order. */
    public final List<byte[]> commands = new ArrayList<>();
    /** Records kept while no phone was there, {kg, impedance, epoch seconds}; handed over once. */
    public final List<double[]> stored = new ArrayList<>();
    private final Context context;
    private final BluetoothDevice device;
    private final String name;
    private final int productId, typeId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean awake;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;

    public StandInScale(Context context, String mac, String name, int productId, int typeId) {
        this.context = context;
        this.mac = mac;
        this.name = name;
        this.productId = productId;
        this.typeId = typeId;
        device = manager().getAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    private BluetoothManager manager() {
        return (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    }

    /** Wakes up and advertises once to every scan running now (kg 0: nobody on it). */
    public void advertise(float kg) {
        awake = true;
        int w = Math.round(kg * 100);
        byte[] n = name.getBytes();
        byte[] record = new byte[3 + 2 + n.length + 10];
        System.arraycopy(new byte[]{2, 1, 6, (byte) (n.length + 1), 9}, 0, record, 0, 5);
        System.arraycopy(n, 0, record, 5, n.length);
        System.arraycopy(new byte[]{9, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) (productId >> 8), (byte) productId,
                (byte) typeId, 0, (byte) (w >> 8), (byte) w}, 0, record, 5 + n.length, 10);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), -55, System.nanoTime());
        for (ScanCallback callback : new ArrayList<>(shadowOf(manager().getAdapter().getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(1, result);
        }
    }

    public boolean isConnected() {
        return gatt != null;
    }

    /** Goes to sleep: the link drops and no connection is accepted until the next advertise. */
    public void sleep() {
        awake = false;
        if (gatt != null) shadowOf(gatt).notifyDisconnection(mac);
    }

    /** Someone steps on: the weight changes, then locks with the impedance measured. */
    public void weigh(float kg, int impedance) {
        for (float part : new float[]{0.3f, 0.8f, 1f}) send(1, kg * part, 0, 0);
        send(2, kg, impedance, 0);
    }

    private void send(int kind, float kg, long impedance, long seconds) {
        int w = Math.round(kg * 100);
        byte[] f = {(byte) 0xCA, (byte) kind, 0, (byte) (w >> 8), (byte) w, (byte) (impedance >> 8), (byte) impedance,
                (byte) (seconds >> 24), (byte) (seconds >> 16), (byte) (seconds >> 8), (byte) seconds, 0};
        for (int i = 0; i < 11; i++) f[11] ^= f[i];
        notify.setValue(f);
        app.onCharacteristicChanged(gatt, notify, f);
    }

    private void accept(BluetoothGatt g) {
        if (!awake) return;
        ShadowBluetoothGatt shadow = shadowOf(g);
        app = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED) gatt = null;
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] command = c.getValue().clone();
                commands.add(command);
                if (Arrays.equals(command, GET_STORED)) {
                    main.post(() -> {
                        for (double[] r : stored) send(3, (float) r[0], (long) r[1], (long) r[2]);
                        stored.clear();
                        send(4, 0, 0, 0);
                    });
                }
                app.onCharacteristicWrite(g, c, status);
            }
        });
        main.post(() -> {
            gatt = g;
            shadow.notifyConnection(mac);
        });
    }
}
