package com.solbevio.btcontrol.helper;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;

import com.solbevio.btlib.model.device.CsFatScale;
import com.solbevio.btlib.protocal.syncJdInstruction;
import com.solbevio.btlib.protocal.syncLXInstruction;
import com.solbevio.code.business.ScaleParser;
import com.solbevio.code.db.RoleDataDBUtil;
import com.solbevio.code.db.WeightTmpDB;
import com.solbevio.code.engine.CsBtEngine;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.code.util.TimeUtil;
import com.solbevio.mode.RoleDataInfo;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.ScaleInfo;
import com.dalletec.btcontrol.main.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The scale as the bind and weigh screens see it, on top of CsBtEngine.
 * <p>
 * Advertisement (manufacturer data under CsBtEngine.MANUFACTURER_ID): product id (2 bytes), type
 * id (1 = body-fat scale that keeps member profiles), scale property, weight in 10 g steps
 * (2 bytes, 0 while nobody stands on it).
 * <p>
 * Frames from the scale, 12 bytes: 0xCA, kind, scale property, weight in 10 g steps (2),
 * impedance in ohm (2, 0 = none), time in epoch seconds (4, stored records only), xor of the 11
 * bytes before. Kinds: 1 live weight, 2 locked weight, 3 stored record, 4 end of the stored
 * records. Scale property: 0x10 lb, 0x08 jin, else kg shown; 0x04 two decimals. Numbers are
 * big-endian.
 * <p>
 * Commands to the scale once the link is up: the clock (syncLXInstruction.InitReply), the profile
 * of the member about to weigh (syncJdInstruction.syncUserInformation, body-fat scales), then the
 * stored records (syncLXInstruction.GetMeasureData). Stored records belong to nobody yet and go to
 * WeightTmpDB, as does a locked reading no member was chosen for.
 */
public class BLEController implements CsBtEngine.OnEngineListener {

    /** States given to onStateChange. */
    public static final int STATE_BT_OFF = 0, STATE_BT_ON = 1, STATE_DISCONNECTED = CsBtEngine.LINK_DOWN,
            STATE_CONNECTED = CsBtEngine.LINK_UP, STATE_READY = CsBtEngine.LINK_READY, STATE_SYNCED = 6,
            STATE_LOCATION = 10;
    private static final int FRAME_LIVE = 1, FRAME_LOCK = 2, FRAME_RECORD = 3, FRAME_END = 4;

    public interface OnBlEChangeListener {
        /** Binding mode: a scale was found; value is its live weight or "" (then tipResId). */
        void onBound(ScaleInfo scaleInfo, String value, int tipResId);

        /** A locked reading more than one member may own; answer with reSelecteRole. */
        void onMachRole(RoleDataInfo data, ArrayList<Integer> roleIds);

        void onDataChange(boolean isLock, RoleDataInfo data);

        void onStateChange(int state, String address, int message);

        void syncHistoryEnd(List<RoleDataInfo> list);
    }

