package com.solbevio.btlib.util;

import java.math.BigDecimal;

/**
 * Weight unit conversions; kilograms are the stored unit. Stone values are text "st:lb".
 */
public class WeightUnitUtil {

    public static final float KG_PER_LB = 0.45359237f;
    public static final int LB_PER_ST = 14;

    public static float JIN2KG(float jin) {
        return jin / 2f;
    }

    public static float LB2KG(float lb) {
        return lb * KG_PER_LB;
    }

    /**
     * 60 kg gives "9:6.3" (9 st 6.3 lb).
     */
    public static String KG2ST(float kg) {
        float lbs = new BigDecimal(kg / KG_PER_LB).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        int st = (int) (lbs / LB_PER_ST);
        float lb = new BigDecimal(lbs - st * LB_PER_ST).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        return st + ":" + lb;
    }

    /**
     * "st:lb" to kg; a value without ':' is taken as stones.
     */
    public static float ST2KG(String st) {
        String[] parts = st.trim().split(":");
        float lbs = Float.parseFloat(parts[0]) * LB_PER_ST;
        if (parts.length > 1 && parts[1].length() > 0) {
            lbs += Float.parseFloat(parts[1]);
        }
        return LB2KG(lbs);
    }
}
