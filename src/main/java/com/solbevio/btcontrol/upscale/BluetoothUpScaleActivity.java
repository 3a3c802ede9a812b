/*
 * Runs the screen where the user steps on a Bluetooth scale. The screen moves among three layouts:
 * waiting for Bluetooth (1), weighing (2), and timed out with a retry button (3). currState tracks
 * the layout and refreshState applies it. BLEController callbacks, attached between onResume and
 * onPause, switch states on connection events and deliver live and locked weights. A locked weight
 * is assigned to the current role or to one picked through matching and a role dialog, then saved
 * and announced by a local broadcast before the activity finishes. A background countdown from
 * startSchedule moves state 1 to 2 after about 5 s and, unless stopSchedule halts it, ends in
 * state 3 with Bluetooth stopped after about 60 s.
 */
package com.solbevio.btcontrol.upscale;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solbevio.btcontrol.activity.family.RoleAddActivity;
import com.solbevio.btcontrol.helper.BLEController;
import com.solbevio.btcontrol.newversion.config.Config;
import com.solbevio.btcontrol.newversion.utils.DataProcessor;
import com.solbevio.btcontrol.upscale.base.CommonNoBarActivity;
import com.solbevio.btcontrol.upscale.widget.MatchRoleDialog;
import com.solbevio.btcontrol.upscale.widget.WaveView;
import com.solbevio.code.business.DelayTimer;
import com.solbevio.code.business.ImageBusiness;
import com.solbevio.code.business.ScaleParser;
import com.solbevio.code.db.RoleDBUtil;
import com.solbevio.code.db.RoleDataDBUtil;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.util.LogUtil;
import com.solbevio.code.util.ScreenUtils;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.mode.RoleDataInfo;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.ScaleInfo;
import com.solbevio.view.CircleImageView;
import com.dalletec.btcontrol.main.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BluetoothUpScaleActivity extends CommonNoBarActivity {
    private static final String TAG = "BluetoothUpScaleActivity";
    private ScaleInfo mScaleInfo;
    /**
     * Request code for RoleAddActivity; onActivityResult acts on results carrying it.
     */
    private static final int ADD_ROLE_REQUEST = 12;
    TextView bluetoothState;
    CircleImageView user_logo_clv;
    TextView user_name;
    ImageView jiantou,jiantouScale;

    LinearLayout state1Layout;

    TextView state2Value;
    TextView state2Unit, state2Tip;
    FrameLayout state2Layout;
    WaveView stateAnim;

    TextView  state3AgainBto;
    LinearLayout state3Layout;
    private BLEController mBleController;
    private MatchRoleDialog matchRoleDialog;

    /**
     * Weight reading waiting for a role. It is set from a locked reading in onDataChange or from a
     * role-match callback, then saved under the chosen role by the showMatchDailog click handler
     * or by onActivityResult.
     */
    private RoleDataInfo weightEntity;
    /**
     * Set while a role-match dialog is offered, so repeated onMachRole callbacks open one dialog.
     * Cleared by an unlocked reading, Bluetooth turning on or off, a disconnect, or onDestroy.
     */
    private boolean mV14MatchingUser = false;

    /**
     * Handler handed to the role-match dialog through DelayTimer. When a message reaches it, the
     * dialog's selected role, if any, is sent back to the scale with reSelecteRole and the dialog
     * is closed.
     */
    private DelayTimer checker = new DelayTimer(new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (matchRoleDialog != null) {
                if(matchRoleDialog.getRole()!=null){
                    mBleController.reSelecteRole(matchRoleDialog.getRole().getId());
                }
                matchRoleDialog.dismiss();
            }
            return true;
        }
    }));
    private BLEController.OnBlEChangeListener onBlEChangeListener = new BLEController.OnBlEChangeListener() {

        @Override
        public void onBound(ScaleInfo scaleInfo, String value, int tipResId) {
        }

        @Override
        public void onMachRole(final RoleDataInfo roleDataInfo, final ArrayList<Integer> matchedRoleLists) {
            // The first match while the flag is clear opens a dialog; later calls are dropped
            // until something resets the flag.
            if (!mV14MatchingUser) {
                mV14MatchingUser = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onMachWeightEntity(roleDataInfo, matchedRoleLists);
                    }
                });
            }
        }

        @Override
        public void onDataChange(final boolean isLock, final RoleDataInfo roleDataInfo) {
            // Callbacks can arrive after the activity is destroyed; the view updates are skipped
            // then.
            if (isDestroyed()) {
                return;
            }
            // An unlocked reading re-arms onMachRole, so the next match can open a dialog again.
            if (!isLock) {
                mV14MatchingUser = false;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    currState = 2;
                    // Stopping the countdown here keeps TIME_END from switching to state 3 while
                    // readings arrive.
                    stopSchedule=true;
                    refreshState();
                    // refreshState puts the placeholder image and empty text into the value field,
                    // so setState2Value must run after it or the reading would be wiped.
                    setState2Value(roleDataInfo);
                    // Only a locked reading is stored and assigned to a role; unlocked ones just
                    // update the display.
                    if (isLock) {
                        weightEntity = roleDataInfo;
                        onWeight(weightEntity);
                    }
                }
            });

        }

        @Override
        public void onStateChange(final int state, String address, int message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (state == BLEController.STATE_BT_OFF || state == BLEController.STATE_BT_ON || state == BLEController.STATE_DISCONNECTED) {
                        mV14MatchingUser = false;
                    }
                    if (state == BLEController.STATE_BT_OFF) {
                        currState = 1;
                        refreshState();
                    }
                    if (state == BLEController.STATE_BT_ON) {
                        currState = 1;
                        refreshState();
                    }

                    // Any live link to the scale stops the countdown and shows the weighing
                    // layout.
                    if (state == BLEController.STATE_READY || state == BLEController.STATE_CONNECTED || state == BLEController.STATE_SYNCED) {
                        stopSchedule=true;
                        currState = 2;
                        refreshState();
                    }

                    // If Bluetooth or location is off, a disconnect leaves the layout unchanged.
                    if (state == BLEController.STATE_DISCONNECTED
                            && mBleController.isBluetoothEnable()
                            && mBleController.isLocationEnable(BluetoothUpScaleActivity.this)) {
                        currState = 1;
                        refreshState();
                    }
                }
            });
        }

        @Override
        public void syncHistoryEnd(List<RoleDataInfo> list) {

        }
    };

    boolean speakUpScaleTage = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentSubView(R.layout.activity_bluetooth_up_scale);
        setHandBtoVisibity(View.GONE);
        setBaseLlBg(R.color.activityBackground);

        initViews();

        mBleController = BLEController.create(this);
        mScaleInfo = ScaleParser.getInstance(this).getScale();


        // For V15 scales the role is matched from the reading in onWeight, so the current user's
        // avatar and name are hidden.
        user_logo_clv.setVisibility(ScaleParser.getInstance(this).isOKOKV15() ? View.GONE : View.VISIBLE);
        user_name.setVisibility(ScaleParser.getInstance(this).isOKOKV15() ? View.GONE : View.VISIBLE);

        // Avatar and name are filled, from DataEngine's current role, only when they are visible.
        if (user_logo_clv.getVisibility() == View.VISIBLE)
            ImageBusiness.setIcon(user_logo_clv, DataEngine.getInstance(this).getCurRole()
                    .getIcon_image_path(), R.mipmap.default_head_image);
        if (user_name.getVisibility() == View.VISIBLE)
            user_name.setText(DataEngine.getInstance(this).getCurRole().getNickname());

        startAnimation();

        // currState starts at 1, so this shows the waiting layout and, through setBlueToothState,
        // starts the first countdown before Bluetooth is started.
        refreshState();
        initBlutooth();

        onBlEChangeListener.syncHistoryEnd(null);
        state3AgainBto.setOnClickListener(this);
    }

    private void initViews() {
        bluetoothState = findViewById(R.id.bluetoothState);
        user_logo_clv = findViewById(R.id.user_logo_clv);
        user_name = findViewById(R.id.user_name);
        jiantou = findViewById(R.id.jiantou);
        jiantouScale= findViewById(R.id.jiantouScale);
        state1Layout = findViewById(R.id.state1Layout);
        state2Value = findViewById(R.id.state2Value);
        state2Unit = findViewById(R.id.state2Unit);
        state2Tip = findViewById(R.id.state2Tip);
        state2Layout = findViewById(R.id.state2Layout);
        stateAnim= findViewById(R.id.stateAnim);
        state3AgainBto= findViewById(R.id.state3AgainBto);
        state3Layout= findViewById(R.id.state3Layout);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The listener is attached in onResume and removed in onPause, so this activity receives
        // no callbacks while paused.
        mBleController.setOnBLEChangeListener(onBlEChangeListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBleController.setOnBLEChangeListener(null);
    }

    /**
     * Registers the controller's receiver and starts connecting with reconnection allowed and
     * binding off, then resets its state. Runs from onCreate and from the retry button;
     * pauseBlutooth undoes these steps.
     */
    private void initBlutooth() {
        LogUtil.i(TAG, "====initBlutooth:" + this.toString());
        mBleController.registerReceiver(this);
        mBleController.connectBluetooth();
        mBleController.setBound(false);
        mBleController.setReConnectable(true);
        mBleController.initState();
    }

    private void pauseBlutooth() {
        mBleController.unregisterReceiver(this);
        mBleController.setBound(false);
        mBleController.setReConnectable(false);
        mBleController.disconnectBluetooth();
    }

    /**
     * Offers the matched roles in a dialog so the user can pick one. A null list, or ids with no
     * stored role, show nothing, and the matching flag then stays set until a reset event.
     */
    private void onMachWeightEntity(RoleDataInfo roleDataInfo, ArrayList<Integer> matchedRoleLists) {
        if (matchedRoleLists == null) {
            return;
        }
        this.weightEntity = roleDataInfo;
        List<RoleInfo> roles = findRolesbyID(matchedRoleLists);
        if (!roles.isEmpty()) {
            matchRoleDialog = null;
            // Built with the checker handler, so a message to it also reselects the dialog's role
            // and closes the dialog.
            matchRoleDialog = new MatchRoleDialog(this, this.weightEntity, roles, checker, false);

            matchRoleDialog.setOnGridItemClicklisenter(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tells the scale which role to use; nothing is saved here.
                    mBleController.reSelecteRole(matchRoleDialog.getRole(position).getId());
                    matchRoleDialog.dismiss();
                }
            });
            matchRoleDialog.showDialog();
        }
    }

    /**
     * Looks up each id under the current account, keeping list order and dropping ids with no
     * stored role. For ids [3, 7] where only role 3 exists, the result holds just role 3. Null or
     * empty input gives an empty list.
     */
    private List<RoleInfo> findRolesbyID(ArrayList<Integer> matchedRoleLists) {
        List<RoleInfo> roles = new ArrayList<>();
        if (matchedRoleLists != null && !matchedRoleLists.isEmpty()) {
            for (Integer id : matchedRoleLists) {
                RoleInfo roleInfo = RoleDBUtil.getInstance(this).findRoleById(DataEngine.getInstance(this).getAccount().getId(), id);

                if (roleInfo != null) {
                    roles.add(roleInfo);
                }
            }
        }
        return roles;
    }

    /**
     * On V15 scales DataProcessor either names one role, which is saved at once, or returns
     * candidates to pick from in a dialog. Other scales save the reading under the current role.
     */
    private void onWeight(RoleDataInfo roleDataInfo) {
        if (ScaleParser.getInstance(BluetoothUpScaleActivity.this).isOKOKV15()) {

            DataProcessor.AddedWeightData.onDataMatch(BluetoothUpScaleActivity.this, roleDataInfo, new DataProcessor.OnDataMatchCallBack() {
                @Override
                public void matched(RoleDataInfo entity, RoleInfo roleInfo) {
                    addNewRoleData(entity, roleInfo);
                }

                @Override
                public void unMatch(RoleDataInfo entity, ArrayList<RoleInfo> canDidatetedRoles) {
                    showMatchDailog(canDidatetedRoles, entity);
                }
            });
        } else {
            addNewRoleData(roleDataInfo, DataEngine.getInstance(BluetoothUpScaleActivity.this).getCurRole());
        }

    }

    public void showMatchDailog(ArrayList<RoleInfo> weightableActUsersList, RoleDataInfo roleDataInfo) {
        // Any earlier dialog is closed first, so one is shown at a time.
        if (matchRoleDialog != null) {
            if (matchRoleDialog.isShowing()) {
                matchRoleDialog.dismiss();
            }
            matchRoleDialog = null;
        }
        matchRoleDialog = new MatchRoleDialog(this, roleDataInfo,
                weightableActUsersList, true);
        //设置用户切换点击监听
        matchRoleDialog.setOnGridItemClicklisenter(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A null role at the clicked position opens role creation, and the reading is then
                // saved in onActivityResult.
                final RoleInfo user = matchRoleDialog.getRole(position);
                if (user == null) {
                    statrtAddRoleActivity();
                } else {
                    // Saves the weightEntity field rather than the roleDataInfo argument;
                    // onDataChange sets that field to the same locked reading just before onWeight
                    // runs. The role list is then resent to the scale.
                    addNewRoleData(weightEntity, user);
                    mBleController.reSendAllRoleInfoV11();
                }
                matchRoleDialog.dismiss();
            }
        });
        matchRoleDialog.showDialog();

    }


    public void statrtAddRoleActivity() {
        int roleSize = RoleDBUtil.getInstance(this).getRoleCount(DataEngine.getInstance(this).getAccount().getId());
        // An account holds at most 8 roles. With 8 stored, a toast is shown and no screen opens.
        if (roleSize >= 8) {
            Toast.makeText(this, getString(R.string.myselfNoAdd), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, RoleAddActivity.class);
        // The new role comes back through onActivityResult under ADD_ROLE_REQUEST.
        intent.putExtra("isMatch", true);
        startActivityForResult(intent, ADD_ROLE_REQUEST);
    }

    private void addNewRoleData(final RoleDataInfo  roleDataInfo, final RoleInfo roleInfo) {
        // Makes the chosen role current, tags the reading with its id, derives fat values from
        // impedance, and stores the reading before announcing it.
        DataEngine.getInstance(this).setRole(roleInfo);
        roleDataInfo.setRole_id(roleInfo.getId());
        // 根据用户的阻抗值，自动计算体脂和内脏脂肪
        StandardUtil.getInstance(this).fillFatWithImpedance(roleDataInfo, roleInfo);
        RoleDataDBUtil.getInstance(this).createRoleData(roleDataInfo);
        Config.upScaleSuccess=true;
        //发送广播
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 1000 ms the role and reading go out in a local ACTION_DATA_FINSH broadcast
                // and the activity closes. The Handler posts on the looper of the calling thread.
                Intent intent = new Intent();
                intent.setAction("ACTION_DATA_FINSH");
                intent.putExtra("CURE_INFO", roleInfo);
                intent.putExtra("CURE_DATA", roleDataInfo);
                LocalBroadcastManager.getInstance(BluetoothUpScaleActivity.this)
                        .sendBroadcast(intent);
                finish();
            }
        },1000);

    }


    @Override
    protected void onOtherClick(View v) {
        super.onOtherClick(v);
       // Retry from state 3. refreshState already starts a countdown via setBlueToothState; the
       // explicit startSchedule replaces it, so the earlier task sees scheduleTimer changed and
       // exits. Bluetooth is restarted because TIME_END stopped it.
       if(v==state3AgainBto){
           currState = 1;
           refreshState();
           initBlutooth();
           startSchedule();
       }
    }

    /**
     * Resets stopSchedule and starts a countdown. If Bluetooth or location is off, it sets
     * stopSchedule again and shows the matching prompt, so the loop ends at its next check and no
     * timeout runs while the user must enable them.
     */
    public void setBlueToothState() {
        stopSchedule=false;
        startSchedule();
        boolean bluetoothEn = mBleController.isBluetoothEnable();
        boolean locationEn = mBleController.isLocationEnable(this);
        if (!bluetoothEn) {
            stopSchedule = true;
            bluetoothState.setText(R.string.bound_open_bluetooth);
            bluetoothState.setVisibility(View.VISIBLE);
        } else if (!locationEn) {
            stopSchedule = true;
            String text = getString(R.string.locationServiceNotOpen);
            bluetoothState.setText(text);
            bluetoothState.setVisibility(View.VISIBLE);
        } else {
            bluetoothState.setVisibility(View.GONE);
        }
        if (speakUpScaleTage && bluetoothState.getVisibility() == View.GONE) {
            speakUpScaleTage = false;
        }
    }

    public void setState2Value(RoleDataInfo entity) {
        // The weight is converted to the display unit by StandardUtil using the reading's scale
        // property, and the placeholder background set by refreshState is removed.
        state2Value.setText(StandardUtil.getInstance(this).getWeightExchangeValue(entity.getWeight(), "", entity.getScaleProperty()));
        state2Value.setBackgroundResource(0);
        state2Unit.setVisibility(View.VISIBLE);
        state2Unit.setText(StandardUtil.getInstance(this).getWeightExchangeUnit());
    }

    private void startAnimation() {
        stateAnim.start();
        // The arrow moves down 30 dp and back once per second, restarting forever, while the wave
        // animation runs alongside.
        ObjectAnimator jiantouAnim = ObjectAnimator.ofFloat(jiantou,
                "translationY",
                0f, ScreenUtils.dip2px(this,30), 0f);
        jiantouAnim.setDuration(1000);
        jiantouAnim.setRepeatCount(ObjectAnimator.INFINITE);
        jiantouAnim.setRepeatMode(ObjectAnimator.RESTART);
        jiantouAnim.start();
    }

    /**
     * Shows the layout for currState and hides the other two; any other value changes nothing.
     * State 1 also re-runs setBlueToothState, which restarts the countdown, so each return to
     * state 1 begins a fresh 60 s when Bluetooth and location are on.
     */
    public void refreshState() {
        if (currState == 1) {
            state1Layout.setVisibility(View.VISIBLE);
            state2Layout.setVisibility(View.GONE);
            state3Layout.setVisibility(View.GONE);
            setBlueToothState();
        } else if (currState == 2) {
            state2Layout.setVisibility(View.VISIBLE);
            // The value field shows the arrow image with no text until setState2Value fills it.
            state2Value.setBackgroundResource(R.mipmap.jiantou_scale);
            state2Value.setText("");
            state2Unit.setVisibility(View.GONE);
            state1Layout.setVisibility(View.GONE);
            state3Layout.setVisibility(View.GONE);
        }else if(currState==3){
            state3Layout.setVisibility(View.VISIBLE);
            state1Layout.setVisibility(View.GONE);
            state2Layout.setVisibility(View.GONE);
        }

    }

    /**
     * 1 为 state1 状态，2 为 state2 状态，3 为 state3 状态
     */
    private int currState = 1;
    /**
     * Message codes sent from the countdown thread to timeHandler.
     */
    private static final int TIME_END=1;
    private static final int TIME_FIVE_TYPE=2;
    /**
     * Checked by the countdown loop before each one-second sleep. It is set on a connection or a
     * reading, and when Bluetooth or location is off.
     */
    private boolean stopSchedule=false;
    /**
     * Latest countdown started; an older task sees it has been replaced and exits.
     */
    private volatile Timer scheduleTimer;
    /**
     * Each call starts a new Timer thread that counts 60 down by 1 per second after a 100 ms
     * delay. At sum 55 (about 5 s) it posts TIME_FIVE_TYPE, and at 0 (about 60 s) it posts
     * TIME_END. It stops early once stopSchedule is true, the activity is finishing or a later
     * call has started another countdown.
     */
    public void startSchedule() {
        final Timer timerThread = new Timer();
        scheduleTimer = timerThread;
        timerThread.schedule(new TimerTask() {
            int sum = 60;

            @Override
            public void run() {
                // After TIME_END at sum 0 the loop sleeps once more, reaching -1 before it exits.
                while (sum >= 0 && !isFinishing() && scheduleTimer == timerThread) {
                    if(stopSchedule)
                        return;
                    // An interrupted sleep skips the decrement, so that second is counted again.
                    try {
                        Thread.sleep(1000);
                        sum--;
                        if (sum == 60 - 5) {
                            timeHandler.sendEmptyMessage(TIME_FIVE_TYPE);
                        }
                        if (sum == 0) {
                            timeHandler.sendEmptyMessage(TIME_END);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 100);
    }

    /**
     * Bound to the looper of the thread that constructed the activity, so the countdown's messages
     * change views there. TIME_END has no break and falls into TIME_FIVE_TYPE, whose check then
     * fails because currState is already 3.
     */
    Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME_END:
                    currState=3;
                    refreshState();
                    pauseBlutooth();
                case TIME_FIVE_TYPE:
                    // If the screen is still waiting after 5 s, it switches to the weighing
                    // prompt. The countdown keeps running, so without a connection state 3 follows
                    // at 60 s.
                    if (currState == 1) {
                        currState = 2;
                        refreshState();
                    }
                default:
                    break;
            }

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A role created from the match dialog receives the pending weightEntity, and the scale
        // gets the updated role list.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ADD_ROLE_REQUEST) {
                if (data != null) {
                    RoleInfo user = (RoleInfo) data.getSerializableExtra(RoleInfo.ROLE_KEY);
                    addNewRoleData(weightEntity, user);
                    mBleController.reSendAllRoleInfoV11();
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Back works only while waiting in state 1; it is ignored in the weighing and timeout
        // states.
        if(currState==1)
             super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "====onDestroy:" + this.toString());
        // Clears the matching flag, stops Bluetooth and leaves the scale; the listener was already
        // detached in onPause.
        mV14MatchingUser = false;
        pauseBlutooth();

        mBleController.awayScale();
    }

}
