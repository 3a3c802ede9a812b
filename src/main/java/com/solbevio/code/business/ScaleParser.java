package com.solbevio.code.business;

import android.content.Context;

import com.solbevio.code.util.PrefsUtil;
import com.solbevio.mode.ScaleInfo;
import com.solbevio.mode.json.JsonProductInfo;

import java.util.Map;

/**
 * The bound scale and the product map. Everything is kept in PrefsUtil's storage, so DataEngine
 * reads back what is written here.
 */
public class ScaleParser {

    private static ScaleParser instance;
    private PrefsUtil mPrefsUtil;

    private ScaleParser(Context context) {
        mPrefsUtil = PrefsUtil.getInstance(context);
    }

    public static synchronized ScaleParser getInstance(Context context) {
        if (instance == null) {
            instance = new ScaleParser(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A scale with MAC "0" when none is bound.
     */
    public ScaleInfo getScale() {
        return mPrefsUtil.getScale();
    }

    public void setScale(ScaleInfo scaleInfo) {
        mPrefsUtil.setScale(scaleInfo);
    }

    /**
     * 1 after binding, 0 after unbinding.
     */
    public void setBluetoothState(int state) {
        mPrefsUtil.setBluetoothState(state);
    }

    public boolean isBluetoothBounded() {
        return mPrefsUtil.getBluetoothState() == 1;
    }

    public Map<String, JsonProductInfo> getProductMap() {
        return mPrefsUtil.getProductMap();
    }

    public void setProductMap(Map<String, JsonProductInfo> productMap) {
        mPrefsUtil.setProductMap(productMap);
    }

    /**
     * A bound scale that is not a body-fat scale (type 1) keeps no user slots, so its readings
     * carry no role and are matched to a member by weight after weighing.
     */
    public boolean isOKOKV15() {
        ScaleInfo scale = getScale();
        return !scale.getMac().equals("0") && scale.getType_id() != 1;
    }
}
