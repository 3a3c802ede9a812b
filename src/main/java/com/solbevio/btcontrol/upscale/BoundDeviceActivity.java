/*
 * Pairs a scale over Bluetooth by scanning, showing the found scale's live reading, and saving it
 * when the user confirms. Each resume registers the BLEController receiver, starts scanning and
 * plays the search animation, and each pause undoes this. BLEController reports back through
 * onStateChange, which refreshes the Bluetooth or location warning, and through onBound, which
 * switches from the search layout to the found layout and shows readings. The isStartSearch flag
 * makes that switch happen once per search; onPause, reSearch and Bluetooth coming back on set it
 * again. Confirming stamps and stores the scale through ScaleParser, requests its product info,
 * and replaces the whole activity stack with NewMainActivity.
 */
package com.solbevio.btcontrol.upscale;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbevio.btcontrol.helper.BLEController;
import com.solbevio.btcontrol.helper.HttpsBusiness;
import com.solbevio.btcontrol.newversion.view.activity.NewMainActivity;
import com.solbevio.btcontrol.upscale.base.CommonNoBarActivity;
import com.solbevio.code.business.JsonMapper;
import com.solbevio.code.business.ScaleParser;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.listener.ApiImplListener;
import com.solbevio.code.util.ActivityUtil;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.code.util.TimeUtil;
import com.solbevio.mode.RoleDataInfo;
import com.solbevio.mode.ScaleInfo;
import com.solbevio.mode.json.JsonProductInfo;
import com.dalletec.btcontrol.main.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 蓝牙连接秤
 */

public class BoundDeviceActivity extends CommonNoBarActivity implements View.OnClickListener, BLEController.OnBlEChangeListener {

    public static final String UP_SCALE = "upScale";

    private ViewHolder mViewHolder;

    private BLEController mBleController;

    private boolean isStartSearch = true;

    private AnimationDrawable animationDrawable;

    private ScaleInfo mScaleInfo;

