/*
 * A process-wide singleton that screens call for account, role, scale-reading and preference
 * state. Simple reads and writes go straight to the preference and database helpers. The rest
 * builds reading records from scale results, rates readings into report rows and reach/unreach
 * lists, and averages raw readings into per-day and per-week rows for trend charts. Raw readings
 * enter through parseRoleData, onAddWeight or storeRoleData, but only the parse methods rebuild
 * those averages: parseLocalRoleData refreshes the day row of each touched date first, then the
 * week row of each touched week from those day rows. Most lookups use the account id read from
 * preferences at call time, so they follow whatever setAccount, creatVisitorAccount or loginOut
 * stored last.
 */
package com.solbevio.code.engine;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.solbevio.btlib.model.device.CsFatScale;
import com.solbevio.code.bean.DataBean;
import com.solbevio.code.business.ScaleParser;
import com.solbevio.code.db.DBUtil;
import com.solbevio.code.db.PushDataDBUtil;
import com.solbevio.code.db.RemindWeightDBUtil;
import com.solbevio.code.db.RoleDBUtil;
import com.solbevio.code.db.RoleDataDBUtil;
import com.solbevio.code.db.RoleDataDayDBUtil;
import com.solbevio.code.db.RoleDataWeekDBUtil;
import com.solbevio.code.db.SyncDataDBUtil;
import com.solbevio.code.util.CacheUtil;
import com.solbevio.code.util.PrefsUtil;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.code.util.TimeUtil;
import com.solbevio.mode.AccountInfo;
import com.solbevio.mode.CategoryInfo;
import com.solbevio.mode.HeadInfo;
import com.solbevio.mode.ParamStandardInfo;
import com.solbevio.mode.PushInfo;
import com.solbevio.mode.RemindeWeightTimeInfo;
import com.solbevio.mode.RoleDataInfo;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.ScaleInfo;
import com.solbevio.mode.SyncDataInfo;
import com.solbevio.mode.json.JsonCategoryInfo;
import com.solbevio.mode.json.JsonProductInfo;
import com.dalletec.btcontrol.code.R;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps no cached results of its own: every getter reads the preference or database helper at call
 * time, so a value written elsewhere through the same helper shows up on the next call.
 */
public class DataEngine {

    private static final String TAG = DataEngine.class.getSimpleName();

    /**
     * Once created through getInstance this is the application context; string lookups, the locale
     * check and the package-manager queries all go through it.
     */
    private Context context;

    /**
     * Written once inside the synchronized block of getInstance; volatile makes the fully built
     * instance visible to threads that pass the unsynchronized null check.
     */
    private static volatile DataEngine instance = null;

    /**
     * Every helper below is fetched once in the constructor from its own getInstance, so this
     * class shares them with the rest of the app rather than owning private copies.
     */
    private RoleDataDBUtil mRoleDataDBUtil;
    private RoleDataDayDBUtil mRoledataDayDBUtil;
    private RoleDataWeekDBUtil mRoleDataWeekDBUtil;
    private RoleDBUtil mRoleDBUtil;
    private PrefsUtil mPrefsUtil;
    private StandardUtil mStandardUtil;
    private CacheUtil mCacheUtil;
    private RemindWeightDBUtil mRemindWeightDBUtil;
    private PushDataDBUtil mPushDataDBUtil;
    private SyncDataDBUtil mSyncDataDBUtil;
    private ScaleParser mScaleParser;

    /**
     * Only wires up helpers and reads no stored data, so building the engine changes no
     * preferences or tables.
     */
    public DataEngine(Context context) {
        this.context = context;
        mPrefsUtil = PrefsUtil.getInstance(context);

        mRoleDataDBUtil = RoleDataDBUtil.getInstance(context);
        mRoledataDayDBUtil = RoleDataDayDBUtil.getInstance(context);
        mRoleDataWeekDBUtil = RoleDataWeekDBUtil.getInstance(context);
        mRoleDBUtil = RoleDBUtil.getInstance(context);

        mStandardUtil = StandardUtil.getInstance(context);
        mCacheUtil = CacheUtil.getInstance(context);
        mRemindWeightDBUtil = RemindWeightDBUtil.getInstance(context);
        mPushDataDBUtil = PushDataDBUtil.getInstance(context);
        mSyncDataDBUtil = SyncDataDBUtil.getInstance(context);
        mScaleParser = ScaleParser.getInstance(context);
    }

