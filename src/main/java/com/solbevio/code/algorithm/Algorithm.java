package com.solbevio.code.algorithm;

import com.solbevio.code.bean.DataBean;
import com.solbevio.code.util.DecimalFormatUtils;
import com.solbevio.code.util.TimeUtil;
import com.solbevio.mode.RoleInfo;

public class Algorithm {

    /***
     * 相对前次的变化百分比
     *
     * @param currentData  当前数据
     * @param previousData 前次
     * @return 变化百分比，前次为 0 时返回 0
     */

    public static float getOd(float currentData, float previousData) {
        // A previous value of 0 returns 0 instead of dividing by zero. For example, current 55 and
        // previous 50 gives 10.0.
        return previousData == 0 ? 0f : Float.valueOf(DecimalFormatUtils.getOne(((currentData - previousData) / previousData) * 100));
    }

    /**
     * bw is 0 at height 80 for gender 1, or at height 70 otherwise, so the division then gives
     * infinity or NaN.
     */
    public static float calOD(float height, float weight, byte gender) {

        float bw = getBW(gender, height);
        return (weight - bw) / bw * 100;
    }
    public static int getCalHeight(RoleInfo roleInfo, int height) {
        return height == 0 ? roleInfo.getHeight() : height ;
    }

    public static String getCalSex(RoleInfo roleInfo, int sex) {
        // A value of 1 maps to 男 and any other positive value to 女. Zero or negative falls back to
        // the role's sex.
        return sex > 0 ? (sex==1?"男":"女") : roleInfo.getSex();
    }

    public static int getCalAge(RoleInfo roleInfo, int age) {
        return age == 0 ? TimeUtil.getAgeThroughBirthday(roleInfo.getBirthday()) : age ;
    }
    public static float getProtein(DataBean data,RoleInfo roleInfo
            ) {
        // The check uses getCalAge, so an age of 0 falls back to the role's age.
        if(getCalAge(roleInfo,data.getAge())>17) {
            int height = getCalHeight(roleInfo,data.getHeight());
            String calSex = getCalSex(roleInfo,data.getSex());
            int calAge = getCalAge(roleInfo,data.getAge());
            return new CsAlgoBuilder(height, data.getWeight(), (byte) (calSex.equals("女")?0:1), calAge, data.getR1()).getPMPercent();
        }else{
            return 0f;
        }
    }

    public static float calPM(float weight, byte gender, float fat, float water) {
        // For example, weight 60, gender 1, fat 10, water 50 gives 100 - 10 - 50 - 5 = 35.
        return 100f - fat - water - ((gender == 1 ? 3f : 2.5f) / weight) * 100;
    }

    /**
     * For example, gender 1 at height 90 gives (90 - 80) * 0.7 = 7.
     */
    private static float getBW(byte gender, float height) {
        float ratio;
        float offset;
        if (gender == 1) {
            offset = height - 80f;
            ratio = (float) 0.7;
        } else {
            offset = height - 70f;
            ratio = (float) 0.6;
        }
        return offset * ratio;
    }
}
