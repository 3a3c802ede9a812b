/*
 * Holds process-wide static state for the weight views and data loading: chart axis lists, a
 * lookup map, record lists, count bounds and a completion flag, plus string constants whose values
 * repeat their own names. Nothing here initialises the collections, so they stay null, the floats
 * 0 and the flag false until some caller assigns them, and every reader shares the one copy.
 */
package com.solbevio.btcontrol.newversion.config;

import com.solbevio.btcontrol.newversion.view.bean.WeightDistribution;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Config {
    /**
     * 体型变化记录集合
     */
    public static List<Float> weightValue;
    /**
     * 方便对具体X的查找
     */
    public static Map<String,Integer> value1;
    /**
     * X轴的集合
     */
    public static List<String> xValue1;
    /** * y轴的集合,每个点的表示的数据,而不是像素大小,过度点格式为0 */
    public static List<Integer> yValue1;
    /**
     * Plain floats with no link to the lists; each holds whatever a caller last wrote.
     */
    public static float maxCount;
    public static float allCount;
    /** * 判断数据是否获取完成 */
    public static boolean upScaleSuccess;
    /** * 最终处理数据集合 */
    public static ArrayList<WeightDistribution> finishWeightDatas;
    /** * 保存处理后的数据集合 */
    public static List<Float> couts;
    public static float minCount;
    public static final String ACTION_UPDATA_UI="ACTION_UPDATA_UI";
    public static final String ACTION_ADD="ACTION_ADD";
    public static final String ACTION_DELETE="ACTION_DELETE";
    public static final String PACKAGE_NAME="com.dalletec.btcontrol.en";
    public static final String CURE_INFO="CURE_INFO";
    public static final String CURE_DATA="CURE_DATA";
    public static final String ACTION_DATA_FINSH="ACTION_DATA_FINSH";
    public static final String ACTION_LOAD_ACCOUNT_DATA_FINISH="ACTION_LOAD_ACCOUNT_DATA_FINISH";
    /**
     * 本地数据处理结束
     */
    public static final String ACTION_LOCAL_DATA_FINSH="ACTION_LOCAL_DATA_FINSH";

}