    /**
     * Double-checked lazy creation: the lock is taken only while the instance is still null. Only
     * the first caller's context matters, reduced to its application context; contexts passed
     * later are ignored.
     */
    public static DataEngine getInstance(Context context) {
        if (instance == null) {
            synchronized (DataEngine.class) {
                if (instance == null) {
                    instance = new DataEngine(context
                            .getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Compares the display names of two languages, both rendered in the default locale, so only
     * the language code decides: any Chinese region variant counts as Chinese.
     */
    public boolean isChinese() {
        //判断当前系统语言
        String language = context.getResources().getConfiguration().locale.getDisplayLanguage();
        return language.equals(Locale.CHINESE.getDisplayLanguage());
    }

    /**
     * Both sync bounds are looked up for the account id currently held in preferences, so they
     * change as soon as a different account is stored.
     */
    public long getSyncStartMin() {
        return mSyncDataDBUtil.findSyncStartMinByAccountId(getAccount().getId());
    }

    public long getSyncLastSyncMin() {
        return mSyncDataDBUtil.findSyncLastSyncMinByAccountId(getAccount().getId());
    }

    public void storeSyncDataInfo(SyncDataInfo info) {
        mSyncDataDBUtil.createSyncDataInfo(info);
    }

    /**
     * Passes the current account id together with the row id to the lookup.
     */
    public SyncDataInfo getSyncDataInfo(long id) {
        return mSyncDataDBUtil.findSyncDataInfoById(getAccount().getId(), id);
    }

    public void moditySyncDataInfo(SyncDataInfo info) {
        mSyncDataDBUtil.modifySyncDataInfoById(info);
    }

    public void storePushInfo(PushInfo info) {
        mPushDataDBUtil.createPushInfo(info);
    }

    /**
     * The paging arguments go straight to the push table; unlike the sync lookups, no account id
     * is passed.
     */
    public ArrayList<PushInfo> getPushInfo(int offset, int limit) {
        return mPushDataDBUtil.findPushInfoWithCount(offset, limit);
    }

    public void setJsonCategoryInfo(JsonCategoryInfo info) {
        mPrefsUtil.setCategoryInfo(info);
    }

    public JsonCategoryInfo getJsonCategoryInfo() {
        return mPrefsUtil.getCategoryInfo();
    }

    /**
     * Never returns null: a missing category record and a missing category list both yield an
     * empty list. Ids come out as strings in stored order.
     */
    public ArrayList<String> getCategories() {
        JsonCategoryInfo jsonCategoryInfo = getJsonCategoryInfo();
        ArrayList<String> categoryTag = new ArrayList<>();
        if (jsonCategoryInfo == null) {
            return categoryTag;
        }
        ArrayList<CategoryInfo> categoryInfo = jsonCategoryInfo.getCate();
        if (categoryInfo == null) {
            return categoryTag;
        }
        for (int i = 0; i < categoryInfo.size(); i++) {
            // Inserting at index i is the same as appending here, because the list grows by
            // exactly one entry per pass.
            categoryTag.add(i, "" + categoryInfo.get(i).getId());
        }
        return categoryTag;
    }

    /**
     * Category id mapped to its colour, localized title and an unchecked flag. Returns null when
     * no category info is stored, and an empty map when the info holds no category list.
     */
    public Map<String, Map<String, Object>> onCategoryInfo() {
        JsonCategoryInfo jsonCategoryInfo = getJsonCategoryInfo();
        if (jsonCategoryInfo == null) {
            return null;
        }
        ArrayList<CategoryInfo> categoryInfo = jsonCategoryInfo.getCate();
        // Created after the null check on the whole record, which is why that case returns null
        // while a missing list returns this empty map.
        Map<String, Map<String, Object>> categoryMap = new HashMap<>();
        if (categoryInfo == null) {
            return categoryMap;
        }
        for (int i = 0; i < categoryInfo.size(); i++) {
            Map<String, Object> item = new HashMap<>();
            CategoryInfo info = categoryInfo.get(i);
            item.put("color", info.getBgcolor());
            // Every entry starts unchecked; callers flip this flag themselves.
            item.put("checked", false);
            // The title is chosen per entry from the current system language: Chinese gets the
            // plain title, and every other language gets the English one.
            if (isChinese()) {
                item.put("title", info.getTitle());
            } else {
                item.put("title", info.getTitle_en());
            }
            // Ids become string keys; if two categories share an id, the later one overwrites the
            // earlier entry.
            categoryMap.put("" + info.getId(), item);
        }
        return categoryMap;
    }

    public void setNetworkState(int networkState) {
        mPrefsUtil.setNetworkState(networkState);
    }

    public int getNetworkState() {
        return mPrefsUtil.getNetworkState();
    }

    public void setProductMap(Map<String, JsonProductInfo> productMap) {
        mPrefsUtil.setProductMap(productMap);
    }

    public Map<String, JsonProductInfo> getProductMap() {
        return mPrefsUtil.getProductMap();
    }

    /**
     * With a null or empty list, seeds three closed reminders for the account, with ids 1 to 3 at
     * 08:00, 12:00 and 18:00. A non-empty list is stored exactly as given, so its own account ids
     * are kept and accountId is not applied to it.
     */
    public void storeRemindWeightTime(ArrayList<RemindeWeightTimeInfo> list, int accountId) {
        if (list == null || list.size() == 0) {
            list = new ArrayList<>();
            RemindeWeightTimeInfo info = new RemindeWeightTimeInfo();
            info.setIs_open(0);
            info.setAccount_id(accountId);
            info.setId(1);
            info.setRemind_time("08:00");

            list.add(info);

            info = new RemindeWeightTimeInfo();
            info.setIs_open(0);
            info.setAccount_id(accountId);
            info.setId(2);
            info.setRemind_time("12:00");

            list.add(info);

            info = new RemindeWeightTimeInfo();
            info.setIs_open(0);
            info.setAccount_id(accountId);
            info.setId(3);
            info.setRemind_time("18:00");

            list.add(info);
        }
        // Each reminder is passed to the helper separately; nothing here checks whether an id is
        // already stored.
        for (int i = 0; i < list.size(); i++) {

            mRemindWeightDBUtil.createWeightRemind(list.get(i));
        }
    }

    public void setWeightUnit(int weightUnit) {
        mPrefsUtil.setIntWeightUnit(weightUnit);
    }

    public int getWeightUnit() {
        return mPrefsUtil.getIntWeightUnit();
    }

    public void setLengthUnit(int lengthUnit) {
        mPrefsUtil.setIntLengthUnit(lengthUnit);
    }

    public int getLengthUnit() {
        return mPrefsUtil.getIntLengthUnit();
    }

    public void setBluetoothState(int bluetoothState) {
        mPrefsUtil.setBluetoothState(bluetoothState);
    }

    /**
     * Only a stored state of exactly 1 counts as bonded; any other value reads as not bonded.
     */
    public boolean isBluetoothBounded() {
        return mPrefsUtil.getBluetoothState() == 1;
    }

    /**
     * The app state moves 0 to 1 to 2: setAppOpened writes 1 and setAppLogined writes 2. This
     * check is true only at 0, while isLoginFirst stays true for both 0 and 1. So after the first
     * open but before login, only the login check still reports a first time.
     */
    public boolean isOpenAppFirst() {
        return mPrefsUtil.getAppstate() == 0;
    }

    public void setAppOpened() {
        mPrefsUtil.setAppstate(1);
    }

    public boolean isLoginFirst() {
        return mPrefsUtil.getAppstate() != 2;
    }

    public void setAppLogined() {
        mPrefsUtil.setAppstate(2);
    }

    public void setRole(RoleInfo roleInfo) {
        mPrefsUtil.setRoleInfo(roleInfo);
    }

    public RoleInfo getCurRole() {
        return mPrefsUtil.getRoleInfo();
    }

    public void setMainRole(RoleInfo roleInfo) {
        mPrefsUtil.setMainRoleInfo(roleInfo);
    }

    public RoleInfo getMainRole() {
        return mPrefsUtil.getMainRoleInfo();
    }

    /**
     * A stored main role with id 0 is read as no main role; getMainRole has to return an object,
     * or this throws.
     */
    public boolean hasMainRole() {
        return getMainRole().getId() != 0;
    }

    /**
     * -1 is the id creatVisitorAccount gives the visitor role.
     */
    public boolean isVisitor() {
        return getMainRole().getId() == -1;
    }

    /**
     * Compares ids only, so a stale copy of the main role whose other fields differ still matches.
     */
    public boolean isMainRole(RoleInfo info) {
        return getMainRole().getId() == info.getId();
    }

    public RoleInfo findRole(int roleId) {
        return mRoleDBUtil.findRoleById(roleId);
    }

    public void storeRole(RoleInfo roleInfo) {
        mRoleDBUtil.createRole(roleInfo);
    }

    public void updateRole(RoleInfo roleInfo) {
        mRoleDBUtil.modifyRole(roleInfo);
    }

    /**
     * Reconciles the account's local roles with an incoming list by id. Local roles missing from
     * the list are deleted along with all their raw, day and week data. Each incoming role is then
     * inserted if unknown locally and updated otherwise. A null or empty list returns before any
     * change, so it cannot wipe every role. Example: local 1, 2, 3 and incoming 1, 3, 4 deletes 2,
     * updates 1 and 3, and inserts 4.
     */
    public void updateRoles(List<RoleInfo> roles) {
        if (roles == null || roles.size() == 0)
            return;
        ArrayList<RoleInfo> infos = findRoleALL();
        ArrayList<RoleInfo> delete = new ArrayList<>();
        for (int i = 0; i < infos.size(); i++) {
            RoleInfo localRole = infos.get(i);
            boolean found = false;
            for (int j = 0; j < roles.size(); j++) {
                // While scanning, the stored main role is replaced by the incoming role with the
                // same id, so the preference copy picks up incoming changes. This runs inside the
                // loop over local roles, so it needs at least one local role.
                if (roles.get(j).getId() == getMainRole().getId())
                    setMainRole(roles.get(j));
                if (localRole.getId() == roles.get(j).getId()) {
                    found = true;
                }
            }
            if (!found) {
                delete.add(localRole);
            }
        }
        // Deletions run before the upserts; clearRoleAndRoleData may also move the current role
        // back to the main role.
        if (delete.size() > 0)
            for (RoleInfo info : delete) {
                clearRoleAndRoleData(info);
            }
        for (RoleInfo role : roles) {
            // Presence is decided by an id lookup in the role table, not by the account-scoped
            // list read above.
            if (findRole(role.getId()) == null) {
                storeRole(role);
            } else {
                updateRole(role);
            }
        }
    }

    /**
     * Drops the first role in the order findRoleALL returns and hands back the rest of that same
     * list. An account with no roles gives null rather than an empty list, and an account with
     * exactly one role gives an empty list.
     */
    public ArrayList<RoleInfo> findRoles() {
        ArrayList<RoleInfo> infos = findRoleALL();
        if (infos != null && infos.size() > 0) {
            infos.remove(0);
            return infos;
        }
        return null;
    }

    public ArrayList<RoleInfo> findRoleALL() {
        // Scoped to the account id currently held in preferences.
        return mRoleDBUtil.findRoleAllByAccountId(getAccount().getId());
    }

    public ArrayList<RoleInfo> findRoleByListId(ArrayList<Integer> roleList) {
        return mRoleDBUtil.findRoleByIdList(roleList);
    }

    public void clearRole() {
        mRoleDBUtil.clearRole();
    }

    /**
     * Removes the role row first. If that role was the current one, the current role is pointed at
     * the stored main role so a deleted role does not stay selected. Finally its raw, day and week
     * rows are removed by role id.
     */
    public void clearRoleAndRoleData(RoleInfo info) {
        mRoleDBUtil.removeRole(info);
        if (info.getId() == mPrefsUtil.getRoleInfo().getId()) {
            mPrefsUtil.setRoleInfo(mPrefsUtil.getMainRoleInfo());
        }
        mRoleDataDBUtil.removeRoleDataByRoleId(info.getId());
        mRoledataDayDBUtil.removeRoleDataDay(info.getId());
        mRoleDataWeekDBUtil.removeRoleDataWeekByRoleId(info.getId());
    }

    /**
     * Builds a weight-only reading for the given role, stamps product id 101 and the current time,
     * records it as the latest reading in preferences and inserts it into the raw table. It does
     * not rebuild the day or week rows; only parseRoleData, parseDeleteRoleData and
     * parseLocalRoleData do that.
     */
    public RoleDataInfo onAddWeight(float weight, String scaleWeight, byte scaleProperty, RoleInfo info) {
        RoleDataInfo roleDataInfo = new RoleDataInfo();
        roleDataInfo.setAccount_id(info.getAccount_id());
        roleDataInfo.setRole_id(info.getId());
        roleDataInfo.setWeight(weight);
        roleDataInfo.setScaleWeight(scaleWeight);
        roleDataInfo.setScaleProperty(scaleProperty);
        roleDataInfo.setProductid(101L);
        roleDataInfo.setWeight_time(TimeUtil.dateTimeChange(new Date()));
        // BMI comes from the role's height and this weight and is then capped: a computed 43.2 is
        // stored as 40, while 25.3 is kept.
        float bmi = mStandardUtil.getBMI(info.getHeight(), roleDataInfo
                .getWeight());
        roleDataInfo.setBmi(bmi > 40 ? 40 : bmi);
        // The preference copy and the inserted row are the same object, so the latest-reading copy
        // matches what is written to the table.
        setRoleData(roleDataInfo);
        mRoleDataDBUtil.createRoleData(roleDataInfo);
        return roleDataInfo;
    }

    public ArrayList<RoleDataInfo> findUnSyncRoleDatasByRoleId(int roleId) {
        return mRoleDataDBUtil.findUnSyncRoleDatasByRoleId(roleId);
    }

    public ArrayList<Long> findDeleteRoleDatasByRoleId(int roleId) {
        return mRoleDataDBUtil.findDeleteRoleDatasByRoleId(roleId);
    }

    public RoleDataInfo getRoleData() {
        return mPrefsUtil.getRoleData();
    }

    public void setRoleData(RoleDataInfo roleDataInfo) {
        mPrefsUtil.setRoleData(roleDataInfo);
    }

    /**
     * Paged raw readings for the account id currently held in preferences.
     */
    public List<RoleDataInfo> findRoleDataWithArgs(int offset, int limit) {
        return mRoleDataDBUtil.findRoleDataAllByAccountId(getAccount().getId(), offset, limit);
    }

    /**
     * Loads one chart period for one role and stores its arrays in xBar under startDate. Cycle 0
     * reads day rows into 7 slots. Cycle 1 reads day rows into as many slots as
     * TimeUtil.getDaysWithDate gives for startDate. Cycle 2 reads week rows into 13 slots. A
     * period without rows stores null under the key, so an empty period can be told apart from one
     * that was never loaded. Any other cycle leaves xBar untouched and returns null.
     */
    public List<RoleDataInfo> findRoleDataWithArgs(Map<String, List<float[]>> xBar,
                                                   int cycle, int roleId, String startDate, String endDate) {
        List<RoleDataInfo> roleDataInfos = null;
        if (cycle == 0) {
            roleDataInfos = mRoledataDayDBUtil.findRoleDataDayBetweenTime(roleId,
                    startDate, endDate);
            // The day and week helpers must return a list, not null, for this size check.
            if (roleDataInfos.size() > 0) {
                xBar.put(startDate, onTrendRoleDataItem(roleDataInfos, 7,
                        cycle));
            } else {
                xBar.put(startDate, null);
            }
        } else if (cycle == 1) {
            roleDataInfos = mRoledataDayDBUtil.findRoleDataDayBetweenTime(roleId,
                    startDate, endDate);
            if (roleDataInfos.size() > 0) {
                xBar.put(startDate, onTrendRoleDataItem(roleDataInfos,
                        TimeUtil.getDaysWithDate(startDate), cycle));
            } else {
                xBar.put(startDate, null);
            }
        } else if (cycle == 2) {
            roleDataInfos = mRoleDataWeekDBUtil.findRoleDataWeekBetweenTime(roleId, startDate, endDate);
            if (roleDataInfos.size() > 0) {
                xBar.put(startDate, onTrendRoleDataItem(roleDataInfos, 13,
                        cycle));
            } else {
                xBar.put(startDate, null);
            }
        }
        return roleDataInfos;
    }

    /**
     * Places an already loaded list into xBar, keyed by the first day of the period that holds the
     * first row's time: the week range start for cycle 0 and the month range start for cycles 1
     * and 2. Every row is slotted under that single key. An empty list adds nothing, unlike the
     * overload above, which stores null.
     */
    public void findRoleDataWithArgs(Map<String, List<float[]>> xBar, int cycle, ArrayList<RoleDataInfo> arrayList) {
        if (cycle == 0) {
            if (arrayList.size() > 0) {
                String date = TimeUtil.getWeekDateRange(arrayList.get(0)
                        .getWeight_time())[0];
                xBar.put(date, onTrendRoleDataItem(arrayList,
                        7, cycle));
            }
        } else if (cycle == 1) {
            if (arrayList.size() > 0) {
                String date = TimeUtil.getMonthDateRange(arrayList.get(0)
                        .getWeight_time())[0];

                // Cycle 1 sizes its arrays from the key date, so the slot count comes from the
                // same month the key was taken from.
                xBar.put(date,
                        onTrendRoleDataItem(arrayList,
                                TimeUtil.getDaysWithDate(date), cycle));
            }
        } else if (cycle == 2) {
            if (arrayList.size() > 0) {
                String date = TimeUtil
                        .getMonthDateRange(arrayList.get(0).getWeight_time())[0];
                xBar.put(date, onTrendRoleDataItem(arrayList,
                        13, cycle));
            }
        }
    }

    /**
     * Turns rows into eight fixed-length arrays with one slot per x position. The slot is the day
     * of the week for cycle 0, the day of the month minus one for cycle 1, and
     * TimeUtil.getQuarterWeekIndex for cycle 2. Negative slots are skipped and slots past the end
     * are clamped into the last one. Rows sharing a slot overwrite each other, so the later row in
     * the list wins. Slots with no row stay 0.
     */
    private List<float[]> onTrendRoleDataItem(
            List<RoleDataInfo> roleDataInfos, int lenth, int cycle) {
        float[] pWeight = new float[lenth];
        float[] pBmi = new float[lenth];
        float[] pAxunge = new float[lenth];
        float[] pMuscle = new float[lenth];
        float[] pBone = new float[lenth];
        float[] pViscera = new float[lenth];
        float[] pWater = new float[lenth];
        float[] pMetabolism = new float[lenth];

        int xIndex = 0;

        for (int i = 0; i < roleDataInfos.size(); i++) {
            RoleDataInfo info = roleDataInfos.get(i);
            if (cycle == 0) {
                // Day rows hold plain dates, and Timestamp.valueOf accepts only the full date-time
                // form, so the date is widened first; a bare yyyy-MM-dd would throw
                // IllegalArgumentException.
                String dateTime = TimeUtil.dateFormatChange(
                        info.getWeight_time(), "yyyy-MM-dd",
                        "yyyy-MM-dd HH:mm:ss");
                Timestamp timestamp = Timestamp.valueOf(dateTime);
                // Date.getDay gives 0 for Sunday through 6 for Saturday in the default time zone,
                // so a week array starts on Sunday.
                xIndex = timestamp.getDay();
            } else if (cycle == 1) {
                String dateTime = TimeUtil.dateFormatChange(
                        info.getWeight_time(), "yyyy-MM-dd",
                        "yyyy-MM-dd HH:mm:ss");
                Timestamp timestamp = Timestamp.valueOf(dateTime);
                // getDate is 1-based, so a row dated the 15th lands in slot 14.
                xIndex = timestamp.getDate() - 1;
            } else if (cycle == 2) {
                xIndex = TimeUtil.getQuarterWeekIndex(info.getWeight_time());
            }
            if (xIndex < 0)
                continue;
            // Because of this clamp, an out-of-range row overwrites whatever the last slot held
            // instead of being dropped.
            if (xIndex >= lenth) {
                xIndex = lenth - 1;
            }
            pWeight[xIndex] = info.getWeight();
            pAxunge[xIndex] = info.getAxunge();
            pMuscle[xIndex] = info.getMuscle();
            pBone[xIndex] = info.getBone();
            pViscera[xIndex] = info.getViscera();
            pWater[xIndex] = info.getWater();
            pMetabolism[xIndex] = info.getMetabolism();
            pBmi[xIndex] = info.getBmi();
        }
        // The output order is weight, BMI, fat, viscera, muscle, bone, water, metabolism, which
        // differs from the fill order above; readers must index by this order.
        List<float[]> result = new ArrayList<>();
        result.add(pWeight);
        result.add(pBmi);
        result.add(pAxunge);
        result.add(pViscera);
        result.add(pMuscle);
        result.add(pBone);
        result.add(pWater);
        result.add(pMetabolism);
        return result;
    }

    public void storeRoleData(RoleDataInfo roleDataInfo) {
        mRoleDataDBUtil.createRoleData(roleDataInfo);
    }

    /**
     * Picks the report by the fat value: a reading with fat above 0 gets the eight-row body
     * report, and any other reading gets only the weight and BMI rows. A fat value of 0 is
     * therefore treated as a weight-only result.
     */
    public ArrayList<Map<String, Object>> onRoleDateItem(RoleDataInfo roleDataInfo, RoleInfo roleInfo) {
        if (roleDataInfo.getAxunge() > 0) {
            return forFatDate(roleDataInfo, roleInfo);
        } else {
            return forWeightDate(roleDataInfo);
        }
    }

    /**
     * Rows come out in the order weight, BMI, fat, viscera, muscle, bone, water, metabolism.
     * Weight, BMI, fat and viscera are rated on the four-step scale, and the rest on the
     * three-step low/standard/high scale. The weight and bone rows carry a formatted string in the
     * current weight unit. The others carry the raw float, or the no-data text when it is 0.
     */
    public ArrayList<Map<String, Object>> forFatDate(RoleDataInfo roleDataInfo, RoleInfo roleInfo) {
        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // The weight label embeds the name of the unit the value is converted to, so the label and
        // the value stay in the same unit.
        String itemName1 = String.format(context
                        .getString(R.string.reportWeight),
                context.getString(mStandardUtil
                        .getWeightExchangeUnit()));
        String itemName2 = context.getString(R.string.reportBmi);

        String itemName3 = context.getString(R.string.reportAxunge);
        String itemName4 = context.getString(R.string.reportMuscle);
        String itemName5 = context.getString(R.string.reportViscera);
        // Bone is also a mass, so its label and value use the weight unit too. Its value is
        // converted with an empty scaleWeight string, whereas the weight row passes the reading's
        // own.
        String itemName6 = String.format(context.getString(R.string.reportBone),
                context.getString(mStandardUtil.getWeightExchangeUnit()));
        String itemName7 = context.getString(R.string.reportWater);
        String itemName8 = String.format(
                context.getString(R.string.reportMetabolism),
                context.getString(R.string.metabolismUnit));

        //体重
        list.add(onStandard4forWeight(itemName1, mStandardUtil
                        .getWeightExchangeValue(roleDataInfo.getWeight(),
                                roleDataInfo.getScaleWeight(), roleDataInfo.getScaleProperty()),
                StandardUtil
                        .getWeightLevel(roleDataInfo, context)));
        //BMI
        list.add(onStandard4(itemName2, roleDataInfo.getBmi(), StandardUtil
                .getBmiLevel(roleDataInfo, context)));
        //体脂率
        list.add(onStandard4(
                itemName3,
                roleDataInfo.getAxunge(),
                StandardUtil.getAxungeLevel(roleInfo,
                        roleDataInfo, context)));
        //内脏脂肪
        list.add(onStandard4(itemName5, roleDataInfo.getViscera(),
                StandardUtil.getVisceraLevel(roleDataInfo)));
        //肌肉
        list.add(onStandard3(itemName4, roleDataInfo.getMuscle(),
                StandardUtil.getMuscleLevel(roleInfo,
                        roleDataInfo, context)));
        //骨量
        list.add(onStandard3forWeight(itemName6, mStandardUtil
                        .getWeightExchangeValue(roleDataInfo.getBone(),
                                "", roleDataInfo.getScaleProperty())
                , StandardUtil.getBoneLevel(roleInfo,
                        roleDataInfo)));
        //水分
        list.add(onStandard3(itemName7, roleDataInfo.getWater(),
                StandardUtil.getWaterLevel(roleInfo,
                        roleDataInfo)));
        //代谢
        list.add(onStandard3(itemName8, roleDataInfo.getMetabolism(),
                StandardUtil.getMetabolismLevel(roleInfo,
                        roleDataInfo)));
        return list;
    }

    /**
     * Same first two rows as forFatDate, with both levels computed up front.
     */
    private ArrayList<Map<String, Object>> forWeightDate(
            RoleDataInfo roleDataInfo) {
        int level1 = StandardUtil.getWeightLevel(roleDataInfo, context);
        int level2 = StandardUtil.getBmiLevel(roleDataInfo, context);
        ArrayList<Map<String, Object>> list;
        String itemName1 = String.format(context
                        .getString(R.string.reportWeight),
                context.getString(mStandardUtil
                        .getWeightExchangeUnit()));
        String itemName2 = context.getString(R.string.reportBmi);
        list = new ArrayList<>();
        //体重
        list.add(onStandard4forWeight(itemName1, mStandardUtil
                .getWeightExchangeValue(roleDataInfo.getWeight(),roleDataInfo.getScaleWeight(),roleDataInfo.getScaleProperty()),
                level1));
        //BMI
        list.add(onStandard4(itemName2, roleDataInfo.getBmi(), level2));

        return list;
    }

    /**
     * Builds a row map with the keys name, value, standardName and standardImage for the four-step
     * scale. A value of exactly 0 is replaced by the no-data text. Levels 1 to 4 map to slim,
     * standard, extra baggage and obesity with their tag images. Any other level leaves
     * standardName null and standardImage 0.
     */
    private Map<String, Object> onStandard4(String itemName, float value,
                                            int level) {
        Map<String, Object> item = new HashMap<String, Object>();
        item.put("name", itemName);
        item.put("value", value == 0 ? context
                .getString(R.string.reportNoData) : value);
        String standardName = null;
        int standardImage = 0;
        switch (level) {
            case 1:
                standardName = context.getString(R.string.reportSlim);
                standardImage = R.mipmap.roledata_tag4;
                break;
            case 2:
                standardName = context.getString(R.string.reportStandard);
                standardImage = R.mipmap.roledata_tag2;
                break;
            case 3:
                standardName = context.getString(R.string.reportExtraBaggage);
                standardImage = R.mipmap.roledata_tag3;
                break;
            case 4:
                standardName = context.getString(R.string.reportObesity);
                standardImage = R.mipmap.roledata_tag1;
                break;
            default:
                break;
        }
        item.put("standardName", standardName);
        item.put("standardImage", standardImage);
        return item;
    }

    /**
     * Same four-step mapping, but the value is an already formatted string and is shown as given,
     * with no no-data substitution.
     */
    private Map<String, Object> onStandard4forWeight(String itemName, String value,
                                            int level) {
        Map<String, Object> item = new HashMap<>();
        item.put("name", itemName);
        item.put("value", value);
        String standardName = null;
        int standardImage = 0;
        switch (level) {
            case 1:
                standardName = context.getString(R.string.reportSlim);
                standardImage = R.mipmap.roledata_tag4;
                break;
            case 2:
                standardName = context.getString(R.string.reportStandard);
                standardImage = R.mipmap.roledata_tag2;
                break;
            case 3:
                standardName = context.getString(R.string.reportExtraBaggage);
                standardImage = R.mipmap.roledata_tag3;
                break;
            case 4:
                standardName = context.getString(R.string.reportObesity);
                standardImage = R.mipmap.roledata_tag1;
                break;
            default:
                break;
        }
        item.put("standardName", standardName);
        item.put("standardImage", standardImage);
        return item;
    }
    /**
     * Three-step mapping where 1 is low, 2 is standard and 3 is high. The formatted value is shown
     * as given, and any other level leaves the name null and the image 0.
     */
    private Map<String, Object> onStandard3forWeight(String itemName, String value,
                                            int level) {
        Map<String, Object> item = new HashMap<String, Object>();
        item.put("name", itemName);
        item.put("value",value);

        String standardName = null;
        int standardImage = 0;
        switch (level) {
            case 1:
                standardName = context.getString(R.string.reportLow);
                standardImage = R.mipmap.roledata_tag4;
                break;
            case 2:
                standardName = context.getString(R.string.reportStandard);
                standardImage = R.mipmap.roledata_tag2;
                break;
            case 3:
                standardName = context.getString(R.string.reportHigh);
                standardImage = R.mipmap.roledata_tag3;
                break;
            default:
                break;
        }
        item.put("standardName", standardName);
        item.put("standardImage", standardImage);
        return item;
    }
    /**
     * Same three-step mapping as onStandard3forWeight, but a float value of 0 is shown as the
     * no-data text.
     */
    private Map<String, Object> onStandard3(String itemName, float value,
                                           int level) {
        Map<String, Object> item = new HashMap<String, Object>();
        item.put("name", itemName);
        item.put("value", value == 0 ? context
                .getString(R.string.reportNoData) : value);

        String standardName = null;
        int standardImage = 0;
        switch (level) {
            case 1:
                standardName = context.getString(R.string.reportLow);
                standardImage = R.mipmap.roledata_tag4;
                break;
            case 2:
                standardName = context.getString(R.string.reportStandard);
                standardImage = R.mipmap.roledata_tag2;
                break;
            case 3:
                standardName = context.getString(R.string.reportHigh);
                standardImage = R.mipmap.roledata_tag3;
                break;
            default:
                break;
        }
        item.put("standardName", standardName);
        item.put("standardImage", standardImage);
        return item;
    }

    /**
     * Sums seven metric scores, counting the BMI score four times, and truncates toward zero.
     * Example: a BMI score of 10 and 8 for each of the other six gives 40 + 48 = 88, and a total
     * of 87.9 would return 87. Body age does not contribute.
     */
    public int calculateCode(RoleDataInfo roleDataInfo, RoleInfo roleInfo) {
        float bmiCode = StandardUtil.getBmiCode(roleDataInfo, context);
        float axungeScore = StandardUtil.getAxungeCode(roleInfo,
                roleDataInfo, context);
        float boneScore = StandardUtil.getBoneCode(roleInfo, roleDataInfo);
        float muscleScore = StandardUtil.getMuscleCode(roleInfo, roleDataInfo);
        float metabolismScore = StandardUtil.getMetabolismCode(roleInfo, roleDataInfo);
        float visceraScore = StandardUtil.getVisceraCode(roleDataInfo);
        float waterScore = StandardUtil.getWaterCode(roleInfo, roleDataInfo);
        return (int) (bmiCode * 4 + axungeScore + boneScore
                + metabolismScore + muscleScore + visceraScore + waterScore);
    }

    /**
     * Refills both caller lists with one entry per metric, split by whether its level counts as
     * reached. A null list returns before either list is cleared. A metric whose value is 0 lands
     * in neither list. The entries are added in the order weight, BMI, fat, bone, metabolism,
     * muscle, viscera, water.
     */
    public void calculateReachAndUnReach(RoleDataInfo roleDataInfo,
            RoleInfo info, ArrayList<ParamStandardInfo> mReachList,
            ArrayList<ParamStandardInfo> mUnReachList) {
        if (mReachList == null || mUnReachList == null)
            return;
        mReachList.clear();
        mUnReachList.clear();
        // The weight entry has no check of its own: it carries its own level but borrows the BMI
        // score and goes into whichever list BMI goes to.
        ParamStandardInfo weightInfo = new ParamStandardInfo();
        weightInfo.setLevel(StandardUtil.getWeightLevel(roleDataInfo, context));
        weightInfo.setName("weight");
        weightInfo.setValue(roleDataInfo.getWeight());
        weightInfo.setCode(StandardUtil.getBmiCode(roleDataInfo, context));

        ParamStandardInfo axungeInfo = new ParamStandardInfo();
        axungeInfo.setLevel(StandardUtil.getAxungeLevel(info, roleDataInfo, context));
        axungeInfo.setName("axunge");
        axungeInfo.setValue(roleDataInfo.getAxunge());
        axungeInfo.setCode(StandardUtil.getAxungeCode(info, roleDataInfo, context));

        ParamStandardInfo bmiInfo = new ParamStandardInfo();
        bmiInfo.setLevel(StandardUtil.getBmiLevel(roleDataInfo, context));
        bmiInfo.setName("bmi");
        bmiInfo.setValue(roleDataInfo.getBmi());
        bmiInfo.setCode(StandardUtil.getBmiCode(roleDataInfo, context));

        ParamStandardInfo boneInfo = new ParamStandardInfo();
        boneInfo.setLevel(StandardUtil.getBoneLevel(info, roleDataInfo));
        boneInfo.setName("bone");
        boneInfo.setValue(roleDataInfo.getBone());
        boneInfo.setCode(StandardUtil.getBoneCode(info, roleDataInfo));

        ParamStandardInfo metabolismInfo = new ParamStandardInfo();
        metabolismInfo.setLevel(StandardUtil.getMetabolismLevel(info, roleDataInfo));
        metabolismInfo.setName("metabolism");
        metabolismInfo.setValue(roleDataInfo.getMetabolism());
        metabolismInfo.setCode(StandardUtil.getMetabolismCode(info, roleDataInfo));

        ParamStandardInfo muscleInfo = new ParamStandardInfo();
        muscleInfo.setLevel(StandardUtil.getMuscleLevel(info, roleDataInfo, context));
        muscleInfo.setName("muscle");
        muscleInfo.setValue(roleDataInfo.getMuscle());
        muscleInfo.setCode(StandardUtil.getMuscleCode(info, roleDataInfo));

        ParamStandardInfo visceraInfo = new ParamStandardInfo();
        visceraInfo.setLevel(StandardUtil.getVisceraLevel(roleDataInfo));
        visceraInfo.setName("viscera");
        visceraInfo.setValue(roleDataInfo.getViscera());
        visceraInfo.setCode(StandardUtil.getVisceraCode(roleDataInfo));

        ParamStandardInfo waterInfo = new ParamStandardInfo();
        waterInfo.setLevel(StandardUtil.getWaterLevel(info, roleDataInfo));
        waterInfo.setName("water");
        waterInfo.setValue(roleDataInfo.getWater());
        waterInfo.setCode(StandardUtil.getWaterCode(info, roleDataInfo));

        // For BMI, fat and viscera only level 2 counts as reached, so both low and high readings
        // go to the unreached list.
        if (bmiInfo.getValue() != 0)
            if (bmiInfo.getLevel() == 2) {
                mReachList.add(weightInfo);
                mReachList.add(bmiInfo);

            } else {
                mUnReachList.add(weightInfo);
                mUnReachList.add(bmiInfo);
            }

        if (axungeInfo.getValue() != 0)
            if (axungeInfo.getLevel() == 2) {
                mReachList.add(axungeInfo);

            } else {
                mUnReachList.add(axungeInfo);
            }

        // For bone, metabolism, muscle and water any level of 2 or more counts as reached, so a
        // high reading is reached. For example, muscle at level 3 goes to the reach list, while
        // viscera at level 3 does not.
        if (boneInfo.getValue() != 0)
            if (boneInfo.getLevel() >= 2) {
                mReachList.add(boneInfo);

            } else {
                mUnReachList.add(boneInfo);
            }

        if (metabolismInfo.getValue() != 0)
            if (metabolismInfo.getLevel() >= 2) {
                mReachList.add(metabolismInfo);

            } else {
                mUnReachList.add(metabolismInfo);
            }

        if (muscleInfo.getValue() != 0)
            if (muscleInfo.getLevel() >= 2) {
                mReachList.add(muscleInfo);

            } else {
                mUnReachList.add(muscleInfo);
            }

        if (visceraInfo.getValue() != 0)
            if (visceraInfo.getLevel() == 2) {
                mReachList.add(visceraInfo);

            } else {
                mUnReachList.add(visceraInfo);
            }

        if (waterInfo.getValue() != 0)
            if (waterInfo.getLevel() >= 2) {
                mReachList.add(waterInfo);

            } else {
                mUnReachList.add(waterInfo);
            }

    }

    /**
     * Builds, but does not store, a weight-only reading with role id 0 and the product id of the
     * currently parsed scale. BMI uses the height of the current role in preferences, not of any
     * matched role, and is capped at 40. r1 is kept as given.
     */
    public RoleDataInfo csWeightRoleDataInfo(float weight, String scaleWeight, byte scaleProperty, float r1) {
        RoleDataInfo roleDataInfo = new RoleDataInfo();
        roleDataInfo.setAccount_id(mPrefsUtil.getAccountInfo().getId());
        roleDataInfo.setRole_id(0);
        roleDataInfo.setWeight(weight);
        roleDataInfo.setScaleWeight(scaleWeight);
        roleDataInfo.setScaleProperty(scaleProperty);
        roleDataInfo.setProductid(mScaleParser.getScale().getProduct_id());
        float bmi = mStandardUtil.getBMI(mPrefsUtil.getRoleInfo().getHeight(),
                weight);
        roleDataInfo.setBmi(bmi > 40 ? 40 : bmi);
        roleDataInfo.setWeight_time(TimeUtil.dateTimeChange(new Date()));
        roleDataInfo.setSync_time("0000-00-00 00:00:00");
        roleDataInfo.setR1(r1);
        return roleDataInfo;
    }

    /**
     * Builds, but does not store, a full body reading from a fat-scale result, narrowing its
     * double fields to float and keeping the role id the result carries. As in
     * csWeightRoleDataInfo, BMI uses the current preference role's height and is capped at 40.
     * Impedance goes into r1.
     */
    public RoleDataInfo csFatRoleDataInfo(CsFatScale csFatScale) {
        RoleDataInfo roleDataInfo = new RoleDataInfo();
        roleDataInfo.setAccount_id(mPrefsUtil.getAccountInfo().getId());
        roleDataInfo.setRole_id(csFatScale.getRoleId());
        roleDataInfo.setWeight((float) csFatScale.getWeight());
        float bmi = mStandardUtil.getBMI(mPrefsUtil.getRoleInfo().getHeight(),
                csFatScale.getWeight());
        roleDataInfo.setBmi(bmi > 40 ? 40 : bmi);
        roleDataInfo.setAxunge((float) csFatScale.getAxunge());
        roleDataInfo.setBody_age((float) csFatScale.getAge());
        roleDataInfo.setBone((float) csFatScale.getBone());
        roleDataInfo.setMetabolism((float) csFatScale.getBmr());
        roleDataInfo.setMuscle((float) csFatScale.getMuscle());
        roleDataInfo.setViscera((float) csFatScale.getVisceral_fat());
        roleDataInfo.setWater((float) csFatScale.getWater());
        roleDataInfo.setWeight_time(TimeUtil.dateTimeChange(new Date()));
        roleDataInfo.setSync_time("0000-00-00 00:00:00");
        roleDataInfo.setScaleProperty(csFatScale.getScaleProperty());
        roleDataInfo.setScaleWeight(csFatScale.getScaleWeight());
        roleDataInfo.setProductid(mScaleParser.getScale().getProduct_id());
        roleDataInfo.setR1(csFatScale.getImpedance());
        return roleDataInfo;
    }

    /**
     * Float-to-float conversion into the current weight unit. The overload below returns a
     * formatted string and also takes the scale's own weight text and property.
     */
    public float getWeightExchangeValue(float weight) {
        return mStandardUtil.getWeightExchangeValue(weight);
    }
    public String getWeightExchangeValue(float weight, String scaleWeight, byte scaleProperty) {
        return mStandardUtil.getWeightExchangeValue(weight, scaleWeight, scaleProperty);
    }

    public int getWeightExchangeUnit() {
        return mStandardUtil.getWeightExchangeUnit();
    }

    /**
     * A login channel counts as used when its field is non-null and, once trimmed, neither empty
     * nor "0"; a stored " 0 " reads as unused. isQQLogin and isSinaLogin apply the same test to
     * their own fields.
     */
    public boolean isUIDLogin() {
        String phone = getAccount().getPhone();
        return !(phone == null || phone.trim().equals("0")||phone.trim().equals(""));
    }

    public boolean isQQLogin() {
        String qq = getAccount().getQq();
        return !(qq == null || qq.trim().equals("0")||qq.trim().equals(""));
    }

    public boolean isSinaLogin() {
        String blog = getAccount().getSina_blog();
        return !(blog == null || blog.trim().equals("0")||blog.trim().equals(""));
    }

    public void setAccount(AccountInfo accountInfo) {
        mPrefsUtil.setAccountInfo(accountInfo);
    }

    public AccountInfo getAccount() {
        return mPrefsUtil.getAccountInfo();
    }

    /**
     * Logged in means the stored account has a non-zero id.
     */
    public boolean isAccountLogined() {
        return mPrefsUtil.getAccountInfo().getId() != 0;
    }

    /**
     * Resets the account and the latest reading, then creates a visitor role with id -1, male sex,
     * height 160 and a fixed birthday. The role is inserted into the role table only when no main
     * role is stored yet, and then becomes both the current and the main role. The check has to
     * run before setMainRole, since the visitor's id of -1 would otherwise always make it true.
     */
    public void creatVisitorAccount() {
        setAccount(new AccountInfo());
        setRoleData(new RoleDataInfo());
        RoleInfo info = new RoleInfo();
        info.setId(-1);
        info.setNickname(context.getString(R.string.visitor));
        info.setSex(context.getString(R.string.man));
        info.setHeight(160);
        info.setBirthday("1990-01-01");
        info.setCreate_time(TimeUtil.getCurDateAndTime());
        if (!hasMainRole())
            mRoleDBUtil.createRole(info);
        setRole(info);
        setMainRole(info);
    }

    /**
     * Clears the role, account and head preferences, resets both units to the default, and empties
     * the role table. The raw, day and week reading tables are left for clearTables.
     */
    public void loginOut() {
        mPrefsUtil.setMainRoleInfo(new RoleInfo());
        mPrefsUtil.setRoleInfo(new RoleInfo());
        mPrefsUtil.setAccountInfo(new AccountInfo());
        mPrefsUtil.setHeadInfo(new HeadInfo());
        mPrefsUtil.setIntWeightUnit(PrefsUtil.UNIT_DEFAULT);
        mPrefsUtil.setIntLengthUnit(PrefsUtil.UNIT_DEFAULT);
        mRoleDBUtil.clearRole();
    }

    /**
     * Type id 1 of the currently parsed scale marks a fat scale; every other type reads as
     * weight-only.
     */
    public boolean isFatScale() {
        return mScaleParser.getScale().getType_id() == 1;

    }

    /**
     * A stored MAC text of "0" means no device is bound; the scale's MAC must not be null here, or
     * this throws.
     */
    public boolean isDeviceBounded() {
        return !getScale().getMac().equals("0");
    }

    public ScaleInfo getScale() {
        return mScaleParser.getScale();

    }

    /**
     * Uses the account id at call time, so it has to run before loginOut replaces the account if
     * the old account's rows are the target.
     */
    public void clearTables() {
        DBUtil.getInstance(context)
                .clearTables(getAccount().getId());
    }

    /**
     * Formats the weight change against the record the helper returns for this reading's time and
     * role. A drop gives "-" plus the converted magnitude and a gain gives "+" plus it. No change
     * gives the raw "0.0" without unit conversion. Returns "- -" when logged out, for a null
     * reading, or when no such record exists. Example: 70.5 now and 72.0 then gives "-" followed
     * by the converted 1.5.
     */
    public String getLastWeekCompare(RoleDataInfo roleDataInfo) {
        String weekCompareWeight = "- -";
        if (isAccountLogined() && roleDataInfo != null) {
            RoleDataInfo lastWeek = mRoleDataDBUtil.findLastRoleDataByTimeAndRoleId(roleDataInfo.getWeight_time(), roleDataInfo.getRole_id());
            float diff = 0;
            if (lastWeek != null) {
                diff = roleDataInfo.getWeight() - lastWeek.getWeight();
                if (diff < 0) {
                    diff = Math.abs(diff);
                    weekCompareWeight = "-" + mStandardUtil.getWeightExchangeValue(diff, "", roleDataInfo.getScaleProperty());

                } else if (diff == 0) {
                    weekCompareWeight = "" + diff;

                } else {
                    weekCompareWeight = "+" + mStandardUtil.getWeightExchangeValue(diff, "", roleDataInfo.getScaleProperty());
                }
            }

        }
        return weekCompareWeight;
    }
    /**
     * Same as the overload above but for a DataBean: its role id is passed separately, and its
     * scale property drives the conversion.
     */
    public String getLastWeekCompare(DataBean dataBean, int roleId) {
        String weekCompareWeight = "- -";
        if (isAccountLogined() && dataBean != null) {
            RoleDataInfo lastWeek = mRoleDataDBUtil.findLastRoleDataByTimeAndRoleId(dataBean.getWeight_time(), roleId);
            float diff = 0;
            if (lastWeek != null) {
                diff = dataBean.getWeight() - lastWeek.getWeight();
                if (diff < 0) {
                    diff = Math.abs(diff);
                    weekCompareWeight = "-" + mStandardUtil.getWeightExchangeValue(diff, "", dataBean.getScaleproperty());

                } else if (diff == 0) {
                    weekCompareWeight = "" + diff;

                } else {
                    weekCompareWeight = "+" + mStandardUtil.getWeightExchangeValue(diff, "", dataBean.getScaleproperty());
                }
            }

        }
        return weekCompareWeight;
    }

    /**
     * Formats the distance from the role's weight goal. Returns "- -" for a null reading, when
     * logged out, when the role is not found, or when its goal is 0. Unlike getLastWeekCompare, an
     * exact match still passes 0 through the unit conversion. Example: a weight of 68 with a goal
     * of 65 gives "+" followed by the converted 3.
     */
    public String getGoalCompare(RoleDataInfo roleDataInfo) {
        String goalCompareWeight = "- -";
        if (roleDataInfo != null) {
            RoleInfo info = findRole(roleDataInfo.getRole_id());
            if (isAccountLogined() && info != null && info.getWeight_goal() != 0) {
                float diff = roleDataInfo.getWeight() - info.getWeight_goal();
                if (diff < 0) {
                    diff = Math.abs(diff);
                    goalCompareWeight = "-" + mStandardUtil.getWeightExchangeValue(diff, "", roleDataInfo.getScaleProperty());

                } else if (diff == 0) {
                    goalCompareWeight = "" + mStandardUtil.getWeightExchangeValue(diff, "", roleDataInfo.getScaleProperty());

                } else {
                    goalCompareWeight = "+" + mStandardUtil.getWeightExchangeValue(diff, "", roleDataInfo.getScaleProperty());
                }
            }
        }
        return goalCompareWeight;
    }

    /**
     * DataBean version of getGoalCompare, with the role id passed separately.
     */
    public String getGoalCompare(DataBean dataBean, int roleId) {
        String goalCompareWeight = "- -";
        if (dataBean != null) {
            RoleInfo info = findRole(roleId);
            if (isAccountLogined() && info != null && info.getWeight_goal() != 0) {
                float diff = dataBean.getWeight() - info.getWeight_goal();
                if (diff < 0) {
                    diff = Math.abs(diff);
                    goalCompareWeight = "-" + mStandardUtil.getWeightExchangeValue(diff, "", dataBean.getScaleproperty());

                } else if (diff == 0) {
                    goalCompareWeight = "" + mStandardUtil.getWeightExchangeValue(diff, "", dataBean.getScaleproperty());

                } else {
                    goalCompareWeight = "+" + mStandardUtil.getWeightExchangeValue(diff, "", dataBean.getScaleproperty());
                }
            }
        }
        return goalCompareWeight;
    }

    /**
     * Produces "package/versionName (Android;model;release)". A missing version name appears as
     * the text "null", since string concatenation renders a null reference that way.
     */
    public String getUser_agent() {
        String user_agent = context.getPackageName() + "/";
        user_agent += getVersionName();
        user_agent += " (Android;" + Build.MODEL;
        user_agent += ";" + Build.VERSION.RELEASE + ")";
        return user_agent;
    }

    /**
     * Returns null when the package manager cannot find this app's own package; the exception is
     * only printed.
     */
    public String getVersionName() {
        String version = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Returns every role of the current account whose latest reading is within 3.0 of the given
     * weight, both ends inclusive; roles with no reading are left out. Example: a new 68.0 matches
     * a latest reading of 70.5 (difference 2.5) but not one of 71.2 (difference 3.2).
     */
    public ArrayList<RoleInfo> matchRole(float weight) {
        ArrayList<RoleInfo> roles = new ArrayList<RoleInfo>();
        ArrayList<RoleInfo> accountRoles = mRoleDBUtil.findRoleAllByAccountId(mPrefsUtil.getAccountInfo().getId());
        for (int i = 0; i < accountRoles.size(); i++) {
            RoleDataInfo roleDataInfo = mRoleDataDBUtil.findLastRoleDataByRoleId(accountRoles.get(i).getId());
            if (roleDataInfo != null) {
                float diff = roleDataInfo.getWeight() - weight;
                if (diff >= -3.0F && diff <= 3.0F) {
                    roles.add(accountRoles.get(i));
                }
            }
        }
        return roles;
    }

    /**
     * Picks, among the given role ids, the role whose latest reading is closest to the weight and
     * strictly less than 3.0 away; a tie keeps the earlier role. Returns 0 when no role qualifies.
     * An exact 3.0 difference is matched by the list overload above but not by this one.
     */
    public int matchRole(float weight, ArrayList<Integer> roleIds) {
        int bestMacthRoleId = 0;
        ArrayList<RoleInfo> roles = mRoleDBUtil.findRoleByIdList(roleIds);
        // Starting the best difference at the limit makes it serve as both the threshold and the
        // running minimum.
        float bestWeightDiff = 3.0F;
        for (int i = 0; i < roles.size(); i++) {
            RoleDataInfo roleDataInfo = mRoleDataDBUtil.findLastRoleDataByRoleId(roles.get(i).getId());
            if (roleDataInfo != null) {
                float abs = Math.abs(roleDataInfo.getWeight() - weight);
                if (abs < bestWeightDiff) {
                    bestMacthRoleId = roles.get(i).getId();
                    bestWeightDiff = abs;
                }
            }
        }
        return bestMacthRoleId;
    }

    /**
     * Rebuilds the day and week rows for the deleted reading's day. The raw row should already be
     * gone, because the day is recomputed from whatever raw rows remain.
     */
    public void parseDeleteRoleData(RoleDataInfo roleDataInfo) {
        ArrayList<String> dates = new ArrayList<String>();
        dates.add(TimeUtil.dateFormatChange(roleDataInfo.getWeight_time(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
        parseLocalRoleData(roleDataInfo.getRole_id(), dates);
    }

    /**
     * Collects each distinct day of the deleted readings and rebuilds them for the first reading's
     * role, so all readings must share one role. An empty list throws IndexOutOfBoundsException at
     * get(0).
     */
    public void parseDeleteRoleData(List<RoleDataInfo> roleDatas) {
        ArrayList<String> dates = new ArrayList<String>();
        // The first day is added before the loop, and the contains check then skips it, so each
        // day appears once, in first-seen order.
        dates.add(TimeUtil.dateFormatChange(roleDatas.get(0).getWeight_time(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
        for (int i = 0; i < roleDatas.size(); i++) {
            String day = TimeUtil.dateFormatChange(roleDatas.get(i).getWeight_time(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
            if (!dates.contains(day)) {
                dates.add(day);
            }
        }
        parseLocalRoleData(roleDatas.get(0).getRole_id(), dates);
    }


    /**
     * Inserts or updates each raw reading, keyed by role id and weight time, while collecting each
     * distinct day. It then rebuilds the day and week rows for the first reading's role. The
     * preconditions match the list form of parseDeleteRoleData: a non-empty list of readings that
     * all belong to one role.
     */
    public void parseRoleData(List<RoleDataInfo> roleDatas) {
        ArrayList<String> dates = new ArrayList<String>();
        dates.add(TimeUtil.dateFormatChange(roleDatas.get(0).getWeight_time(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
        for (int i = 0; i < roleDatas.size(); i++) {
            String day = TimeUtil.dateFormatChange(roleDatas.get(i).getWeight_time(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
            if (!dates.contains(day)) {
                dates.add(day);
            }
            // A row with the same role and time is updated instead of duplicated, so importing the
            // same reading twice updates it rather than adding a second row.
            if (mRoleDataDBUtil.findRoleDataByRoleIdAndTime(roleDatas.get(i).getRole_id(), roleDatas.get(i).getWeight_time()) == null) {
                mRoleDataDBUtil.createRoleData(roleDatas.get(i));
            } else {
                mRoleDataDBUtil.modifyRoleDataByTime(roleDatas.get(i));
            }
        }
        parseLocalRoleData(roleDatas.get(0).getRole_id(), dates);
    }

    /**
     * Rebuilds the day row for every listed date, then the week row for every week those dates
     * touch. Days run first because weeks are averaged from the day rows. An empty list returns at
     * once.
     */
    public void parseLocalRoleData(int roleId, ArrayList<String> dates) {
        if (dates.isEmpty()) {
            return;
        }
        // Reverses the caller's list in place, so the caller sees it reversed afterwards.
        Collections.reverse(dates);
        ArrayList<String> weeks = new ArrayList<String>();
        weeks.add(dates.get(0));
        String last = dates.get(0);
        for (int i = 0; i < dates.size(); i++) {
            parseLocalRoleDataDay(roleId, dates.get(i));
            // A date starts a new week entry whenever its week differs from the previous date's,
            // so every week is covered; unsorted dates can only cause a week to be rebuilt twice.
            if (!TimeUtil.isSameWeek(last, dates.get(i))) {
                weeks.add(dates.get(i));
            }
            last = dates.get(i);
        }
        for (int i = 0; i < weeks.size(); i++) {
            parseLocalRoleDataWeek(roleId, weeks.get(i));
        }
    }

    /**
     * Averages the role's day rows within the week range of date and stores the result under the
     * range end. With no day rows, the week row under that end is deleted instead. Because it
     * averages day averages, a day with five readings counts the same as a day with one: days
     * averaging 70 and 72 give 71.00.
     */
    public void parseLocalRoleDataWeek(int roleId, String date) {
        String[] weekRange = TimeUtil.getWeekDateRange(date);
        ArrayList<RoleDataInfo> dayRows = mRoledataDayDBUtil.findRoleDataDayBetweenTime(roleId, weekRange[0], weekRange[1]);
        if (dayRows.isEmpty()) {
            mRoleDataWeekDBUtil.removeRoleDataWeekByTimeAndRoleId(weekRange[1], roleId);
            return;
        }
        // compute stamps the given date; the next line swaps it for the week end so the stored key
        // matches the lookup and delete key.
        RoleDataInfo roleWeekData = compute(new ArrayList<RoleDataInfo>(), dayRows, date, roleId);
        roleWeekData.setWeight_time(weekRange[1]);
        if (roleWeekData != null) {
            RoleDataInfo storedWeek = mRoleDataWeekDBUtil.findRoleDataWeekByTimeAndRoleId(weekRange[1], roleId);
            if (storedWeek == null) {
                mRoleDataWeekDBUtil.createRoleDataWeek(roleWeekData);
            } else {
                mRoleDataWeekDBUtil.modifyRoleDataWeek(roleWeekData);
            }
        }
    }

    /**
     * Averages every raw reading of the role on that day into the day row keyed by date and role,
     * inserting or updating it. With no raw readings the day row is deleted, so a day emptied by
     * deletion no longer shows up in day-based queries.
     */
    public void parseLocalRoleDataDay(int roleId, String date) {
        ArrayList<RoleDataInfo> roleDatas = mRoleDataDBUtil.findDayRoleDataAllByRoleIdAndTime(roleId, date);
        if (roleDatas.isEmpty()) {
            mRoledataDayDBUtil.removeRoleDataDayByTimeAndRoleId(date, roleId);
            return;
        }
        RoleDataInfo roleDataInfo = compute(new ArrayList<RoleDataInfo>(), roleDatas, date, roleId);
        if (roleDataInfo != null) {
            RoleDataInfo storedDay = mRoledataDayDBUtil.findRoleDataDay(date, roleId);
            if (storedDay == null) {
                mRoledataDayDBUtil.createRoleDataDay(roleDataInfo);
            } else {
                mRoledataDayDBUtil.modifyRoleDataDay(roleDataInfo);
            }
        }
    }

    /**
     * Averages each metric separately over its non-zero values, so a missing measurement does not
     * pull the mean down: fat values 20, 0 and 22 average to 21.00, not 14. A metric with no
     * non-zero values stays 0. When roleDataChar is non-empty and its first id is 0, an empty
     * roleDatas returns null; when its first id is non-zero, its rows join the average. Both
     * callers here pass an empty roleDataChar.
     */
    private RoleDataInfo compute(ArrayList<RoleDataInfo> roleDataChar, ArrayList<RoleDataInfo> roleDatas, String date, int roleId) {
        ArrayList<Float> weight = new ArrayList<Float>();
        ArrayList<Float> bmi = new ArrayList<Float>();
        ArrayList<Float> axunge = new ArrayList<Float>();
        ArrayList<Float> bone = new ArrayList<Float>();
        ArrayList<Float> muscle = new ArrayList<Float>();
        ArrayList<Float> water = new ArrayList<Float>();
        ArrayList<Float> metabolism = new ArrayList<Float>();
        ArrayList<Float> bodyAge = new ArrayList<Float>();
        ArrayList<Float> viscera = new ArrayList<Float>();

        if (!roleDataChar.isEmpty()) {
            if (roleDataChar.get(0).getId() == 0) {
                if (roleDatas.size() == 0)
                    return null;
            } else {
                int len = roleDataChar.size();

                for (int i = 0; i < len; i++) {

                    if (Float.compare(roleDataChar.get(i).getWeight(), 0) != 0)
                        weight.add(roleDataChar.get(i).getWeight());

                    if (Float.compare(roleDataChar.get(i).getBmi(), 0) != 0)
                        bmi.add(roleDataChar.get(i).getBmi());

                    if (Float.compare(roleDataChar.get(i).getAxunge(), 0) != 0)
                        axunge.add(roleDataChar.get(i).getAxunge());

                    if (Float.compare(roleDataChar.get(i).getBone(), 0) != 0)
                        bone.add(roleDataChar.get(i).getBone());

                    if (Float.compare(roleDataChar.get(i).getMuscle(), 0) != 0)
                        muscle.add(roleDataChar.get(i).getMuscle());

                    if (Float.compare(roleDataChar.get(i).getWater(), 0) != 0)
                        water.add(roleDataChar.get(i).getWater());

                    if (Float.compare(roleDataChar.get(i).getMetabolism(), 0) != 0)
                        metabolism.add(roleDataChar.get(i).getMetabolism());

                    if (Float.compare(roleDataChar.get(i).getBody_age(), 0) != 0)
                        bodyAge.add(roleDataChar.get(i).getBody_age());

                    if (Float.compare(roleDataChar.get(i).getViscera(), 0) != 0)
                        viscera.add(roleDataChar.get(i).getViscera());

                }
            }
        }
        if (!roleDatas.isEmpty()) {
            int len = roleDatas.size();
            for (int i = 0; i < len; i++) {

                if (Float.compare(roleDatas.get(i).getWeight(), 0) != 0)
                    weight.add(roleDatas.get(i).getWeight());

                if (Float.compare(roleDatas.get(i).getBmi(), 0) != 0)
                    bmi.add(roleDatas.get(i).getBmi());

                if (Float.compare(roleDatas.get(i).getAxunge(), 0) != 0)
                    axunge.add(roleDatas.get(i).getAxunge());

                if (Float.compare(roleDatas.get(i).getBone(), 0) != 0)
                    bone.add(roleDatas.get(i).getBone());

                if (Float.compare(roleDatas.get(i).getMuscle(), 0) != 0)
                    muscle.add(roleDatas.get(i).getMuscle());

                if (Float.compare(roleDatas.get(i).getWater(), 0) != 0)
                    water.add(roleDatas.get(i).getWater());

                if (Float.compare(roleDatas.get(i).getMetabolism(), 0) != 0)
                    metabolism.add(roleDatas.get(i).getMetabolism());

                if (Float.compare(roleDatas.get(i).getBody_age(), 0) != 0)
                    bodyAge.add(roleDatas.get(i).getBody_age());

                if (Float.compare(roleDatas.get(i).getViscera(), 0) != 0)
                    viscera.add(roleDatas.get(i).getViscera());

            }
        }

        RoleDataInfo dInfo = new RoleDataInfo();

        // Forcing '.' as the separator keeps Float.parseFloat working on the formatted text in
        // locales that write decimals with a comma.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        // Rounds each mean to two decimals using DecimalFormat's default half-even mode. For
        // example, weights of 70.2, 70.3 and 71.0 sum to 211.5 and average 70.5, which formats as
        // "70.50" and parses back as 70.5.
        DecimalFormat df = new DecimalFormat("##0.00", symbols);
        if (!weight.isEmpty()) {
            float sum = 0;
            for (int i = 0; i < weight.size(); i++) {
                sum += weight.get(i);
            }
            // The sum and the division are done in float, so long lists accumulate float rounding
            // error before the two-decimal step.
            dInfo.setWeight(Float.parseFloat(df.format(sum / weight.size())));
        } else {
            dInfo.setWeight(0);
        }
        if (!bmi.isEmpty()) {
            float sum = 0;
            for (int i = 0; i < bmi.size(); i++) {
                sum += bmi.get(i);
            }
            dInfo.setBmi(Float.parseFloat(df.format(sum / bmi.size())));
        } else {
            dInfo.setBmi(0);
        }
        if (!axunge.isEmpty()) {
            float sum = 0;
            for (int i = 0; i < axunge.size(); i++) {
                sum += axunge.get(i);
            }
            dInfo.setAxunge(Float.parseFloat(df.format(sum / axunge.size())));
        } else {
            dInfo.setAxunge(0);
        }
        if (!bone.isEmpty()) {
            float sum = 0;
            for (int i = 0; i < bone.size(); i++) {
                sum += bone.get(i);
            }
            dInfo.setBone(Float.parseFloat(df.format(sum / bone.size())));
        } else {
            dInfo.setBone(0);
        }
        if (!muscle.isEmpty()) {
            float sum = 0;
            for (int i = 0; i < muscle.size(); i++) {
                sum += muscle.get(i);
            }
            dInfo.setMuscle(Float.parseFloat(df.format(sum / muscle.size())));
        } else {
            dInfo.setMuscle(0);
        }
        if (!water.isEmpty()) {
            float sum = 0;
            for (int i = 0; i < water.size(); i++) {
                sum += water.get(i);
            }
            dInfo.setWater(Float.parseFloat(df.format(sum / water.size())));
        } else {
            dInfo.setWater(0);
        }
        if (!metabolism.isEmpty()) {
            float sum = 0;
            for (int i = 0; i < metabolism.size(); i++) {
                sum += metabolism.get(i);
            }
            dInfo.setMetabolism(Float.parseFloat(df.format(sum / metabolism.size())));
        } else {
            dInfo.setMetabolism(0);
        }
        if (!bodyAge.isEmpty()) {
            float sum = 0;
            for (int i = 0; i < bodyAge.size(); i++) {
                sum += bodyAge.get(i);
            }
            dInfo.setBody_age(Float.parseFloat(df.format(sum / bodyAge.size())));
        } else {
            dInfo.setBody_age(0);
        }
        if (!viscera.isEmpty()) {
            float sum = 0;
            for (int i = 0; i < viscera.size(); i++) {
                sum += viscera.get(i);
            }
            dInfo.setViscera(Float.parseFloat(df.format(sum / viscera.size())));
        } else {
            dInfo.setViscera(0);
        }

        // The result carries the given date, the account id held in preferences at call time, the
        // role id and the same sync-time text the scale-reading builders use.
        dInfo.setWeight_time(date);
        dInfo.setAccount_id(mPrefsUtil.getAccountInfo().getId());
        dInfo.setRole_id(roleId);
        dInfo.setSync_time("0000-00-00 00:00:00");
        return dInfo;
    }
}
