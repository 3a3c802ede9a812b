/*
 * Keeps one Bluetooth LE link to a scale. A low-latency scan reports every advertiser carrying
 * manufacturer data under MANUFACTURER_ID. While auto-connect is on, the advertiser whose MAC
 * matches target gets a GATT connection and the scan stops. The connection then goes through
 * service discovery and the notification descriptor write to LINK_READY, which sets writer and
 * lets write() accept frames. Frames leave the queue one at a time, each only after the previous
 * write is confirmed. Each scan and GATT callback does its work on the main-thread handler and
 * drops events from any handle other than the current gatt.
 */
package com.solbevio.code.engine;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;
import java.util.UUID;

/**
 * The Bluetooth LE link to the scale: scanning, the GATT connection to one scale (by MAC, found
 * by scanning, then reconnected while auto-connect is on) and the byte frames in both directions.
 * What the frames mean is BLEController's business. Every callback reaches the listener on the
 * main thread.
 */
public class CsBtEngine {

    /**
     * Service holding both the notify and the write characteristic; it is looked up after
     * discovery and again when the descriptor write completes.
     */
    private static final UUID SERVICE = UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000ffb1-0000-1000-8000-00805f9b34fb");
    /**
     * Client characteristic configuration descriptor: writing ENABLE_NOTIFICATION_VALUE to it
     * turns notifications on, and the confirmation of that write is what marks the link ready.
     */
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Manufacturer id under which the scale advertises (0xFFFF: no registered company). */
    public static final int MANUFACTURER_ID = 0xFFFF;

    /** Link states given to onLinkChange. */
    public static final int LINK_DOWN = 2, LINK_UP = 4, LINK_READY = 5;

    public interface OnEngineListener {
        /** An advertising scale; data is its manufacturer data. */
        void onFound(String mac, byte[] data);

        /**
         * LINK_UP comes once connected, LINK_READY once notifications are on and writes work, and
         * LINK_DOWN after a disconnect from the scale; closeGATT and onBluetoothOff report
         * nothing.
         */
        void onLinkChange(int link);

        /**
         * Receives each notification's value as a copy taken when it arrived.
         */
        void onFrame(byte[] frame);
    }

    private static CsBtEngine instance;
    private final Context context;
    /**
     * Every Bluetooth callback posts onto this main-looper handler, so their changes to the fields
     * below run one after another on a single thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnEngineListener listener;
    /**
     * True from startSearch until stopSearch or onBluetoothOff; it prevents a second scan from
     * starting and skips stopping a scan that is not running.
     */
    private boolean searching;
    /**
     * Set by connect and cleared by stopAutoConnect or closeGATT(true); while it is set, a
     * matching advertiser is connected and a disconnect restarts the scan.
     */
    private boolean autoConnect;
    /**
     * MAC to connect to, compared without regard to case; null after closeGATT(true).
     */
    private String target;
    /**
     * Current connection, non-null from connectGatt until closeGATT; callbacks for any other
     * handle are ignored.
     */
    private BluetoothGatt gatt;
    /**
     * Write characteristic, set only in onDescriptorWrite; isConnected and write treat non-null as
     * a usable link, so it is null during LINK_UP.
     */
    private BluetoothGattCharacteristic writer;
    /**
     * Frames waiting to be sent, oldest first; emptied whenever the link is closed.
     */
    private final LinkedList<byte[]> queue = new LinkedList<byte[]>();
    /**
     * True while a characteristic write awaits its confirmation, so writeNext never has two frames
     * in flight.
     */
    private boolean writing;