    private final Context context;
    private final CsBtEngine engine;
    private OnBlEChangeListener listener;
    private boolean bound;
    private boolean reConnectable;
    private boolean connectWanted;
    private boolean registered;
    private String foundMac;
    private CsFatScale pending;
    private final ArrayList<RoleDataInfo> records = new ArrayList<RoleDataInfo>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                state(STATE_LOCATION);
                return;
            }
            int s = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (s == BluetoothAdapter.STATE_OFF) {
                engine.onBluetoothOff();
                keepPending();
                state(STATE_BT_OFF);
            } else if (s == BluetoothAdapter.STATE_ON) {
                if (connectWanted) connectBluetooth();
                state(STATE_BT_ON);
            }
        }
    };

    private BLEController(Context context) {
        this.context = context;
        engine = CsBtEngine.getInstance(context);
        engine.setListener(this);
    }

    public static BLEController create(Context context) {
        return new BLEController(context);
    }

    public void setOnBLEChangeListener(OnBlEChangeListener listener) {
        this.listener = listener;
    }

    /** True: binding mode, every scale found is reported through onBound. */
    public void setBound(boolean bound) {
        this.bound = bound;
    }

    public void setReConnectable(boolean reConnectable) {
        this.reConnectable = reConnectable;
        if (!reConnectable) engine.stopAutoConnect();
    }

    public void registerReceiver(Context c) {
        if (registered) return;
        registered = true;
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        c.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(Context c) {
        if (!registered) return;
        registered = false;
        c.unregisterReceiver(receiver);
    }

    public boolean isBluetoothEnable() {
        return engine.isBluetoothEnable();
    }

    public boolean isLocationEnable(Context c) {
        LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return lm.isLocationEnabled();
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public void startSearch() {
        engine.startSearch();
    }

    public void stopSeach() {
        engine.stopSearch();
    }

    /** A new binding round: the next scale found is reported, whichever it is. */
    public void reBound() {
        bound = true;
        foundMac = null;
    }

    /** Looks for the bound scale and connects to it whenever it wakes up. */
    public void connectBluetooth() {
        String mac = ScaleParser.getInstance(context).getScale().getMac();
        if (mac.equals("0")) return;
        connectWanted = true;
        engine.connect(mac);
    }

    public void disconnectBluetooth() {
        connectWanted = false;
        engine.stopAutoConnect();
        engine.stopSearch();
        engine.closeGATT(false);
        keepPending();
    }

    /** A new weighing round; a scale already linked is reported as ready. */
    public void initState() {
        keepPending();
        records.clear();
        if (engine.isConnected()) state(STATE_READY);
    }

    public void awayScale() {
        keepPending();
        listener = null;
        if (engine.getListener() == this) engine.setListener(null);
    }

    /** The member chosen for the reading of onMachRole: it weighs now and gets the reading. */
    public void reSelecteRole(int roleId) {
        RoleInfo role = DataEngine.getInstance(context).findRole(roleId);
        if (pending == null || role == null) return;
        CsFatScale fat = pending;
        pending = null;
        sendProfile(role);
        give(fat, role);
    }

    public void reSendAllRoleInfoV11() {
        for (RoleInfo role : DataEngine.getInstance(context).findRoleALL()) {
            sendProfile(role);
        }
    }

    private void sendProfile(RoleInfo role) {
        RoleDataInfo last = RoleDataDBUtil.getInstance(context).findLastRoleDataByRoleId(role.getId());
        short weight = (short) (last == null ? 0 : Math.round(last.getWeight() * 10));
        engine.write(syncJdInstruction.syncUserInformation((byte) role.getHeight(),
                (byte) TimeUtil.getAgeThroughBirthday(role.getBirthday()), weight));
    }

    @Override
    public void onFound(String mac, byte[] data) {
        if (!bound || listener == null || data.length < 6) return;
        if (foundMac != null && !foundMac.equals(mac)) return;
        foundMac = mac;
        ScaleInfo info = new ScaleInfo();
        info.setMac(mac);
        info.setProduct_id(u16(data, 0));
        info.setType_id(data[2]);
        float kg = u16(data, 4) / 100f;
        String value = kg > 0 ? StandardUtil.getInstance(context).getWeightExchangeValue(kg, display(kg, data[3]), data[3]) : "";
        listener.onBound(info, value, R.string.reportStateWatting);
    }

    @Override
    public void onLinkChange(int link) {
        if (link == CsBtEngine.LINK_READY) {
            engine.write(syncLXInstruction.InitReply());
            if (!ScaleParser.getInstance(context).isOKOKV15()) {
                sendProfile(DataEngine.getInstance(context).getCurRole());
            }
            engine.write(syncLXInstruction.GetMeasureData());
        } else if (link == CsBtEngine.LINK_DOWN) {
            keepPending();
        }
        state(link);
    }

    @Override
    public void onFrame(byte[] f) {
        if (bound || f.length != 12 || (f[0] & 0xff) != 0xCA) return;
        byte x = 0;
        for (int i = 0; i < 11; i++) x ^= f[i];
        if (x != f[11]) return;
        DataEngine data = DataEngine.getInstance(context);
        CsFatScale fat = new CsFatScale();
        float kg = u16(f, 3) / 100f;
        fat.setWeight(kg);
        fat.setScaleProperty(f[2]);
        fat.setScaleWeight(display(kg, f[2]));
        fat.setImpedance(u16(f, 5));
        switch (f[1]) {
            case FRAME_LIVE:
                if (listener != null) listener.onDataChange(false, data.csFatRoleDataInfo(fat));
                break;
            case FRAME_LOCK:
                onLocked(fat);
                break;
            case FRAME_RECORD:
                RoleDataInfo record = data.csFatRoleDataInfo(fat);
                record.setWeight_time(TimeUtil.dateTimeChange(new Date(u16(f, 7) * 65536000L + u16(f, 9) * 1000L)));
                records.add(record);
                break;
            case FRAME_END:
                for (RoleDataInfo r : records) WeightTmpDB.getInstance(context).add(r);
                if (listener != null) listener.syncHistoryEnd(new ArrayList<RoleDataInfo>(records));
                records.clear();
                state(STATE_SYNCED);
                break;
        }
    }

    /**
     * Scales without member profiles leave the member to the screen. Otherwise the member is the
     * only one whose last weight is within 3 kg, or the current member when none is; with several
     * the screen asks (onMachRole).
     */
    private void onLocked(CsFatScale fat) {
        keepPending();
        DataEngine data = DataEngine.getInstance(context);
        if (listener == null) {
            WeightTmpDB.getInstance(context).add(data.csFatRoleDataInfo(fat));
        } else if (ScaleParser.getInstance(context).isOKOKV15()) {
            listener.onDataChange(true, data.csFatRoleDataInfo(fat));
        } else {
            ArrayList<RoleInfo> roles = data.matchRole((float) fat.getWeight());
            if (roles.size() > 1) {
                pending = fat;
                ArrayList<Integer> ids = new ArrayList<Integer>();
                for (RoleInfo role : roles) ids.add(role.getId());
                listener.onMachRole(data.csFatRoleDataInfo(fat), ids);
            } else {
                give(fat, roles.isEmpty() ? data.getCurRole() : roles.get(0));
            }
        }
    }

    /** The reading goes to this member, who becomes the current one (the screen stores it so). */
    private void give(CsFatScale fat, RoleInfo role) {
        fat.setRoleId(role.getId());
        DataEngine.getInstance(context).setRole(role);
        listener.onDataChange(true, DataEngine.getInstance(context).csFatRoleDataInfo(fat));
    }

    private void keepPending() {
        if (pending == null) return;
        WeightTmpDB.getInstance(context).add(DataEngine.getInstance(context).csFatRoleDataInfo(pending));
        pending = null;
    }

    private void state(int state) {
        if (listener != null) {
            listener.onStateChange(state, ScaleParser.getInstance(context).getScale().getMac(), 0);
        }
    }

    /** The weight as the scale shows it. */
    private static String display(float kg, byte property) {
        float v = (property & 0x18) == 0x10 ? kg * StandardUtil.LB_PER_KG : (property & 0x18) == 0x08 ? kg * 2 : kg;
        return String.format(Locale.US, (property & 0x04) != 0 ? "%.2f" : "%.1f", v);
    }

    private static int u16(byte[] b, int i) {
        return ((b[i] & 0xff) << 8) | (b[i + 1] & 0xff);
    }
}
