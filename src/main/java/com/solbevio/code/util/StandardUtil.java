package com.solbevio.code.util;

import android.content.Context;

import com.dalletec.btcontrol.code.R;
import com.solbevio.btlib.util.WeightUnitUtil;
import com.solbevio.code.algorithm.Algorithm;
import com.solbevio.code.algorithm.CsAlgoBuilder;
import com.solbevio.mode.RoleDataInfo;
import com.solbevio.mode.RoleInfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * Units, validators, md5, and the standards of each body measure. Levels: 0 = no value;
 * 4-step measures 1 slim/low, 2 standard, 3 overweight, 4 obese; 3-step 1 low, 2 standard,
 * 3 high. The cut points are those the detail screens draw, with the same band edges
 * (4 and 5 steps half-open [low, high); 3 steps standard [low, high] inclusive).
 * Scores run 0..10 (10 = standard).
 */
public class StandardUtil {

    public static final int UNIT_KG = 1400;
    public static final int UNIT_LB = 1401;
    public static final int UNIT_JIN = 1402;
    public static final int UNIT_ST = 1403;
    public static final float LB_PER_KG = 2.2046226f;
    private static final float CM_PER_FOOT = 30.48f;
    private static final float CM_PER_INCH = 2.54f;
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    private static final Pattern NAME = Pattern.compile("^[\\p{L}\\p{N}_\\- ]+$");

    private static StandardUtil instance;
    private final Context context;

    private StandardUtil(Context context) {
        this.context = context;
    }

    public static synchronized StandardUtil getInstance(Context context) {
        if (instance == null) {
            instance = new StandardUtil(context.getApplicationContext());
        }
        return instance;
    }

    // ---------------------------------------------------------------- validators, md5