    private CsBtEngine(Context context) {
        // The application context is kept because the single instance outlives whatever activity
        // first asks for it.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; later calls return the same engine.
     */
    public static synchronized CsBtEngine getInstance(Context context) {
        if (instance == null) {
            instance = new CsBtEngine(context);
        }
        return instance;
    }

    public void setListener(OnEngineListener listener) {
        this.listener = listener;
    }

    public OnEngineListener getListener() {
        return listener;
    }

    private BluetoothAdapter adapter() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    public boolean isBluetoothEnable() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    public boolean isConnected() {
        return writer != null;
    }

    public void startSearch() {
        // Does nothing while a scan runs, or when Bluetooth is off or has no adapter.
        if (searching || !isBluetoothEnable()) return;
        BluetoothLeScanner scanner = adapter().getBluetoothLeScanner();
        if (scanner == null) return;
        searching = true;
        // Passing no filters makes every advertiser reach scanCallback, which picks scales by
        // their manufacturer data.
        scanner.startScan(null, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scanCallback);
    }

    public void stopSearch() {
        if (!searching) return;
        searching = false;
        // With Bluetooth off the scanner is not asked for, but searching is still cleared.
        BluetoothLeScanner scanner = isBluetoothEnable() ? adapter().getBluetoothLeScanner() : null;
        if (scanner != null) scanner.stopScan(scanCallback);
    }

    /**
     * Looks for the scale with this MAC and connects when it advertises; while auto-connect is
     * on, a lost link starts the search again.
     */
    public void connect(String mac) {
        // A later call replaces the target, but if a link is already open no search starts, so the
        // new target only takes effect after that link drops.
        target = mac;
        autoConnect = true;
        if (gatt == null) startSearch();
    }

    public void stopAutoConnect() {
        autoConnect = false;
    }

    /**
     * Drops the GATT link without reporting it; forget also clears the scale to connect to.
     */
    public void closeGATT(boolean forget) {
        // The fields are cleared before disconnecting, so the STATE_DISCONNECTED callback for the
        // old handle fails the g != gatt check, and no LINK_DOWN or new search follows.
        BluetoothGatt g = gatt;
        gatt = null;
        writer = null;
        // Unsent frames are dropped and writing is reset, so the next link starts with an empty
        // queue and is not blocked waiting for a confirmation that will never come.
        queue.clear();
        writing = false;
        if (g != null) {
            g.disconnect();
            g.close();
        }
        if (forget) {
            target = null;
            autoConnect = false;
        }
    }

    /**
     * Bluetooth was switched off: scan and link are gone with it.
     */
    public void onBluetoothOff() {
        // The scan is marked stopped without calling stopScan because the adapter is gone;
        // closeGATT(false) keeps target and autoConnect, so a later startSearch can reconnect the
        // same scale.
        searching = false;
        closeGATT(false);
    }

    /** Queues a command frame for the scale; false when no scale is connected. */
    public boolean write(byte[] frame) {
        // Before LINK_READY the frame is refused and not kept for later.
        if (writer == null) return false;
        queue.add(frame);
        writeNext();
        return true;
    }

    private void writeNext() {
        // Returns while a write is in flight, when nothing is queued, or once the link is closed.
        if (writing || queue.isEmpty() || writer == null) return;
        writing = true;
        // The frame leaves the queue before the write is attempted, so a frame the stack refuses
        // is gone rather than retried.
        writer.setValue(queue.poll());
        writer.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        // A refused write brings no confirmation, so writing is cleared here and the next write()
        // call sends the following frame.
        if (!gatt.writeCharacteristic(writer)) {
            writing = false;
        }
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            // Only advertisers with manufacturer data under MANUFACTURER_ID go further; data is
            // the payload that follows that id.
            if (result.getScanRecord() == null) return;
            final byte[] data = result.getScanRecord().getManufacturerSpecificData(MANUFACTURER_ID);
            if (data == null) return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String mac = result.getDevice().getAddress();
                    // Connects only while auto-connect is on, no link exists and the MAC matches,
                    // stopping the scan first; onFound is called for every scale found either way.
                    if (autoConnect && gatt == null && mac.equalsIgnoreCase(target)) {
                        stopSearch();
                        // gatt is set at once, so further advertisements from the same scale do
                        // not open a second connection while this one is being made.
                        gatt = result.getDevice().connectGatt(context, false, gattCallback);
                    }
                    if (listener != null) listener.onFound(mac, data);
                }
            });
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Callbacks from a handle that was closed or replaced in the meantime are
                    // ignored.
                    if (g != gatt) return;
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        link(LINK_UP);
                        // LINK_UP is reported before discovery; writes stay refused until
                        // onDescriptorWrite sets writer.
                        g.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // States other than connected and disconnected are ignored. closeGATT runs
                        // before the report so the listener already sees isConnected false, and
                        // with auto-connect on, the restarted scan reconnects on the next
                        // advertisement.
                        closeGATT(false);
                        link(LINK_DOWN);
                        if (autoConnect) startSearch();
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // If the service is missing nothing more happens and the link stays at
                    // LINK_UP.
                    BluetoothGattService service = g == gatt ? g.getService(SERVICE) : null;
                    if (service == null) return;
                    BluetoothGattCharacteristic notify = service.getCharacteristic(NOTIFY);
                    // Both the local notification switch and the CCC descriptor write are needed
                    // before the scale's notifications reach onCharacteristicChanged.
                    g.setCharacteristicNotification(notify, true);
                    BluetoothGattDescriptor ccc = notify.getDescriptor(CCC);
                    ccc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    g.writeDescriptor(ccc);
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt) return;
                    // Any completion for the current handle, whatever its status, sets writer and
                    // reports LINK_READY.
                    writer = g.getService(SERVICE).getCharacteristic(WRITE);
                    link(LINK_READY);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt) return;
                    // The next queued frame goes out only after this confirmation, whatever its
                    // status.
                    writing = false;
                    writeNext();
                }
            });
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // The value is copied on the Bluetooth thread because a later notification may replace
            // it before the posted runnable runs.
            final byte[] frame = characteristic.getValue().clone();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g == gatt && listener != null) listener.onFrame(frame);
                }
            });
        }
    };

    private void link(int state) {
        if (listener != null) listener.onLinkChange(state);
    }
}
