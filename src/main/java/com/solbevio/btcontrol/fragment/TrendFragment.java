/*
 * Shows a bar chart of one role's body measurements for a week, month or quarter, beside the same
 * item's previous period, along with average, high, low and the change between the two. Values are
 * cached in roleDataItenMap by role id, date type and period start date. initView preloads the
 * current and previous period for every role. setRoleDataMap fills in periods missing from the
 * cache through DataEngine, and getProfile fetches a period from the server, stores it in the day
 * or week tables and merges it into the cache. OnChanged, the left and right buttons and the item
 * scroller change the shared period fields or item index and then call update(), which redraws
 * from the cache, so the period fields must be set before update() runs.
 */
package com.solbevio.btcontrol.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.solbevio.btcontrol.helper.HttpsBusiness;
import com.solbevio.code.business.ImageBusiness;
import com.solbevio.code.db.RoleDataDayDBUtil;
import com.solbevio.code.db.RoleDataWeekDBUtil;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.listener.ApiImplListener;
import com.solbevio.code.listener.OnChangedListener;
import com.solbevio.code.listener.OnGridItemClicklisenter;
import com.solbevio.code.util.NetWorkUtil;
import com.solbevio.code.util.ScreenUtils;
import com.solbevio.code.util.TimeUtil;
import com.solbevio.mode.RoleDataInfo;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.json.JsonRoleDataDayInfo;
import com.solbevio.mode.json.JsonRoleDataWeekInfo;
import com.solbevio.view.ChartMarkerView;
import com.solbevio.view.CircleImageView;
import com.solbevio.view.CustomBarChart;
import com.solbevio.view.SelecteScrollView;
import com.solbevio.view.button.ThreeSwitchButton;
import com.solbevio.view.dialog.RoleGridDialog;
import com.solbevio.view.text.CustomTextView;
import com.dalletec.btcontrol.main.R;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrendFragment extends Fragment implements View.OnClickListener, SelecteScrollView.OnScrollingListener, OnChangedListener, OnGridItemClicklisenter {

    private final static String TAG = "TrendFragment";
    private ViewHolder mViewHolder;
    private RoleInfo curRole;
    /**
     * Selected date type: 0 week, 1 month, 2 quarter; it is also the middle key of
     * roleDataItenMap, as a string.
     */
    private int curDateType;
    /**
     * Index of the measured item, in the order of the texts given to roleNameScrollView: 0 weight,
     * 1 BMI, 2 fat rate, 3 visceral fat, 4 muscle, 5 bone, 6 water, 7 metabolism; it picks the
     * float[] out of each cached period list.
     */
    private int curItemType;
    private ArrayList<RoleInfo> mRoleInfos;
    private RoleGridDialog mRoleGridDialog;
    private DataEngine mDataEngine;
    private HttpsBusiness mApi;
    /**
     * Cache of chart values: role id as string, then date type "0"/"1"/"2", then period start
     * date, giving one float[] per item.
     */
    private Map<String, Map<String, Map<String, List<float[]>>>> roleDataItenMap;
    /**
     * Bounds of the shown period and of the period before it, in yyyy-MM-dd form, as the date
     * conversions in setView and getProfile expect; the start dates are the cache keys.
     */
    private String curStartDate;
    private String curEndTDate;
    private String curLastStartDate;
    private String curLastEndTDate;
    private ChartMarkerView markerView;
    /**
     * Eight indicator views, one per item, highlighted in onChanged to mark the selected item.
     */
    private List<View> mDataTtems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_trend, container, false);
        initView(rootView);
        return rootView;
    }

    /**
     * Binds every view into mViewHolder, registers this fragment as click, scroll and switch
     * listener, and then builds the item titles and the chart marker. It has to finish before
     * initValue, which fills roleDataItenMap and uses mViewHolder.
     */
    private void initView(View view) {
        mViewHolder = new ViewHolder();
        mDataTtems = new ArrayList<>();
        mDataTtems.add(view.findViewById(R.id.point1));
        mDataTtems.add(view.findViewById(R.id.point2));
        mDataTtems.add(view.findViewById(R.id.point3));
        mDataTtems.add(view.findViewById(R.id.point4));
        mDataTtems.add(view.findViewById(R.id.point5));
        mDataTtems.add(view.findViewById(R.id.point6));
        mDataTtems.add(view.findViewById(R.id.point7));
        mDataTtems.add(view.findViewById(R.id.point8));
        mViewHolder.back = view.findViewById(R.id.back);
        mViewHolder.role = view.findViewById(R.id.trend_head_image);
        mViewHolder.share = view.findViewById(R.id.trend_share);
        mViewHolder.left = view.findViewById(R.id.trend_date_selecte_left);
        mViewHolder.right = view.findViewById(R.id.trend_date_selecte_right);
        mViewHolder.selecteDate = view.findViewById(R.id.trend_date_time);
        mViewHolder.dateType = view.findViewById(R.id.trend_date_type);
        mViewHolder.avageValue = view.findViewById(R.id.ternd_average);
        mViewHolder.avageUnit = view.findViewById(R.id.trend_average_unit);
        mViewHolder.highValue = view.findViewById(R.id.trend_value_heigh);
        mViewHolder.lowValue = view.findViewById(R.id.trend_velue_low);
        mViewHolder.compareName = view.findViewById(R.id.trend_compare_name);
        mViewHolder.compareValue = view.findViewById(R.id.trend_compare_value);
        mViewHolder.measuredCount = view.findViewById(R.id.trend_date);
        mViewHolder.measuredCountUnit = view.findViewById(R.id.trend_weight_unit);
        mViewHolder.dateSelecte = view.findViewById(R.id.trend_date_selecte);
        mViewHolder.roleNameScrollView = view.findViewById(R.id.trend_role_name);
        mViewHolder.barChart = view.findViewById(R.id.trend_chart);

        mViewHolder.back.setOnClickListener(this);
        mViewHolder.role.setOnClickListener(this);
        mViewHolder.share.setOnClickListener(this);
        mViewHolder.left.setOnClickListener(this);
        mViewHolder.right.setOnClickListener(this);
        mViewHolder.roleNameScrollView.setOnScrollingListener(this);
        mViewHolder.dateSelecte.setOnChangedListener(this);
        mDataEngine = DataEngine.getInstance(getContext());
        mApi = new HttpsBusiness(getContext());
        ArrayList<String> list = new ArrayList<>();
        list.add(getString(R.string.trendWeightRecord));
        list.add(getString(R.string.trendBMIRecord));
        list.add(getString(R.string.trendFatRateRecord));
        list.add(getString(R.string.trendVisceralFatRecord));
        list.add(getString(R.string.trendMuscleRecord));
        list.add(getString(R.string.trendBoneRecord));
        list.add(getString(R.string.trendWaterRecord));
        list.add(getString(R.string.trendMetabolismRecord));
        // The order of these titles fixes the meaning of curItemType, so it has to match the
        // float[] order in the cached lists and the unit choices in setView.
        mViewHolder.roleNameScrollView.setTexts(list);
        // The marker gets the weight unit string from DataEngine, so a point tapped on the chart
        // shows that unit.
        markerView = new ChartMarkerView(getContext(), R.layout.custom_marker_view, getString(mDataEngine.getWeightExchangeUnit()));
        mViewHolder.barChart.setMarkerView(markerView);
        roleDataItenMap = new HashMap<>();
        initValue();
    }

    /**
     * Preloads the cache, selects the first item, switches the date selector to week and shows the
     * main role's icon.
     */
    private void initValue() {
        initRoleDataIetmMap();
        curItemType = 0;
        mViewHolder.dateSelecte.setChecked(0);
        curRole = mDataEngine.getMainRole();
        setIcon();
    }

    /**
     * Creates one cache entry per role from DataEngine.findRoleALL; mRoleInfos is kept so the role
     * dialog can list the same roles later.
     */
    private void initRoleDataIetmMap() {
        mRoleInfos = mDataEngine.findRoleALL();
        for (RoleInfo info : mRoleInfos) {
            roleDataItenMap.put(info.getId() + "", getDateMap(info.getId()));
        }
    }

    /**
     * Builds the per-date-type layer for one role, with keys "0", "1" and "2" matching
     * curDateType.
     */
    private Map<String, Map<String, List<float[]>>> getDateMap(int roleId) {
        Map<String, Map<String, List<float[]>>> mapMap = new HashMap<>();
        mapMap.put(0 + "", getDataMap(roleId, 0));
        mapMap.put(1 + "", getDataMap(roleId, 1));
        mapMap.put(2 + "", getDataMap(roleId, 2));
        return mapMap;
    }

    /**
     * Loads the period containing today and the one before it for one date type. The previous
     * range comes from the range containing the day before the current start: if the current week
     * starts on a Sunday, the Saturday before lies in the previous week. Any other dataType leaves
     * the map empty.
     */
    private Map<String, List<float[]>> getDataMap(int roleId, int dataType) {
        Map<String, List<float[]>> map = new HashMap<>();
        if (dataType == 0) {
            String[] time = TimeUtil.getWeekDateRange(TimeUtil.getCurDate());
            String[] lastTime = TimeUtil.getWeekDateRange(TimeUtil.minusOneDay(time[0]));
            mDataEngine.findRoleDataWithArgs(map, dataType, roleId, time[0], time[1]);
            mDataEngine.findRoleDataWithArgs(map, dataType, roleId, lastTime[0], lastTime[1]);
        } else if (1 == dataType) {
            String[] time = TimeUtil.getMonthDateRange(TimeUtil.getCurDate());
            String[] lastTime = TimeUtil.getMonthDateRange(TimeUtil.minusOneDay(time[0]));
            mDataEngine.findRoleDataWithArgs(map, dataType, roleId, time[0], time[1]);
            mDataEngine.findRoleDataWithArgs(map, dataType, roleId, lastTime[0], lastTime[1]);
        } else if (2 == dataType) {
            String[] time = TimeUtil.getQuarterDateRange(TimeUtil.getCurDate());
            String[] lastTime = TimeUtil.getQuarterDateRange(TimeUtil.minusOneDay(time[0]));
            mDataEngine.findRoleDataWithArgs(map, dataType, roleId, time[0], time[1]);
            mDataEngine.findRoleDataWithArgs(map, dataType, roleId, lastTime[0], lastTime[1]);
        }
        return map;
    }

    /**
     * Shows curRole's icon in the header, with the default head image as fallback.
     */
    private void setIcon() {
        ImageBusiness imageBusiness = new ImageBusiness(getContext());
        imageBusiness.setIcon(mViewHolder.role, curRole.getIcon_image_path(), R.mipmap.default_head_image);
    }

    private void update() {
        setView();
    }

    /**
     * Redraws the chart, then fills the summary texts from the chart's computed average, maximum
     * and minimum. Numbers use a '.' separator whatever the locale, and "##0.0" keeps one decimal:
     * 3.46 becomes "3.5".
     */
    private void setView() {
        setChartData();
        if (mViewHolder == null || curRole == null) {
            return;
        }
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setDecimalSeparator('.');
        DecimalFormat decimalFormat = new DecimalFormat("##0.0", decimalFormatSymbols);
        // weight and bone values are shown in the user's weight unit
        if (curItemType == 0 || curItemType == 5) {
            mViewHolder.avageValue.setText(mDataEngine.getWeightExchangeValue(mViewHolder.barChart.getAverage(), "", (byte) 1));
            mViewHolder.avageUnit.setText(getString(mDataEngine.getWeightExchangeUnit()));
            mViewHolder.highValue.setText(mDataEngine.getWeightExchangeValue(mViewHolder.barChart.getYMMax(), "", (byte) 1));
            mViewHolder.lowValue.setText(mDataEngine.getWeightExchangeValue(mViewHolder.barChart.getYMMin(), "", (byte) 1));
            mViewHolder.compareName.setText(getCompareName());
            mViewHolder.compareValue.setText(getCompareValue(getString(mDataEngine.getWeightExchangeUnit())));
        } else {
            // BMI (1) shows no unit, metabolism (7) its own unit string, and every other
            // non-weight item "%".
            mViewHolder.avageValue.setText(decimalFormat.format(mViewHolder.barChart.getAverage()));
            if (curItemType == 7) {
                mViewHolder.avageUnit.setText(R.string.metabolismUnit);
            } else if (curItemType == 1) {
                mViewHolder.avageUnit.setText("");
            } else {
                mViewHolder.avageUnit.setText("%");
            }
            mViewHolder.highValue.setText(decimalFormat.format(mViewHolder.barChart.getYMMax()));
            mViewHolder.lowValue.setText(decimalFormat.format(mViewHolder.barChart.getYMMin()));
            mViewHolder.compareName.setText(getCompareName());
            mViewHolder.compareValue.setText(getCompareValue("%"));
        }
        mViewHolder.measuredCount.setText(mViewHolder.barChart.valid());
        String dateType = "";
        String strTime = "";
        // Week shows "start ~ end", month only its start date, and quarter "start - end". The
        // count unit is days for week and month and weeks for quarter, matching the day or week
        // data each period is built from.
        if (curDateType == 0) {
            String format = getContext().getString(R.string.time_format_style1);
            strTime = TimeUtil.dateFormatChange(curStartDate, "yyyy-MM-dd", format)
                    + " ~ "
                    + TimeUtil.dateFormatChange(curEndTDate, "yyyy-MM-dd", format);
            mViewHolder.measuredCountUnit.setText(getString(R.string.day));
        } else if (curDateType == 1) {
            String format = getContext().getString(R.string.time_format_style2);
            strTime = TimeUtil.dateFormatChange(curStartDate, "yyyy-MM-dd", format);
            dateType = getString(R.string.day);
            mViewHolder.measuredCountUnit.setText(getString(R.string.day));
        } else if (curDateType == 2) {
            String format = getContext().getString(R.string.time_format_style2);
            strTime = TimeUtil.dateFormatChange(curStartDate, "yyyy-MM-dd", format)
                    + " - "
                    + TimeUtil.dateFormatChange(curEndTDate, "yyyy-MM-dd", format);
            dateType = getString(R.string.week);
            mViewHolder.measuredCountUnit.setText(getString(R.string.week));
        }
        mViewHolder.dateType.setText(dateType);
        mViewHolder.selecteDate.setText(strTime);
    }

    /**
     * Formats a difference for weight and bone items through the user's weight unit. The sign is
     * added here and only the absolute value is passed to getWeightExchangeValue, so -1.5 is sent
     * as 1.5 and shown with a leading "-". Zero is formatted as "0.00" with no sign. For other
     * items it gives two decimals with "+" only on positive values.
     */
    private String getCompareValueEx(float value) {
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setDecimalSeparator('.');
        if (curItemType == 0 || curItemType == 5) {
            String str = "";
            if (value > 0) {
                str = "+" + mDataEngine.getWeightExchangeValue(value, "", (byte) 5);
            } else if (value == 0) {
                DecimalFormat decimalFormat = new DecimalFormat("##0.00", decimalFormatSymbols);
                str = "" + decimalFormat.format(value);
            } else {
                value = Math.abs(value);
                str = "-" + mDataEngine.getWeightExchangeValue(value, "", (byte) 5);
            }
            return str;
        } else {
            DecimalFormat decimalFormat;
            if (value > 0) {
                decimalFormat = new DecimalFormat("##0.00", decimalFormatSymbols);
                return "+" + decimalFormat.format(value);
            } else {
                decimalFormat = new DecimalFormat("##0.00", decimalFormatSymbols);
                return decimalFormat.format(value);
            }
        }
    }

    /**
     * Difference between this period's average and the previous one. It shows "- -" when there is
     * nothing to compare with: an average of 0 on either side. Example: 62.0 now and 60.0 before
     * gives "+2.0" for a percentage item.
     */
    public String getCompareValue(String unit) {
        // Reads both averages from barChart, so setChartData must have given the chart this
        // period's and last period's data first.
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setDecimalSeparator('.');
        float average = mViewHolder.barChart.getAverage();
        float lastAverage = mViewHolder.barChart.getLasAverage();
        float value = average - lastAverage;
        if (lastAverage == 0 || average == 0) {
            return "- -";
        } else if (value > 0) {
            if (unit.equals("%")) {
                DecimalFormat decimalFormat = new DecimalFormat("##0.0", decimalFormatSymbols);
                return "+" + decimalFormat.format(value);
            } else {
                return getCompareValueEx(value);
            }
        } else {
            // Negative differences keep the minus sign that DecimalFormat adds; a zero difference
            // gets no sign.
            if (unit.equals("%")) {
                DecimalFormat decimalFormat = new DecimalFormat("##0.0", decimalFormatSymbols);
                return decimalFormat.format(value);
            } else {
                return getCompareValueEx(value);
            }
        }
    }

    /**
     * Returns the resource id of the label for the previous period; any date type other than 1 or
     * 2 falls back to the last-week label.
     */
    public int getCompareName() {
        if (curDateType == 1) {
            return R.string.trendCompareLastMonth;
        } else if (curDateType == 2) {
            return R.string.trendCompareLastQuarter;
        } else {
            return R.string.trendCompareLastWeek;
        }
    }

    /**
     * Loads the current and previous period into the cache when their start date has no entry yet.
     * The result is that of the previous-period query, and it is null when that period was already
     * cached; callers treat null like an empty result and ask the server for the previous period.
     * A role id missing from roleDataItenMap makes these chained get calls throw.
     */
    private List<RoleDataInfo> setRoleDataMap() {
        if (roleDataItenMap.get(curRole.getId() + "").get(curDateType + "").get(curStartDate) == null) {
            mDataEngine.findRoleDataWithArgs(roleDataItenMap.get(curRole.getId() + "").get(curDateType + ""), curDateType, curRole.getId(), curStartDate, curEndTDate);
        }
        if (roleDataItenMap.get(curRole.getId() + "").get(curDateType + "").get(curLastStartDate) == null) {
            return mDataEngine.findRoleDataWithArgs(roleDataItenMap.get(curRole.getId() + "").get(curDateType + ""), curDateType, curRole.getId(), curLastStartDate, curLastEndTDate);
        }
        return null;
    }

    /**
     * Asks the server for one role's data over a range, and only when a network is connected.
     * Dates go out as yyyyMMdd and come back the same way, so they are converted in both
     * directions. period "day" answers with JsonRoleDataDayInfo and "week" with
     * JsonRoleDataWeekInfo, and onSuccess branches on that type.
     */
    private void getProfile(String period, String bTime, String endTime) {
        if (NetWorkUtil.isNetworkConnected(getContext())) {
            mApi.getProfile(curRole.getId(), period,
                    TimeUtil.dateFormatChange(bTime, "yyyy-MM-dd", "yyyyMMdd"),
                    TimeUtil.dateFormatChange(endTime, "yyyy-MM-dd", "yyyyMMdd"), 8);
            mApi.setApiImplListener(new ApiImplListener() {
                // The role id is captured when the request is made, so the answer is stored under
                // that role even if the user has switched roles by the time it arrives.
                int roleId = curRole.getId();

                @Override
                public void onSuccess(Object object, Type type) {
                    if (object == null) {
                        return;
                    }
                    ArrayList<RoleDataInfo> roleDataInfos = new ArrayList<>();
                    // Each returned entry is keyed by date; it is stamped with the role and the
                    // converted date and then upserted, being created when no row exists for that
                    // date and role and modified otherwise. An empty answer returns before
                    // touching the database or the cache.
                    if (type == JsonRoleDataDayInfo.getType()) {
                        Map<String, RoleDataInfo> map = JsonRoleDataDayInfo.gson(object);
                        if (map.size() == 0) {
                            return;
                        }
                        RoleDataDayDBUtil roleDataDayDBUtil = RoleDataDayDBUtil.getInstance(getContext());
                        for (Map.Entry<String, RoleDataInfo> entry : map.entrySet()) {
                            String key = TimeUtil.dateFormatChange(entry.getKey(), "yyyyMMdd", "yyyy-MM-dd");
                            RoleDataInfo roleDataInfo = entry.getValue();
                            roleDataInfo.setRole_id(roleId);
                            roleDataInfo.setWeight_time(key);
                            roleDataInfos.add(roleDataInfo);
                            if (roleDataDayDBUtil.findRoleDataDay(key, roleId) == null) {
                                roleDataDayDBUtil.createRoleDataDay(roleDataInfo);
                            } else {
                                roleDataDayDBUtil.modifyRoleDataDay(roleDataInfo);
                            }
                        }
                    } else if (type == JsonRoleDataWeekInfo.getType()) {
                        Map<String, RoleDataInfo> map = JsonRoleDataWeekInfo.gson(object);
                        if (map.size() == 0) {
                            return;
                        }
                        RoleDataWeekDBUtil roleDataWeekDBUtil = RoleDataWeekDBUtil.getInstance(getContext());
                        for (Map.Entry<String, RoleDataInfo> entry : map.entrySet()) {
                            String key = TimeUtil.dateFormatChange(entry.getKey(), "yyyyMMdd", "yyyy-MM-dd");
                            RoleDataInfo roleDataInfo = entry.getValue();
                            roleDataInfo.setRole_id(roleId);
                            roleDataInfo.setWeight_time(key);
                            roleDataInfos.add(roleDataInfo);
                            if (roleDataWeekDBUtil.findRoleDataWeekByTimeAndRoleId(key, roleId) == null) {
                                roleDataWeekDBUtil.createRoleDataWeek(roleDataInfo);
                            } else {
                                roleDataWeekDBUtil.modifyRoleDataWeek(roleDataInfo);
                            }
                        }
                    }
                    if (roleDataItenMap == null) {
                        return;
                    }
                    // The target cache layer is chosen from curDateType when the answer arrives. A
                    // day answer of at most 7 entries while on week view goes to the week layer. A
                    // larger day answer on week view, or any day answer on month view, goes to the
                    // month layer: 10 entries while on week view end up there. A day answer while
                    // on quarter view is saved to the database only. Week answers always go to the
                    // quarter layer.
                    if (type == JsonRoleDataDayInfo.getType()) {
                        if (curDateType == 0 && roleDataInfos.size() <= 7) {
                            mDataEngine.findRoleDataWithArgs(roleDataItenMap.get(roleId + "").get(0 + ""), 0, roleDataInfos);
                        } else if (curDateType != 2) {
                            mDataEngine.findRoleDataWithArgs(roleDataItenMap.get(roleId + "").get(1 + ""), 1, roleDataInfos);
                        }
                    } else if (type == JsonRoleDataWeekInfo.getType()) {
                        mDataEngine.findRoleDataWithArgs(roleDataItenMap.get(roleId + "").get(2 + ""), 2, roleDataInfos);
                    }
                }

                @Override
                public void onFailure(String messages, int type) {

                }
            });
        }
    }

    /**
     * Sends the current and previous period's values of the selected item to the chart. Week gets
     * 7 weekday labels, month one label per day of the month of curStartDate (1 to 30 for a 30-day
     * month), and quarter 13 numbered labels. A period without cached data is drawn from a
     * zero-filled array of the label count.
     */
    private void setChartData() {
        ArrayList<String> xLabel = new ArrayList<>();
        List<float[]> itemLists = roleDataItenMap.get(curRole.getId() + "").get(curDateType + "").get(curStartDate);
        List<float[]> lastItemLists = roleDataItenMap.get(curRole.getId() + "").get(curDateType + "").get(curLastStartDate);
        int labelCount = 0;
        if (curDateType == 0) {
            labelCount = 7;
            xLabel.add(getString(R.string.sun));
            xLabel.add(getString(R.string.mon));
            xLabel.add(getString(R.string.tue));
            xLabel.add(getString(R.string.wed));
            xLabel.add(getString(R.string.thu));
            xLabel.add(getString(R.string.fri));
            xLabel.add(getString(R.string.sat));
        } else if (1 == curDateType) {
            labelCount = TimeUtil.getDaysWithDate(curStartDate);
            for (int i = 0; i < labelCount; i++) {
                xLabel.add((i + 1) + "");
            }
        } else if (2 == curDateType) {
            labelCount = 13;
            for (int i = 0; i < labelCount; i++) {
                xLabel.add((i + 1) + "");
            }
        }
        float[] weights = itemLists != null ? itemLists.get(curItemType) : new float[labelCount];
        float[] lastWeights = lastItemLists != null ? lastItemLists.get(curItemType) : new float[labelCount];
        mViewHolder.barChart.setItemData(weights, xLabel);
        mViewHolder.barChart.setLastItemData(lastWeights);
    }

    /**
     * dateType is 0 week, 1 month or 2 quarter. Each switch resets the view to the
     * period containing today.
     */
    @Override
    public void OnChanged(View v, int dateType) {
        // Each branch sets both the current range, the one containing today, and the previous
        // range, the one containing the day before the current start, so setRoleDataMap and
        // setChartData find all four fields consistent.
        curDateType = dateType;
        String period = "day";
        if (curDateType == 0) {
            String[] time = TimeUtil.getWeekDateRange(TimeUtil.getCurDate());
            curStartDate = time[0];
            curEndTDate = time[1];
            String[] lastTime = TimeUtil.getWeekDateRange(TimeUtil.minusOneDay(time[0]));
            curLastStartDate = lastTime[0];
            curLastEndTDate = lastTime[1];
            period = "day";
        } else if (1 == curDateType) {
            String[] time = TimeUtil.getMonthDateRange(TimeUtil.getCurDate());
            curStartDate = time[0];
            curEndTDate = time[1];
            String[] lastTime = TimeUtil.getMonthDateRange(TimeUtil.minusOneDay(time[0]));
            curLastStartDate = lastTime[0];
            curLastEndTDate = lastTime[1];
            period = "day";
        } else if (2 == curDateType) {
            String[] time = TimeUtil.getQuarterDateRange(TimeUtil.getCurDate());
            curStartDate = time[0];
            curEndTDate = time[1];
            String[] lastTime = TimeUtil.getQuarterDateRange(TimeUtil.minusOneDay(time[0]));
            curLastStartDate = lastTime[0];
            curLastEndTDate = lastTime[1];
            // Quarters are asked from the server by week and the others by day, matching the week
            // and day tables written in getProfile.
            period = "week";
        }
        // Only the previous period is requested from the server; the current one comes from local
        // data through setRoleDataMap.
        List<RoleDataInfo> roleDataItens = setRoleDataMap();
        if (roleDataItens == null || roleDataItens.size() == 0) {
            getProfile(period, curLastStartDate, curLastEndTDate);
        }
        update();
    }

    @Override
    public void onItemClick(RoleInfo info, int position) {
        mViewHolder.dateSelecte.setChecked(0);
        curRole = info;
        setIcon();
    }

    @Override
    public void onClick(View v) {
        // Taps arriving too soon after the previous one, as judged by
        // ScreenUtils.isFastClick(500), are ignored, so a double tap does not open two dialogs or
        // shift the period twice.
        if (ScreenUtils.isFastClick(500)) {
            return;
        }
        if (v == mViewHolder.back) {
            getActivity().finish();
        } else if (v == mViewHolder.share) {
            mApi.onShare(getActivity(), null);
        } else if (v == mViewHolder.role) {
            mRoleGridDialog = null;
            // The role dialog is built anew on each tap, 90% as wide as the item scroller, from
            // the role list loaded in initRoleDataIetmMap.
            int width = (int) (mViewHolder.roleNameScrollView.getWidth() * 0.9f);
            mRoleGridDialog = new RoleGridDialog(getContext(), mRoleInfos, width, ViewGroup.LayoutParams.WRAP_CONTENT);
            mRoleGridDialog.setOnGridItemClicklisenter(this);
            mRoleGridDialog.showDialog();
        } else if (v == mViewHolder.left) {
            // Moving back stops once compareTime finds no days between the role's creation time
            // and the current start; otherwise the previous period becomes current and a new
            // previous one is taken from the day before its start. On week view, last week becomes
            // current and the week before it becomes the comparison.
            long days = TimeUtil.compareTime(curStartDate, curRole.getCreate_time());
            if (days <= 0) {
                Toast.makeText(getContext(), R.string.trendNoDataMore, Toast.LENGTH_SHORT).show();
                return;
            }
            String period = "day";
            curStartDate = curLastStartDate;
            curEndTDate = curLastEndTDate;
            if (curDateType == 0) {
                String[] lastTime = TimeUtil.getWeekDateRange(TimeUtil.minusOneDay(curLastStartDate));
                curLastStartDate = lastTime[0];
                curLastEndTDate = lastTime[1];
                period = "day";
            } else if (1 == curDateType) {
                String[] lastTime = TimeUtil.getMonthDateRange(TimeUtil.minusOneDay(curLastStartDate));
                curLastStartDate = lastTime[0];
                curLastEndTDate = lastTime[1];
                period = "day";
            } else if (2 == curDateType) {
                String[] lastTime = TimeUtil.getQuarterDateRange(TimeUtil.minusOneDay(curLastStartDate));
                curLastStartDate = lastTime[0];
                curLastEndTDate = lastTime[1];
                period = "week";
            }
            List<RoleDataInfo> roleDataItens = setRoleDataMap();
            if (roleDataItens == null || roleDataItens.size() == 0) {
                getProfile(period, curLastStartDate, curLastEndTDate);
            }
            update();
        } else if (v == mViewHolder.right) {
            // Moving forward stops once the current period ends on or after today. The current
            // period becomes the comparison, and the new current period is the one containing the
            // day after the old end.
            long days = TimeUtil.compareTime(curEndTDate, TimeUtil.getCurDate());
            if (days >= 0) {
                Toast.makeText(getContext(), R.string.trendNoDataMore, Toast.LENGTH_SHORT).show();
                return;
            }
            curLastStartDate = curStartDate;
            curLastEndTDate = curEndTDate;
            if (curDateType == 0) {
                String[] time = TimeUtil.getWeekDateRange(TimeUtil.addOneDay(curEndTDate));
                curStartDate = time[0];
                curEndTDate = time[1];
            } else if (1 == curDateType) {
                String[] time = TimeUtil.getMonthDateRange(TimeUtil.addOneDay(curEndTDate));
                curStartDate = time[0];
                curEndTDate = time[1];
            } else if (2 == curDateType) {
                String[] time = TimeUtil.getQuarterDateRange(TimeUtil.addOneDay(curEndTDate));
                curStartDate = time[0];
                curEndTDate = time[1];
            }
            // This branch neither calls setRoleDataMap nor asks the server, so a period missing
            // from the cache is charted as zeros by setChartData.
            update();
        }
    }

    @Override
    public void onScrollingStarted(SelecteScrollView v) {

    }

    @Override
    public void onScrollingFinished(SelecteScrollView v, int index) {

    }

    @Override
    public void onChanged(SelecteScrollView v, int index) {
        // A new item changes only the float[] picked from each cached list, but setRoleDataMap
        // still loads any missing period before the redraw. The marker is told the index so it can
        // format the tapped value for that item.
        curItemType = index;
        markerView.setCurItem(index);
        setRoleDataMap();
        update();
        // The indicator views are matched to the item by position, so mDataTtems must stay in the
        // same order as the titles.
        for (int i = 0; i < mDataTtems.size(); i++) {
            if (i == index) {
                mDataTtems.get(i).setBackgroundResource(R.drawable.trend_item_on);
            } else {
                mDataTtems.get(i).setBackgroundResource(R.drawable.trend_item_off);
            }
        }
    }


    /**
     * Holds the views bound in initView; onClick tells the buttons apart by comparing against
     * these references.
     */
    private class ViewHolder {
        CircleImageView role;
        CustomBarChart barChart;
        ImageView back;
        ImageView share;
        ImageView left;
        ImageView right;
        CustomTextView selecteDate;
        CustomTextView dateType;
        CustomTextView avageValue;
        CustomTextView avageUnit;
        CustomTextView highValue;
        CustomTextView lowValue;
        CustomTextView compareName;
        CustomTextView compareValue;
        CustomTextView measuredCount;
        CustomTextView measuredCountUnit;
        ThreeSwitchButton dateSelecte;
        SelecteScrollView roleNameScrollView;
    }
}