    /**
     * Lowercase hex MD5 of the UTF-8 bytes; null for null.
     */
    public static String md5(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isEmail(String text) {
        return EMAIL.matcher(text.trim()).matches();
    }

    /**
     * Letters of any script, digits, spaces, '_' and '-'.
     */
    public static boolean isNameOk(String name) {
        return NAME.matcher(name).matches();
    }

    public static boolean isTextLengthLimitOver(String text, int max) {
        return text.codePointCount(0, text.length()) > max;
    }

    // ---------------------------------------------------------------- units

    private int weightUnit() {
        return PrefsUtil.getInstance(context).getIntWeightUnit();
    }

    /**
     * String resource of the current weight unit's name.
     */
    public int getWeightExchangeUnit() {
        switch (weightUnit()) {
            case UNIT_LB:
                return R.string.pounds;
            case UNIT_JIN:
                return R.string.util_unit_jin;
            case UNIT_ST:
                return R.string.util_unit_st;
            default:
                return R.string.util_unit_kg;
        }
    }

    /**
     * kg in the current unit (stone as a decimal number of stones).
     */
    public float getWeightExchangeValue(float kg) {
        switch (weightUnit()) {
            case UNIT_LB:
                return kg * LB_PER_KG;
            case UNIT_JIN:
                return kg * 2f;
            case UNIT_ST:
                return kg * LB_PER_KG / WeightUnitUtil.LB_PER_ST;
            default:
                return kg;
        }
    }

    /**
     * Display text of kg in the current unit, '.' as decimal mark ("st:lb" for stone). The
     * scaleProperty flags tell the unit the scale showed (0x08 jin, 0x10 lb, else kg) and 0x04
     * asks for two decimals instead of one. When the scale's own text (scaleWeight) is in the
     * current unit and is this value, it is shown as the scale showed it.
     */
    public String getWeightExchangeValue(float kg, String scaleWeight, byte scaleProperty) {
        int unit = weightUnit();
        if (unit == UNIT_ST) {
            return WeightUnitUtil.KG2ST(kg);
        }
        float value = getWeightExchangeValue(kg);
        if (scaleWeight != null && scaleWeight.trim().length() > 0 && propertyUnit(scaleProperty) == unit) {
            try {
                if (Math.abs(Float.parseFloat(scaleWeight.trim()) - value) < 0.2f) {
                    return scaleWeight.trim();
                }
            } catch (NumberFormatException e) {
                // not a number: convert instead
            }
        }
        return DecimalFormatUtils.format(value, (scaleProperty & 0x04) != 0 ? "##0.00" : "##0.0");
    }

    private static int propertyUnit(byte scaleProperty) {
        switch (scaleProperty & 0x18) {
            case 0x08:
                return UNIT_JIN;
            case 0x10:
                return UNIT_LB;
            default:
                return UNIT_KG;
        }
    }

    public static String getWeightExchangeValue1(Context context, float kg, String scaleWeight, byte scaleProperty) {
        return getInstance(context).getWeightExchangeValue(kg, scaleWeight, scaleProperty);
    }

    /**
     * BMI to one decimal; 0 without a height.
     */
    public float getBMI(int height, double weight) {
        if (height <= 0) {
            return 0;
        }
        double m = height / 100.0;
        return DecimalFormatUtils.getOneFloat((float) (weight / (m * m)));
    }

    /**
     * {low, high} healthy weight in kg for the height: BMI 18.5 .. 23.9.
     */
    public float[] getWeightStandard(int height) {
        float m2 = (height / 100f) * (height / 100f);
        return new float[]{18.5f * m2, 23.9f * m2};
    }

    /**
     * Converts between "KG" and "LB" (case ignored); other pairs return the value unchanged.
     */
    public float getExchangeWeight(float value, String from, String to) {
        if ("KG".equalsIgnoreCase(from) && "LB".equalsIgnoreCase(to)) {
            return value * LB_PER_KG;
        }
        if ("LB".equalsIgnoreCase(from) && "KG".equalsIgnoreCase(to)) {
            return WeightUnitUtil.LB2KG(value);
        }
        return value;
    }

    /**
     * Converts between "cm", "feet" and "inch".
     */
    public float getExchangeLength(float value, String from, String to) {
        return value * cmPer(from) / cmPer(to);
    }

    private static float cmPer(String unit) {
        if ("feet".equalsIgnoreCase(unit) || "ft".equalsIgnoreCase(unit)) {
            return CM_PER_FOOT;
        }
        if ("inch".equalsIgnoreCase(unit) || "in".equalsIgnoreCase(unit)) {
            return CM_PER_INCH;
        }
        return 1f;
    }

    /**
     * {feet, inches} of a height in cm, to the nearest inch: 175 gives {5, 9}.
     */
    public int[] ExchangeUnitCmToFeetAndInch(float cm) {
        int inches = Math.round(cm / CM_PER_INCH);
        return new int[]{inches / 12, inches % 12};
    }

    /**
     * With an impedance (r1 > 0), fills fat %, visceral fat, muscle, water, bone, metabolism and
     * body age of the reading; height, sex and age come from the reading, else from the role.
     */
    public void fillFatWithImpedance(RoleDataInfo data, RoleInfo role) {
        if (data.getR1() <= 0) {
            return;
        }
        int height = Algorithm.getCalHeight(role, data.getHeight());
        byte sex = (byte) ("女".equals(calSex(role, data)) ? 0 : 1);
        CsAlgoBuilder builder = new CsAlgoBuilder(height, data.getWeight(), sex, calAge(role, data), data.getR1());
        data.setAxunge(DecimalFormatUtils.getOneFloat(builder.getFatPercent()));
        data.setViscera(builder.getVisceralFat());
        data.setMuscle(DecimalFormatUtils.getOneFloat(builder.getMusclePercent()));
        data.setWater(DecimalFormatUtils.getOneFloat(builder.getWaterPercent()));
        data.setBone(DecimalFormatUtils.getOneFloat(builder.getBoneMass()));
        data.setMetabolism(Math.round(builder.getBMR()));
        data.setBody_age(builder.getBodyAge());
    }

    // ---------------------------------------------------------------- levels

    /**
     * Sex the measures are judged by: the reading's when it carries a measured height, else the
     * role's (same rule as RoleDataParser.getCalSex).
     */
    private static String calSex(RoleInfo role, RoleDataInfo data) {
        if (data.getHeight() > 0) {
            return data.getSex() == 1 ? "男" : "女";
        }
        return role.getSex();
    }

    private static int calAge(RoleInfo role, RoleDataInfo data) {
        return Algorithm.getCalAge(role, data.getAge());
    }

    private static boolean isChinese(Context context) {
        return new LanguageUIUtil(context).isChinese();
    }

    private static int level4(float v, float b1, float b2, float b3) {
        if (v < b1) {
            return 1;
        } else if (v < b2) {
            return 2;
        } else if (v < b3) {
            return 3;
        }
        return 4;
    }

    private static int level3(float v, float low, float high) {
        if (v < low) {
            return 1;
        }
        return v <= high ? 2 : 3;
    }

    private static float[] bmiBounds(Context context) {
        return isChinese(context) ? new float[]{18.5f, 23.9f, 28f} : new float[]{18.5f, 25f, 30f};
    }

    public static int getBmiLevel(RoleDataInfo data, Context context) {
        if (data.getBmi() <= 0) {
            return 0;
        }
        float[] b = bmiBounds(context);
        return level4(data.getBmi(), b[0], b[1], b[2]);
    }

    /**
     * Weight against the BMI bands times the height squared, i.e. the BMI level; the BMI is
     * recomputed from the reading's (else the current role's) height when it is missing.
     */
    public static int getWeightLevel(RoleDataInfo data, Context context) {
        if (data.getWeight() <= 0) {
            return 0;
        }
        float bmi = data.getBmi();
        if (bmi <= 0) {
            int height = data.getHeight() > 0 ? data.getHeight() : PrefsUtil.getInstance(context).getRoleInfo().getHeight();
            bmi = getInstance(context).getBMI(height, data.getWeight());
        }
        if (bmi <= 0) {
            return 0;
        }
        float[] b = bmiBounds(context);
        return level4(bmi, b[0], b[1], b[2]);
    }

    /**
     * {very low, low, high, very high, max} weight in kg for the role's height: BMI 14, 18.5,
     * 23.9|25, 28|30, 40 (Chinese|other locales).
     */
    public static float[] getWeightInterval(Context context, RoleInfo role) {
        float m2 = (role.getHeight() / 100f) * (role.getHeight() / 100f);
        float[] b = bmiBounds(context);
        return new float[]{14f * m2, b[0] * m2, b[1] * m2, b[2] * m2, 40f * m2};
    }

    private static float[] axungeBounds(RoleInfo role, RoleDataInfo data, Context context) {
        boolean male = "男".equals(calSex(role, data));
        int age = calAge(role, data);
        int row = age <= 39 ? 0 : age <= 59 ? 1 : 2;
        float[][] table;
        if (isChinese(context)) {
            table = male ? new float[][]{{11, 22, 27}, {12, 23, 28}, {14, 25, 30}}
                    : new float[][]{{21, 35, 40}, {22, 36, 41}, {23, 37, 42}};
        } else {
            table = male ? new float[][]{{8, 19.9f, 24.9f}, {11, 21.9f, 27.9f}, {13, 24.9f, 29.9f}}
                    : new float[][]{{21, 32.9f, 38.9f}, {23, 33.9f, 39.9f}, {24, 35.9f, 41.9f}};
        }
        return table[row];
    }

    public static int getAxungeLevel(RoleInfo role, RoleDataInfo data, Context context) {
        if (data.getAxunge() <= 0) {
            return 0;
        }
        float[] b = axungeBounds(role, data, context);
        return level4(data.getAxunge(), b[0], b[1], b[2]);
    }

    private static float[] muscleRange(RoleInfo role, RoleDataInfo data, boolean chinese) {
        boolean male = "男".equals(calSex(role, data));
        if (chinese) {
            return male ? new float[]{31, 38} : new float[]{25, 29};
        }
        int age = calAge(role, data);
        int row = age <= 39 ? 0 : age <= 59 ? 1 : 2;
        float[][] table = male ? new float[][]{{33.3f, 39.3f}, {33.1f, 39.1f}, {32.9f, 38.9f}}
                : new float[][]{{24.3f, 30.3f}, {24.1f, 30.1f}, {23.9f, 29.9f}};
        return table[row];
    }

    public static int getMuscleLevel(RoleInfo role, RoleDataInfo data, Context context) {
        if (data.getMuscle() <= 0) {
            return 0;
        }
        float[] r = muscleRange(role, data, isChinese(context));
        return level3(data.getMuscle(), r[0], r[1]);
    }

    private static float[] waterRange(RoleInfo role, RoleDataInfo data) {
        boolean male = "男".equals(calSex(role, data));
        boolean young = calAge(role, data) <= 30;
        if (male) {
            return young ? new float[]{53.6f, 57f} : new float[]{52.3f, 55.6f};
        }
        return young ? new float[]{49.5f, 52.9f} : new float[]{48.1f, 51.5f};
    }

    public static int getWaterLevel(RoleInfo role, RoleDataInfo data) {
        if (data.getWater() <= 0) {
            return 0;
        }
        float[] r = waterRange(role, data);
        return level3(data.getWater(), r[0], r[1]);
    }

    /**
     * Reference bone mass in kg by the role's sex and age (as the bone detail screen uses).
     */
    private static float boneReference(RoleInfo role) {
        int age = TimeUtil.getAgeThroughBirthday(role.getBirthday());
        if ("男".equals(role.getSex())) {
            return age <= 54 ? 2.4f : age < 75 ? 2.8f : 3.1f;
        }
        return age <= 39 ? 1.7f : age <= 60 ? 2.1f : 2.4f;
    }

    public static int getBoneLevel(RoleInfo role, RoleDataInfo data) {
        if (data.getBone() <= 0) {
            return 0;
        }
        float ref = boneReference(role);
        return level3(data.getBone(), ref * 0.9f, ref * 1.1f);
    }

    private static final int[] METABOLISM_AGE = {2, 5, 8, 11, 14, 17, 29, 49, 69};
    private static final int[] METABOLISM_MALE = {700, 900, 1090, 1290, 1480, 1610, 1550, 1500, 1350, 1220};
    private static final int[] METABOLISM_FEMALE = {700, 860, 1000, 1180, 1340, 1300, 1210, 1170, 1110, 1010};

    /**
     * Reference basal metabolism in kcal by the role's sex and age.
     */
    private static int metabolismReference(RoleInfo role) {
        int age = TimeUtil.getAgeThroughBirthday(role.getBirthday());
        int i = 0;
        while (i < METABOLISM_AGE.length && age > METABOLISM_AGE[i]) {
            i++;
        }
        return "男".equals(role.getSex()) ? METABOLISM_MALE[i] : METABOLISM_FEMALE[i];
    }

    public static int getMetabolismLevel(RoleInfo role, RoleDataInfo data) {
        if (data.getMetabolism() <= 0) {
            return 0;
        }
        int ref = metabolismReference(role);
        return level3(data.getMetabolism(), ref * 0.95f, ref * 1.05f);
    }

    public static int getVisceraLevel(RoleDataInfo data) {
        if (data.getViscera() <= 0) {
            return 0;
        }
        return level4(data.getViscera(), 1f, 9f, 14f);
    }

    public static int getProteinLevel(float protein) {
        if (protein <= 0) {
            return 0;
        }
        return level3(protein, 16f, 20f);
    }

    /**
     * Obesity degree in 5 steps: below 10, 10-20, 20-30, 30-50, from 50.
     */
    public static int getCorpulentLevel(float od) {
        if (od < 10) {
            return 1;
        } else if (od < 20) {
            return 2;
        } else if (od < 30) {
            return 3;
        } else if (od < 50) {
            return 4;
        }
        return 5;
    }

    /**
     * Lean mass against 18, 20 and 23 times the role's height squared.
     */
    public static int getThinLevel(float lean, RoleInfo role, RoleDataInfo data) {
        if (lean <= 0) {
            return 0;
        }
        float m2 = (role.getHeight() / 100f) * (role.getHeight() / 100f);
        return level4(lean, 18f * m2, 20f * m2, 23f * m2);
    }

    // ---------------------------------------------------------------- scores

    /**
     * 10 inside [low, high]; outside it loses 2 points per 10 % of distance from the nearer
     * bound, down to 0. With highIsGood a value above the band also scores 10. 0 for no value.
     */
    private static float score(float v, float low, float high, boolean highIsGood) {
        if (v <= 0) {
            return 0;
        }
        float off;
        if (v < low) {
            off = (low - v) / low;
        } else if (v > high && !highIsGood) {
            off = (v - high) / high;
        } else {
            return 10;
        }
        return Math.max(0, 10 - off * 20);
    }

    public static float getBmiCode(RoleDataInfo data, Context context) {
        float[] b = bmiBounds(context);
        return score(data.getBmi(), b[0], b[1], false);
    }

    public static float getAxungeCode(RoleInfo role, RoleDataInfo data, Context context) {
        float[] b = axungeBounds(role, data, context);
        return score(data.getAxunge(), b[0], b[1], false);
    }

    public static float getBoneCode(RoleInfo role, RoleDataInfo data) {
        float ref = boneReference(role);
        return score(data.getBone(), ref * 0.9f, ref * 1.1f, true);
    }

    /**
     * Judged in the locale of the context the StandardUtil instance holds (not Chinese before
     * one exists).
     */
    public static float getMuscleCode(RoleInfo role, RoleDataInfo data) {
        float[] r = muscleRange(role, data, instance != null && isChinese(instance.context));
        return score(data.getMuscle(), r[0], r[1], true);
    }

    public static float getMetabolismCode(RoleInfo role, RoleDataInfo data) {
        int ref = metabolismReference(role);
        return score(data.getMetabolism(), ref * 0.95f, ref * 1.05f, true);
    }

    public static float getVisceraCode(RoleDataInfo data) {
        return score(data.getViscera(), 0.1f, 9f, false);
    }

    public static float getWaterCode(RoleInfo role, RoleDataInfo data) {
        float[] r = waterRange(role, data);
        return score(data.getWater(), r[0], r[1], true);
    }
}