    private HttpsBusiness api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering with ActivityUtil lets finishAllActivity in toActivity close this screen
        // along with the rest of the stack.
        ActivityUtil.getInstance().addActivity(this);
        setContentSubView(R.layout.item_bound_device);
        setHandBtoStr(getString(R.string.tutorialUnbound));
        setBaseLlBg(R.color.activityBackground);
        setHandBtoColor(R.color.white);
        setCloseVisibity(View.GONE);
        api = new HttpsBusiness(this);
        initView();
    }

    private void initView() {
        mViewHolder = new ViewHolder();
        mViewHolder.state1Layout = findViewById(R.id.state1Layout);
        mViewHolder.state2Layout = findViewById(R.id.state2Layout);
        mViewHolder.research = findViewById(R.id.bound_device_research);
        mViewHolder.bluetooth_state = findViewById(R.id.bluetooth_state);
        mViewHolder.sure = findViewById(R.id.bound_device_sure);
        mViewHolder.tip = findViewById(R.id.bound_tip);
        mViewHolder.value = findViewById(R.id.bound_value);
        mViewHolder.unit = findViewById(R.id.bound_unit);
        mViewHolder.animtor = findViewById(R.id.bound_animation);
        mViewHolder.animtor.setImageResource(R.drawable.ble_bound_animation);
        mViewHolder.research.setOnClickListener(this);
        mViewHolder.sure.setOnClickListener(this);

        // The controller is created with setBound(true) and sends its callbacks to this activity,
        // so every UI change after a scan arrives through onStateChange or onBound.
        mBleController = BLEController.create(this);
        mBleController.setBound(true);
        mBleController.setOnBLEChangeListener(this);
    }

    @Override
    protected void onHandClick(View v) {
        super.onHandClick(v);
        onFinish(v);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Receiver, warning text, scan and animation are started on every resume and stopped in
        // onPause, so scanning runs only while this screen is in front.
        mBleController.registerReceiver(this);
        setBlueToothState();
        mBleController.startSearch();
        startAnimation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Resetting the flag means the first scale found after the user comes back switches the
        // view again.
        isStartSearch = true;
        mBleController.unregisterReceiver(this);
        mBleController.stopSeach();
        mBleController.reBound();
        stopAnimation();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mViewHolder.research) {
            reSearch();
        } else if (v == mViewHolder.sure) {
            bound();
        }
    }

    /**
     * The Bluetooth message takes priority over the location message. For example, with Bluetooth
     * on and location off, only the location text is shown, and with both on the warning is
     * hidden.
     */
    public void setBlueToothState() {
        boolean bluetoothState = mBleController.isBluetoothEnable();
        boolean locationEnable = mBleController.isLocationEnable(this);
        if (!bluetoothState) {
            mViewHolder.bluetooth_state.setText(R.string.bound_open_bluetooth);
            mViewHolder.bluetooth_state.setVisibility(View.VISIBLE);
        } else if (!locationEnable) {
            mViewHolder.bluetooth_state.setText(R.string.locationServiceNotOpen);
            mViewHolder.bluetooth_state.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.bluetooth_state.setVisibility(View.GONE);
        }
    }

    private void startAnimation() {
        // The animation starts only while the search layout is showing. The drawable is kept so
        // stopAnimation can stop it later.
        if (mViewHolder.state1Layout.getVisibility() == View.VISIBLE) {
            animationDrawable = (AnimationDrawable) mViewHolder.animtor.getDrawable();
            animationDrawable.start();
        }
    }

    private void stopAnimation() {
        if (animationDrawable != null) {
            // Clearing the reference makes a second stopAnimation call do nothing.
            animationDrawable.stop();
            animationDrawable = null;
        }
    }

    @Override
    public void onStateChange(int status, String address, int message) {
        switch (status) {
            case BLEController.STATE_BT_OFF:
                // Clearing the flag stops onBound from switching layouts while Bluetooth is off.
                isStartSearch = false;
                setBlueToothState();
                break;
            case BLEController.STATE_BT_ON:
                // When Bluetooth returns, scanning restarts and the next found scale may switch
                // the view again.
                mBleController.reBound();
                mBleController.startSearch();
                isStartSearch = true;
                setBlueToothState();
                break;
            case BLEController.STATE_LOCATION:
                setBlueToothState();
                break;
        }
    }


    @Override
    public void onBound(ScaleInfo mScaleInfo, String value, int tipResId) {
        this.mScaleInfo = mScaleInfo;
        if (mScaleInfo == null) return;
        // The callback is posted to the UI thread because it updates views, and it returns early
        // if the activity is finishing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (BoundDeviceActivity.this == null || BoundDeviceActivity.this.isFinishing())
                    return;
                // Only the first reading of a search swaps in the found layout and stops the
                // animation; later readings just update the text.
                if (isStartSearch) {
                    showBoundView();
                    stopAnimation();
                    isStartSearch = false;
                }
                // An empty value shows the arrow background and uses tipResId as the tip's string
                // resource. Otherwise the reading is shown with the unit from StandardUtil.
                if (value.isEmpty()) {
                    mViewHolder.value.setText("");
                    mViewHolder.unit.setText("");
                    mViewHolder.unit.setVisibility(View.GONE);
                    mViewHolder.value.setBackgroundResource(R.mipmap.jiantou_scale);
                    mViewHolder.tip.setText(tipResId);
                } else {
                    mViewHolder.unit.setVisibility(View.VISIBLE);
                    mViewHolder.unit.setText(StandardUtil.getInstance(BoundDeviceActivity.this).getWeightExchangeUnit());
                    // Removes the arrow background that the empty-value branch sets, so the number
                    // is shown on a plain background.
                    mViewHolder.value.setBackgroundColor(0);
                    mViewHolder.value.setText(value);
                    mViewHolder.tip.setText(R.string.tutorialBoundTip);
                }
            }
        });
    }

    private void showBoundView() {
        mViewHolder.state1Layout.setVisibility(View.GONE);
        mViewHolder.state2Layout.setVisibility(View.VISIBLE);
    }

    /**
     * The scale is stamped with the logged-in account id and the current time as "yyyy-MM-dd
     * HH:mm:ss", then saved before the product request and navigation. The product reply can
     * therefore arrive after this screen has finished.
     */
    private void bound() {
        mScaleInfo.setAccount_id(DataEngine.getInstance(this).getAccount().getId());
        mScaleInfo.setLast_time(TimeUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        ScaleParser.getInstance(this).setScale(mScaleInfo);
        getProduct();
        ScaleParser.getInstance(this).setBluetoothState(1);
        toActivity();
    }
    
    /**
     * Returns to the search layout and animation and sets the flag again, so the next found scale
     * switches the view once more.
     */
    private void reSearch() {
        mViewHolder.state1Layout.setVisibility(View.VISIBLE);
        mViewHolder.state2Layout.setVisibility(View.GONE);
        startAnimation();
        mBleController.reBound();
        isStartSearch = true;
    }

    private void toActivity() {
        Intent intent = new Intent(this, NewMainActivity.class);
        intent.putExtra("bluetoothUpScale", true);
        startActivity(intent);
        // finishAllActivity clears the registered stack and finish closes this screen, so back
        // from NewMainActivity does not return here.
        ActivityUtil.getInstance().finishAllActivity();
        finish();
    }

    /**
     * A successful reply is stored in ScaleParser's product map under the product id as a string,
     * so id 12 becomes key "12". A failure leaves the map unchanged.
     */
    private void getProduct() {
        if (mScaleInfo != null) {
            api.getProductInfo(mScaleInfo.getProduct_id(), null);
            api.setApiImplListener(new ApiImplListener() {
                @Override
                public void onSuccess(Object obj, Type key) {
                    if (obj != null) {
                        JsonProductInfo info = JsonMapper.fromJson(obj, JsonProductInfo.class);
                        Map map = ScaleParser.getInstance(BoundDeviceActivity.this).getProductMap();
                        map.put("" + mScaleInfo.getProduct_id(), info);
                        ScaleParser.getInstance(BoundDeviceActivity.this).setProductMap(map);
                    }
                }

                @Override
                public void onFailure(String errorString, int flag) {

                }
            });
        }
    }

    /**
     * state1Layout holds the search animation and state2Layout the found scale's value, unit and
     * tip.
     */
    class ViewHolder {
        LinearLayout state1Layout;
        LinearLayout state2Layout;
        ImageView animtor;
        TextView research;
        TextView sure;
        TextView tip;
        TextView value;
        TextView unit;

        TextView bluetooth_state;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBleController.unregisterReceiver(this);
        // Any drawing cache bitmap of the animation view is recycled when the screen is destroyed.
        Bitmap mBitmap = mViewHolder.animtor.getDrawingCache();
        if (mBitmap != null) {
            mBitmap.recycle();
        }
        System.gc();
    }

    /**
     * This screen takes no action on history sync, data changes or role matching from the
     * controller.
     */
    @Override
    public void syncHistoryEnd(List<RoleDataInfo> list) {

    }

    @Override
    public void onDataChange(boolean firmState, RoleDataInfo dataInfo) {

    }

    @Override
    public void onMachRole(RoleDataInfo dataInfo, ArrayList<Integer> arrayList) {

    }
}
