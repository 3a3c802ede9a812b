/*
 * Reads and writes one private SharedPreferences file: objects are stored as Gson JSON strings
 * under fixed keys, and units, states and flags as ints and a boolean. Every write uses apply,
 * which saves to disk in the background while later reads through this instance see the new value
 * at once. getRoleData and getCategoryInfo return null when nothing is stored, while the other
 * getters fall back to new objects or fixed defaults.
 */
package com.solbevio.code.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solbevio.mode.AccountInfo;
import com.solbevio.mode.HeadInfo;
import com.solbevio.mode.RoleDataInfo;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.ScaleInfo;
import com.solbevio.mode.json.JsonCategoryInfo;
import com.solbevio.mode.json.JsonProductInfo;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's settings file. Objects are kept as JSON. Getters of account, roles, head info, scale
 * and product map never return null: nothing stored gives an empty object (id 0, mac "0").
 * ScaleParser keeps the bound scale, the bound flag and the product map here too.
 */
public class PrefsUtil {

    private static final String FILE = "cs_prefs";
    private static final String KEY_ACCOUNT = "account_info";
    private static final String KEY_ROLE = "role_info";
    private static final String KEY_MAIN_ROLE = "main_role_info";
    private static final String KEY_ROLE_DATA = "role_data";
    private static final String KEY_HEAD = "head_info";
    private static final String KEY_CATEGORY = "category_info";
    private static final String KEY_PRODUCTS = "product_map";
    private static final String KEY_SCALE = "scale_info";
    private static final String KEY_WEIGHT_UNIT = "weight_unit";
    private static final String KEY_LENGTH_UNIT = "length_unit";
    private static final String KEY_NETWORK = "network_state";
    private static final String KEY_BLUETOOTH = "bluetooth_state";
    private static final String KEY_APP_STATE = "app_state";
    private static final String KEY_PRIVACY = "privacy_agreement";
    /**
     * Default for both the weight and the length unit when none has been stored.
     */
    public static final int UNIT_DEFAULT = 1400;

    private static PrefsUtil instance;
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    private PrefsUtil(Context context) {
        prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * One instance per application.
     */
    public static synchronized PrefsUtil getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsUtil(context.getApplicationContext());
        }
        return instance;
    }

    public String getValue(String key, String def) {
        return prefs.getString(key, def);
    }

    public void setValue(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    private void putObject(String key, Object value) {
        // A null value is written as null, which removes the key, so the matching getter falls
        // back to its default.
        prefs.edit().putString(key, value == null ? null : gson.toJson(value)).apply();
    }

    private <T> T getObject(String key, Type type) {
        String json = prefs.getString(key, null);
        // An absent key gives null without parsing; stored JSON is read with the given type, so
        // generic values need a full Type rather than a class.
        return json == null ? null : gson.<T>fromJson(json, type);
    }

    public AccountInfo getAccountInfo() {
        AccountInfo info = getObject(KEY_ACCOUNT, AccountInfo.class);
        return info == null ? new AccountInfo() : info;
    }

    public void setAccountInfo(AccountInfo info) {
        putObject(KEY_ACCOUNT, info);
    }

    public RoleInfo getRoleInfo() {
        RoleInfo info = getObject(KEY_ROLE, RoleInfo.class);
        return info == null ? new RoleInfo() : info;
    }

    public void setRoleInfo(RoleInfo info) {
        putObject(KEY_ROLE, info);
    }

    /**
     * Kept under its own key, so setRoleInfo never changes it.
     */
    public RoleInfo getMainRoleInfo() {
        RoleInfo info = getObject(KEY_MAIN_ROLE, RoleInfo.class);
        return info == null ? new RoleInfo() : info;
    }

    public void setMainRoleInfo(RoleInfo info) {
        putObject(KEY_MAIN_ROLE, info);
    }

    /**
     * The latest reading, or null when none was stored.
     */
    public RoleDataInfo getRoleData() {
        return getObject(KEY_ROLE_DATA, RoleDataInfo.class);
    }

    public void setRoleData(RoleDataInfo info) {
        putObject(KEY_ROLE_DATA, info);
    }

    public HeadInfo getHeadInfo() {
        HeadInfo info = getObject(KEY_HEAD, HeadInfo.class);
        // HttpsEngine writes this when a reply carries a token header, and reads it in iniHead to
        // build its request headers.
        return info == null ? new HeadInfo() : info;
    }

    public void setHeadInfo(HeadInfo info) {
        putObject(KEY_HEAD, info);
    }

    public JsonCategoryInfo getCategoryInfo() {
        return getObject(KEY_CATEGORY, JsonCategoryInfo.class);
    }

    public void setCategoryInfo(JsonCategoryInfo info) {
        putObject(KEY_CATEGORY, info);
    }

    public Map<String, JsonProductInfo> getProductMap() {
        // The TypeToken keeps the value type, so map values come back as JsonProductInfo and not
        // as untyped maps.
        Map<String, JsonProductInfo> map = getObject(KEY_PRODUCTS,
                new TypeToken<HashMap<String, JsonProductInfo>>() {
                }.getType());
        return map == null ? new HashMap<String, JsonProductInfo>() : map;
    }

    public void setProductMap(Map<String, JsonProductInfo> map) {
        putObject(KEY_PRODUCTS, map);
    }

    /**
     * The bound scale; an unbound one (mac "0") when none was stored.
     */
    public ScaleInfo getScale() {
        ScaleInfo info = getObject(KEY_SCALE, ScaleInfo.class);
        return info == null ? new ScaleInfo() : info;
    }

    public void setScale(ScaleInfo info) {
        putObject(KEY_SCALE, info);
    }

    public int getIntWeightUnit() {
        return prefs.getInt(KEY_WEIGHT_UNIT, UNIT_DEFAULT);
    }

    public void setIntWeightUnit(int unit) {
        prefs.edit().putInt(KEY_WEIGHT_UNIT, unit).apply();
    }

    public int getIntLengthUnit() {
        return prefs.getInt(KEY_LENGTH_UNIT, UNIT_DEFAULT);
    }

    public void setIntLengthUnit(int unit) {
        prefs.edit().putInt(KEY_LENGTH_UNIT, unit).apply();
    }

    public int getNetworkState() {
        // 0 when nothing has been stored.
        return prefs.getInt(KEY_NETWORK, 0);
    }

    public void setNetworkState(int state) {
        prefs.edit().putInt(KEY_NETWORK, state).apply();
    }

    /**
     * 1 when a scale is bound.
     */
    public int getBluetoothState() {
        return prefs.getInt(KEY_BLUETOOTH, 0);
    }

    public void setBluetoothState(int state) {
        prefs.edit().putInt(KEY_BLUETOOTH, state).apply();
    }

    /**
     * 0 never opened, 1 opened, 2 logged in.
     */
    public int getAppstate() {
        return prefs.getInt(KEY_APP_STATE, 0);
    }

    public void setAppstate(int state) {
        prefs.edit().putInt(KEY_APP_STATE, state).apply();
    }

    public boolean getPrivacyAgreementStatus() {
        // False until an agreement has been stored.
        return prefs.getBoolean(KEY_PRIVACY, false);
    }

    public void setPrivacyAgreementStatus(boolean agreed) {
        prefs.edit().putBoolean(KEY_PRIVACY, agreed).apply();
    }
}
