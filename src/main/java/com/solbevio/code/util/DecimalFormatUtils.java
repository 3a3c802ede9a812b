package com.solbevio.code.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Decimal formatting with '.' as separator in every locale, rounding half up.
 */
public class DecimalFormatUtils {

    public static String getOne(float value) {
        return format(value, "##0.0");
    }

    static String format(float value, String pattern) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return String.valueOf(value);
        }
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        DecimalFormat format = new DecimalFormat(pattern, symbols);
        format.setRoundingMode(RoundingMode.HALF_UP);
        // Through the float's decimal text, so 2.45f rounds to 2.5 and not to 2.4.
        return format.format(new BigDecimal(Float.toString(value)));
    }

    public static float getOneFloat(float value) {
        return Float.parseFloat(getOne(value));
    }
}
