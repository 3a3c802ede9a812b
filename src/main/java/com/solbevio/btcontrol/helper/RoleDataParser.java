/*
 * Turns one scale measurement record (RoleDataInfo) and the user's profile (RoleInfo) into display
 * rows of RoleDataItemParam. Each row carries the record, an icon, a localized name, a value and,
 * for graded rows, a level with matching label and color resources. weightParse, fatParse and
 * r1Parse build their lists by calling map* builders in a fixed order. Age, sex and height come
 * from getCalAge, getCalSex and getCalHeight, which prefer the record's values and fall back to
 * the profile. Levels come from StandardUtil, derived figures come from CsAlgoBuilder, and a zero
 * stored measurement is mostly shown as the reportNoData string.
 */
package com.solbevio.btcontrol.helper;

import android.content.Context;

import com.solbevio.code.algorithm.CsAlgoBuilder;
import com.solbevio.code.util.DecimalFormatUtils;
import com.solbevio.code.util.LanguageUIUtil;
import com.solbevio.code.util.LogUtil;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.code.util.TimeUtil;
import com.solbevio.mode.RoleDataInfo;
import com.solbevio.mode.RoleInfo;
import com.dalletec.btcontrol.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static and no instance state is kept, so callers only pass a Context for
 * resource lookups together with the record and profile.
 */
public class RoleDataParser {
    /**
     * Log tag passed to LogUtil.i by the two corpulence builders and by getThinWeight.
     */
    private static final String TAG = "RoleDataParser";
    /**
     * Builds the two-row weight view: the converted weight first, then BMI. Neither row reads the
     * profile, so only the record and a Context are passed.
     */
    public static List<RoleDataItemParam> weightParse(Context context, RoleDataInfo data) {
        List<RoleDataItemParam> lists = new ArrayList<>();
        lists.add(mapWeight(context, data));
        lists.add(mapBMI(context, data));
        return lists;
    }

    /**
     * Builds ten body-composition rows in the same order as r1Parse. Rows 7, 8 and 10 differ.
     * Corpulence comes from mapAxungeCorpulent. Protein comes from CsAlgoBuilder.calPM using the
     * record's weight, fat and water. Body age comes from CsAlgoBuilder.calBodyAge using height,
     * weight, sex, age and fat.
     */
    public static List<RoleDataItemParam> fatParse(Context context, RoleDataInfo data ,RoleInfo roleInfo) {
        List<RoleDataItemParam> lists = new ArrayList<>();
        lists.add(mapAxunge(context, data,roleInfo));
        lists.add(mapMuscle(context, data,roleInfo));
        lists.add(mapViscera(context, data));
        lists.add(mapBone(context, data,roleInfo));
        lists.add(mapWater(context, data,roleInfo));
        lists.add(mapMetabolism(context, data,roleInfo));
        lists.add(mapAxungeCorpulent(context, data,roleInfo));
        lists.add(mapAxungdProtein(context, data,roleInfo));
        lists.add(mapThinWeight(context, data,roleInfo));
        lists.add(mapAxungeBodyAge(context, data,roleInfo));
        return lists;
    }

    /**
     * Returns the same ten rows as fatParse with three differences. Protein comes from getProtein,
     * which feeds the record's R1 value into a CsAlgoBuilder instance and returns 0 at age 17 or
     * under. Body age is the record's stored body_age cast to int. Corpulence uses mapCorpulent,
     * whose calculation and level mapping match mapAxungeCorpulent.
     */
    public static List<RoleDataItemParam> r1Parse(Context context, RoleDataInfo data ,RoleInfo roleInfo) {
        List<RoleDataItemParam> lists = new ArrayList<>();
        lists.add(mapAxunge(context, data,roleInfo));
        lists.add(mapMuscle(context, data,roleInfo));
        lists.add(mapViscera(context, data));
        lists.add(mapBone(context, data,roleInfo));
        lists.add(mapWater(context, data,roleInfo));
        lists.add(mapMetabolism(context, data,roleInfo));
        lists.add(mapCorpulent(context, data,roleInfo));
        lists.add(mapProtein(context, data,roleInfo));
        lists.add(mapThinWeight(context, data,roleInfo));
        lists.add(mapBodyAge(context, data,roleInfo));
        return lists;
    }

    /**
     * Only the record's R1 value is read: any value above zero gives true, and zero or a negative
     * value gives false.
     */
    public static boolean judgeRlAndBw(RoleDataInfo data) {
       return data.getR1() > 0 ;
    }

    /**
     * Builds the corpulence row. Age, sex and height are resolved through the getCal* helpers. Sex
     * becomes 0 when it equals "女" and 1 otherwise. The CsAlgoBuilder.calOD result passes through
     * DecimalFormatUtils.getOneFloat. Unlike most rows, a zero result is stored as the number
     * rather than as reportNoData.
     */
    private static RoleDataItemParam mapCorpulent(Context context, RoleDataInfo data, RoleInfo roleInfo) {
        RoleDataItemParam roleDataItemParam = new RoleDataItemParam();

        int age = getCalAge( roleInfo,  data);
        String sex = getCalSex(roleInfo,data);
        int height = getCalHeight(roleInfo, data);

        // The "男" string that getCalSex derives from the record, and any profile string other than
        // exactly "女", map to 1. equals is called on sex, so the resolved sex must be non-null.
        int usSex = sex.equals("女") ? 0 : 1;
        float weight = data.getWeight();

        // calOD receives the whole record as well as the resolved height, weight, sex code and
        // age. The result is formatted before it is graded, so the level and the displayed value
        // come from the same number.
        float od = DecimalFormatUtils.getOneFloat(CsAlgoBuilder.calOD(data,height,weight,(byte) usSex,age));

        roleDataItemParam.setDataInfo(data);
        roleDataItemParam.setIcon(R.mipmap.item_corpulent_icon);
        roleDataItemParam.setName(context.getString(R.string.reportCorpulent));

        // Levels 1 to 5 are handled below, and any other value from getCorpulentLevel sets no
        // label or color. Colors run standard2, standard3, corStandard3, corStandard4 and
        // standard4 from level 1 upward, so standard1 does not appear in this row.
        int corpulentLevel = StandardUtil.getCorpulentLevel(od);
        LogUtil.i(TAG, "level:" + corpulentLevel);
        roleDataItemParam.setStandardLever(corpulentLevel);
        roleDataItemParam.setValue(od);

        switch (corpulentLevel) {
            case 5:
                roleDataItemParam.setStandardName(R.string.corState5);
                roleDataItemParam.setStandardColor(R.color.standard4);
                break;
            case 4:
                roleDataItemParam.setStandardName(R.string.corState4);
                roleDataItemParam.setStandardColor(R.color.corStandard4);
                break;
            case 3:
                roleDataItemParam.setStandardName(R.string.corState3);
                roleDataItemParam.setStandardColor(R.color.corStandard3);
                break;
            case 2:
                roleDataItemParam.setStandardName(R.string.corState2);
                roleDataItemParam.setStandardColor(R.color.standard3);
                break;
            case 1:
                roleDataItemParam.setStandardName(R.string.corState1);
                roleDataItemParam.setStandardColor(R.color.standard2);
                break;
        }
        return roleDataItemParam;
    }


    /**
     * Corpulence row for fatParse. It uses the same inputs, calculation, level mapping and colors
     * as mapCorpulent. Only the statement order differs: the figures are computed before the row
     * object is created.
     */
    private static RoleDataItemParam mapAxungeCorpulent(Context context, RoleDataInfo data, RoleInfo roleInfo) {
        int age = getCalAge( roleInfo,  data);
        String sex = getCalSex(roleInfo,data);
        int height = getCalHeight(roleInfo, data);

        int usSex = sex.equals("女") ? 0 : 1;
        float weight = data.getWeight();
        float od = DecimalFormatUtils.getOneFloat(CsAlgoBuilder.calOD(data,height,weight,(byte) usSex,age));
        RoleDataItemParam roleDataItemParam = new RoleDataItemParam();
        roleDataItemParam.setDataInfo(data);
        roleDataItemParam.setIcon(R.mipmap.item_corpulent_icon);
        roleDataItemParam.setName(context.getString(R.string.reportCorpulent));

        int corpulentLevel = StandardUtil.getCorpulentLevel(od);
        LogUtil.i(TAG, "level:" + corpulentLevel);
        roleDataItemParam.setStandardLever(corpulentLevel);
        roleDataItemParam.setValue(od);

        switch (corpulentLevel) {
            case 5:
                roleDataItemParam.setStandardName(R.string.corState5);
                roleDataItemParam.setStandardColor(R.color.standard4);
                break;
            case 4:
                roleDataItemParam.setStandardName(R.string.corState4);
                roleDataItemParam.setStandardColor(R.color.corStandard4);
                break;
            case 3:
                roleDataItemParam.setStandardName(R.string.corState3);
                roleDataItemParam.setStandardColor(R.color.corStandard3);
                break;
            case 2:
                roleDataItemParam.setStandardName(R.string.corState2);
                roleDataItemParam.setStandardColor(R.color.standard3);
                break;
            case 1:
                roleDataItemParam.setStandardName(R.string.corState1);
                roleDataItemParam.setStandardColor(R.color.standard2);
                break;
        }
        return roleDataItemParam;
    }


    /**
     * Resolves the age used in calculations. A non-null record with a nonzero age wins. A record
     * age of 0, or no record at all, falls back to the profile birthday through
     * TimeUtil.getAgeThroughBirthday, so roleInfo must be non-null in those cases. Example: a
     * record age of 29 returns 29 without reading the profile.
     */
    public static int getCalAge(RoleInfo roleInfo, RoleDataInfo roleDataInfo) {
        if (roleDataInfo != null ){
            return roleDataInfo.getAge() == 0 ? TimeUtil.getAgeThroughBirthday(roleInfo.getBirthday()) :  roleDataInfo.getAge();
        } else {
            return TimeUtil.getAgeThroughBirthday(roleInfo.getBirthday());
        }
    }

    /**
     * When the record carries a height above zero, its sex code becomes a string: 1 gives "男" and
     * any other code gives "女". Otherwise the profile's own sex string is returned unchanged.
     * roleDataInfo is read before anything else, so unlike getCalAge this method needs a non-null
     * record.
     */
    public static String getCalSex(RoleInfo roleInfo, RoleDataInfo roleDataInfo) {
        if ( roleDataInfo.getHeight() > 0 ){ //以测量身高为准
             return roleDataInfo.getSex() ==  1  ? "男" : "女";
        } else {
             return roleInfo.getSex();
        }
    }

    /**
     * Returns the record's height unless it is exactly 0, in which case the profile height is
     * used. Example: a record height of 0 with a profile height of 172 gives 172. This test is ==
     * 0 while getCalSex tests > 0, so a negative record height is kept here while the sex comes
     * from the profile.
     */
    public static int getCalHeight(RoleInfo roleInfo, RoleDataInfo roleDataInfo) {
        return roleDataInfo.getHeight() == 0 ? roleInfo.getHeight() : roleDataInfo.getHeight();
    }

    /**
     * Lean-weight row. The label is reportThinWeight filled with the current weight-unit string.
     * The value goes through StandardUtil.getWeightExchangeValue1 with an empty second argument
     * and the record's scale property.
     */
    private static RoleDataItemParam mapThinWeight(Context context, RoleDataInfo data, RoleInfo roleInfo) {
        RoleDataItemParam roleDataItemParam = new RoleDataItemParam();
        roleDataItemParam.setDataInfo(data);
        roleDataItemParam.setIcon(R.mipmap.item_thin_weight_icon);
        String format = String.format(context.getString(R.string.reportThinWeight),
                context.getString(StandardUtil.getInstance(context).getWeightExchangeUnit()));
        roleDataItemParam.setName(format);
        // getThinWeight multiplies weight by (1 - fat/100), so a fat value of 0 yields the full
        // weight rather than 0. reportNoData therefore appears only when the result is 0, for
        // example with a zero weight or a fat value of 100.
        float thinWeight = getThinWeight(data,roleInfo);
        roleDataItemParam.setValue(thinWeight == 0 ? context.getString(R.string.reportNoData)
                : StandardUtil.getWeightExchangeValue1(context, thinWeight, "", data.getScaleProperty()));
        // This row is ungraded: label and color are set to 0 and no level is stored. The two
        // body-age rows do the same.
        roleDataItemParam.setStandardName(0);
        roleDataItemParam.setStandardColor(0);
        return roleDataItemParam;
    }

    /**
     * Body-age row for r1Parse. The value is the record's stored body_age cast to int, with no
     * reportNoData branch. Only the record is read.
     */
    private static RoleDataItemParam mapBodyAge(Context context, RoleDataInfo data, RoleInfo roleInfo) {
        RoleDataItemParam roleDataItemParam = new RoleDataItemParam();
        roleDataItemParam.setDataInfo(data);
        roleDataItemParam.setIcon(R.mipmap.item_body_age_icon);
        roleDataItemParam.setName(context.getString(R.string.reportBodyAge));
        roleDataItemParam.setValue((int)data.getBody_age());
        roleDataItemParam.setStandardName(0);
        roleDataItemParam.setStandardColor(0);
        return roleDataItemParam;
    }

    /**
     * Body-age row for fatParse. Instead of a stored value, it computes CsAlgoBuilder.calBodyAge
     * from the resolved height, the record's weight and fat, the sex code (0 for "女", otherwise 1)
     * and the resolved age. A zero result is shown as the number 0.
     */
    private static RoleDataItemParam mapAxungeBodyAge(Context context, RoleDataInfo data, RoleInfo roleInfo) {
        int height = getCalHeight( roleInfo,  data);
        String sex = getCalSex(roleInfo,data);
        int age = getCalAge( roleInfo,  data);
        int usSex = sex.equals("女") ? 0 : 1;
        int bodyAge = CsAlgoBuilder.calBodyAge(height,data.getWeight(),(byte) usSex,age,data.getAxunge());
        RoleDataItemParam roleDataItemParam = new RoleDataItemParam();
        roleDataItemParam.setDataInfo(data);
        roleDataItemParam.setIcon(R.mipmap.item_body_age_icon);
        roleDataItemParam.setName(context.getString(R.string.reportBodyAge));
        roleDataItemParam.setValue(bodyAge);
        roleDataItemParam.setStandardName(0);
        roleDataItemParam.setStandardColor(0);
        return roleDataItemParam;
    }

    /**
     * Protein row for r1Parse. getProtein returns 0 at age 17 or under, and that 0 is shown as
     * reportNoData. The level is still computed from that 0, so a label and color can be set for a
     * row showing no data.
     */
    private static RoleDataItemParam mapProtein(Context context, RoleDataInfo data, RoleInfo roleInfo) {
        RoleDataItemParam roleDataItemParam = new RoleDataItemParam();
        roleDataItemParam.setDataInfo(data);
        roleDataItemParam.setIcon(R.mipmap.item_protein_icon);
        roleDataItemParam.setName(context.getString(R.string.reportProtein));

        float protein = getProtein(data ,roleInfo);

        int proteinLevel = StandardUtil.getProteinLevel(protein);
        roleDataItemParam.setStandardLever(proteinLevel);

        // The value is either the reportNoData string or the float itself. Unlike the lean-weight
        // and bone rows, it is not converted to another unit.
        roleDataItemParam.setValue(protein == 0 ? context.getString(R.string.reportNoData) : (protein));

        // This three-level scale is shared by the protein, metabolism, water, bone and muscle
        // rows. Level 1 gives reportLow with standard1, level 2 reportStandard with standard2, and
        // level 3 reportHigh with standard3. Any other level sets nothing.
        switch (proteinLevel) {
            case 3:
                roleDataItemParam.setStandardName(R.string.reportHigh);
                roleDataItemParam.setStandardColor(R.color.standard3);
                break;
            case 2:
                roleDataItemParam.setStandardName(R.string.reportStandard);
                roleDataItemParam.setStandardColor(R.color.standard2);
                break;
            case 1:
                roleDataItemParam.setStandardName(R.string.reportLow);
                roleDataItemParam.setStandardColor(R.color.standard1);
                break;
        }
        return roleDataItemParam;
    }

    /**
     * Protein row for fatParse, computed without age or height. CsAlgoBuilder.calPM takes the
     * record's weight, fat and water together with the sex code, and its result passes through
     * getOneFloat before grading. A zero result shows reportNoData but is still graded.
     */
    private static RoleDataItemParam mapAxungdProtein(Context context, RoleDataInfo data, RoleInfo roleInfo) {
        String sex = getCalSex(roleInfo,data);
        int usSex = sex.equals("女") ? 0 : 1;
        float pm = DecimalFormatUtils.getOneFloat(CsAlgoBuilder.calPM(data.getWeight(),(byte) usSex, data.getAxunge(),data.getWater()));

        RoleDataItemParam roleDataItemParam = new RoleDataItemParam();
        roleDataItemParam.setDataInfo(data);
        roleDataItemParam.setIcon(R.mipmap.item_protein_icon);
        roleDataItemParam.setName(context.getString(R.string.reportProtein));


        int proteinLevel = StandardUtil.getProteinLevel(pm);
        roleDataItemParam.setStandardLever(proteinLevel);

        roleDataItemParam.setValue(pm == 0 ? context.getString(R.string.reportNoData) : (pm));

        switch (proteinLevel) {
            case 3:
                roleDataItemParam.setStandardName(R.string.reportHigh);
                roleDataItemParam.setStandardColor(R.color.standard3);
                break;
            case 2:
                roleDataItemParam.setStandardName(R.string.reportStandard);
                roleDataItemParam.setStandardColor(R.color.standard2);
                break;
            case 1:
                roleDataItemParam.setStandardName(R.string.reportLow);
                roleDataItemParam.setStandardColor(R.color.standard1);
                break;
        }
        return roleDataItemParam;
    }

    /**
     * Metabolism row. The name is reportMetabolism filled with the metabolismUnit string. The
     * level comes from StandardUtil.getMetabolismLevel using both profile and record. A stored
     * metabolism of 0 is shown as reportNoData.
     */
    private static RoleDataItemParam mapMetabolism(Context context, RoleDataInfo data, RoleInfo roleInfo) {
        RoleDataItemParam roleDataItemParam = new RoleDataItemParam();
        roleDataItemParam.setDataInfo(data);
        roleDataItemParam.setIcon(R.mipmap.item_metabolism_icon);
        String format = String.format(context.getString(R.string.reportMetabolism),
                context.getString(R.string.metabolismUnit));
        roleDataItemParam.setName(format);

        int metabolismLevel = StandardUtil.getMetabolismLevel(roleInfo,data);
        roleDataItemParam.setStandardLever(metabolismLevel);
        roleDataItemParam.setValue(data.getMetabolism() == 0 ? context.getString(R.string.reportNoData)
                : data.getMetabolism());

        switch (metabolismLevel) {
            case 3:
                roleDataItemParam.setStandardName(R.string.reportHigh);
                roleDataItemParam.setStandardColor(R.color.standard3);
                break;
            case 2:
                roleDataItemParam.setStandardName(R.string.reportStandard);
                roleDataItemParam.setStandardColor(R.color.standard2);
                break;
            case 1:
                roleDataItemParam.setStandardName(R.string.reportLow);
                roleDataItemParam.setStandardColor(R.color.standard1);
                break;
        }
        return roleDataItemParam;
    }

    /**
     * Water row. The level depends on both profile and record. A stored water value of 0 shows
     * reportNoData; any other value passes through getOneFloat.
     */
    private static RoleDataItemParam mapWater(Context context, RoleDataInfo data, RoleInfo roleInfo) {
        RoleDataItemParam roleDataItemParam = new RoleDataItemParam();
        roleDataItemParam.setDataInfo(data);
        roleDataItemParam.setIcon(R.mipmap.item_water_icon);
        roleDataItemParam.setName(context.getString(R.string.reportWater));

        int waterLevel = StandardUtil.getWaterLevel(roleInfo,data);
        roleDataItemParam.setStandardLever(waterLevel);
        roleDataItemParam.setValue(data.getWater() == 0 ? context.getString(R.string.reportNoData)
                : DecimalFormatUtils.getOneFloat(data.getWater()));

        // At level 3 the label depends on the UI language: nice_tips when LanguageUIUtil reports
        // Chinese, reportHigh otherwise. The color is standard3 either way, and the bone and
        // muscle rows follow the same rule.
        switch (waterLevel) {
            case 3:
                if (LanguageUIUtil.getInstance(context).isChinese())
                    roleDataItemParam.setStandardName(R.string.nice_tips);
                else roleDataItemParam.setStandardName(R.string.reportHigh);
                roleDataItemParam.setStandardColor(R.color.standard3);
                break;
            case 2:
                roleDataItemParam.setStandardName(R.string.reportStandard);
                roleDataItemParam.setStandardColor(R.color.standard2);
                break;
            case 1:
                roleDataItemParam.setStandardName(R.string.reportLow);
                roleDataItemParam.setStandardColor(R.color.standard1);
                break;
        }
        return roleDataItemParam;
    }

    /**
     * Gives the percentage by which the record's weight differs from its stored Bw value: (weight
     * - bw) / bw * 100, formatted through DecimalFormatUtils.getOne and parsed back to a float. A
     * Bw of 0 returns 0 before any division. Example: weight 66 and Bw 60 give 6 / 60 * 100 = 10.
     * The profile argument is not read.
     */
    public static float getOd(RoleDataInfo data, RoleInfo roleInfo) {
        float weight = data.getWeight();
        float bw = data.getBw();
        if (bw == 0) {
            return 0;
        }
        return Float.valueOf(DecimalFormatUtils.getOne((weight-bw)/bw * 100f));
    }

    // Standard weight from height: male (h - 80) * 0.7, female (h - 70) * 0.6
    private static float getBW(byte sex, float height) {
        // Example for a height of 170: sex code 1 gives (170 - 80) * 0.7 = 63, and any other code
        // gives (170 - 70) * 0.6 = 60.
        return (sex == 1) ? (height - 80f) * 0.7f : (height - 70f) * 0.6f;
    }

    /**
     * Example: a weight of 70 at a fat value of 20 gives 70 * 0.8 = 56. Both inputs are logged
     * under TAG before the calculation, and the result is formatted with DecimalFormatUtils.getOne
     * and parsed back.
     */
    public static float getThinWeight(RoleDataInfo data, RoleInfo roleInfo) {
        float weight = data.getWeight();
        float axunge = data.getAxunge();
        LogUtil.i(TAG, "++weight+"+weight + "++axunge+"+axunge);
        float best = weight * (1f-axunge/100f);
        return Float.parseFloat(DecimalFormatUtils.getOne(best)); //测量的体重和体脂算的去脂体重

    }

    /**
     * The adult gate uses getCalAge, so a record with age 0 takes the age from the profile
     * birthday. Under 18 the result is 0, which mapProtein shows as "no data".
     */
    public static float getProtein(RoleDataInfo data, RoleInfo roleInfo) {
     int age = getCalAge(roleInfo, data);
        float protein = 0f;
        if (age > 17) {
            int height = getCalHeight(roleInfo,data);
            String sex = getCalSex(roleInfo,data);
            int usAge = getCalAge(roleInfo,data);
             int usSex = sex.equals("女") ? 0 : 1;
              // A new CsAlgoBuilder is built on each call from the resolved height, the record
              // weight, the sex code, the resolved age and the record's R1 value. getPMPercent's
              // result is returned as is, without the getOneFloat step that mapAxungdProtein
              // applies to calPM.
              protein = new CsAlgoBuilder(height, data.getWeight(), (byte) usSex, usAge, data.getR1()).getPMPercent();
        }
        return protein;
    }

    /**
     * Bone row. The name carries the current weight unit. The value is converted by
     * getWeightExchangeValue with an empty second argument and a fixed scale property of 1 rather
     * than the record's own. There is no reportNoData branch, so a bone value of 0 is still passed
     * through the conversion.
     */
    private static RoleDataItemParam mapBone(Context context, RoleDataInfo data, RoleInfo roleInfo) {
        RoleDataItemParam roleDataItemParam = new RoleDataItemParam();
        roleDataItemParam.setDataInfo(data);
        roleDataItemParam.setIcon(R.mipmap.item_bone_icon);
        String format = String.format(context.getString(R.string.reportBone),
                context.getString(StandardUtil.getInstance(context).getWeightExchangeUnit()));
        roleDataItemParam.setName(format);

        int boneLevel = StandardUtil.getBoneLevel(roleInfo,data);
        roleDataItemParam.setStandardLever(boneLevel);
        roleDataItemParam.setValue(StandardUtil.getInstance(context).getWeightExchangeValue(data.getBone(), "", (byte) 1));


        switch (boneLevel) {
            case 3:
                if (LanguageUIUtil.getInstance(context).isChinese()) roleDataItemParam.setStandardName(R.string.nice_tips);
                else roleDataItemParam.setStandardName(R.string.reportHigh);
                roleDataItemParam.setStandardColor(R.color.standard3);
                break;
            case 2:
                roleDataItemParam.setStandardName(R.string.reportStandard);
                roleDataItemParam.setStandardColor(R.color.standard2);
                break;
            case 1:
                roleDataItemParam.setStandardName(R.string.reportLow);
                roleDataItemParam.setStandardColor(R.color.standard1);
                break;
        }
        return roleDataItemParam;
    }

    /**
     * Visceral row, built from the record alone. A stored value of 0 shows reportNoData.
     */
    private static RoleDataItemParam mapViscera(Context context, RoleDataInfo data) {
        RoleDataItemParam roleDataItemParam = new RoleDataItemParam();
        roleDataItemParam.setDataInfo(data);
        roleDataItemParam.setIcon(R.mipmap.item_viscera_icon);
        roleDataItemParam.setName(context.getString(R.string.reportViscera));

        int visceraLevel = StandardUtil.getVisceraLevel(data);
        roleDataItemParam.setStandardLever(visceraLevel);
        roleDataItemParam.setValue(data.getViscera() == 0 ? context.getString(R.string.reportNoData)
                : data.getViscera());

        // This four-level scale is shared with the fat, BMI and weight rows. Level 1 gives
        // reportSlim with standard1, 2 reportStandard with standard2, 3 reportExtraBaggage with
        // standard3, and 4 reportObesity with standard4. Any other level sets no label or color.
        switch (visceraLevel) {
            case 4:
                roleDataItemParam.setStandardName(R.string.reportObesity);
                roleDataItemParam.setStandardColor(R.color.standard4);
                break;
            case 3:
                roleDataItemParam.setStandardName(R.string.reportExtraBaggage);
                roleDataItemParam.setStandardColor(R.color.standard3);
                break;
            case 2:
                roleDataItemParam.setStandardName(R.string.reportStandard);
                roleDataItemParam.setStandardColor(R.color.standard2);
                break;
            case 1:
                roleDataItemParam.setStandardName(R.string.reportSlim);
                roleDataItemParam.setStandardColor(R.color.standard1);
                break;
        }
        return roleDataItemParam;
    }

    /**
     * Muscle row. getMuscleLevel takes the profile, the record and the Context. A stored muscle
     * value of 0 shows reportNoData; otherwise the value passes through getOneFloat. Level 3 uses
     * the language-dependent label described for the water row.
     */
    private static RoleDataItemParam mapMuscle(Context context, RoleDataInfo data, RoleInfo roleInfo) {
        RoleDataItemParam roleDataItemParam = new RoleDataItemParam();
        roleDataItemParam.setDataInfo(data);
        roleDataItemParam.setIcon(R.mipmap.item_muscle_icon);
        roleDataItemParam.setName(context.getString(R.string.reportMuscle));

        int muscleLevel = StandardUtil.getMuscleLevel(roleInfo, data,context);
        roleDataItemParam.setStandardLever(muscleLevel);
        roleDataItemParam.setValue(data.getMuscle() == 0 ? context.getString(R.string.reportNoData)
                : DecimalFormatUtils.getOneFloat(data.getMuscle()));

        switch (muscleLevel) {
            case 3:
                if (LanguageUIUtil.getInstance(context).isChinese()) roleDataItemParam.setStandardName(R.string.nice_tips);
                else roleDataItemParam.setStandardName(R.string.reportHigh);
                roleDataItemParam.setStandardColor(R.color.standard3);
                break;
            case 2:
                roleDataItemParam.setStandardName(R.string.reportStandard);
                roleDataItemParam.setStandardColor(R.color.standard2);
                break;
            case 1:
                roleDataItemParam.setStandardName(R.string.reportLow);
                roleDataItemParam.setStandardColor(R.color.standard1);
                break;
        }
        return roleDataItemParam;
    }

    /**
     * Body-fat row, placed first in both ten-row lists. getAxungeLevel takes the profile, the
     * record and the Context. The value is the record's fat figure through getOneFloat, or
     * reportNoData when it is 0, and it is graded on the four-level scale.
     */
    private static RoleDataItemParam mapAxunge(Context context, RoleDataInfo data ,RoleInfo roleInfo) {
        RoleDataItemParam roleDataItemParam = new RoleDataItemParam();
        roleDataItemParam.setDataInfo(data);
        roleDataItemParam.setIcon(R.mipmap.item_fat_icon);
        roleDataItemParam.setName(context.getString(R.string.reportAxunge));

        int axungeLevel = StandardUtil.getAxungeLevel(roleInfo, data,context);
        roleDataItemParam.setStandardLever(axungeLevel);

        roleDataItemParam.setValue(data.getAxunge() == 0 ? context.getString(R.string.reportNoData)
                : DecimalFormatUtils.getOneFloat(data.getAxunge()));

        switch (axungeLevel) {
            case 4:
                roleDataItemParam.setStandardName(R.string.reportObesity);
                roleDataItemParam.setStandardColor(R.color.standard4);
                break;
            case 3:
                roleDataItemParam.setStandardName(R.string.reportExtraBaggage);
                roleDataItemParam.setStandardColor(R.color.standard3);
                break;
            case 2:
                roleDataItemParam.setStandardName(R.string.reportStandard);
                roleDataItemParam.setStandardColor(R.color.standard2);
                break;
            case 1:
                roleDataItemParam.setStandardName(R.string.reportSlim);
                roleDataItemParam.setStandardColor(R.color.standard1);
                break;
        }
        return roleDataItemParam;
    }

    /**
     * BMI row. Its level comes from the record and Context alone. A stored BMI of 0 shows
     * reportNoData; otherwise the stored value is used directly, without getOneFloat.
     */
    private static RoleDataItemParam mapBMI(Context context, RoleDataInfo data) {
        RoleDataItemParam roleDataItemParam = new RoleDataItemParam();
        roleDataItemParam.setDataInfo(data);
        roleDataItemParam.setIcon(R.mipmap.item_bmi_icon);
        roleDataItemParam.setName(context.getString(R.string.reportBmi));
        int bmiLevel = StandardUtil.getBmiLevel(data,context);
        roleDataItemParam.setStandardLever(bmiLevel);
        roleDataItemParam.setValue(data.getBmi() == 0 ? context.getString(R.string.reportNoData)
                : data.getBmi());
        switch (bmiLevel) {
            case 4:
                roleDataItemParam.setStandardName(R.string.reportObesity);
                roleDataItemParam.setStandardColor(R.color.standard4);
                break;
            case 3:
                roleDataItemParam.setStandardName(R.string.reportExtraBaggage);
                roleDataItemParam.setStandardColor(R.color.standard3);
                break;
            case 2:
                roleDataItemParam.setStandardName(R.string.reportStandard);
                roleDataItemParam.setStandardColor(R.color.standard2);
                break;
            case 1:
                roleDataItemParam.setStandardName(R.string.reportSlim);
                roleDataItemParam.setStandardColor(R.color.standard1);
                break;
        }
        return roleDataItemParam;
    }

    /**
     * Weight row, the only public single-row builder. The value comes from getWeightExchangeValue
     * with the record's weight, scale weight and scale property. It has no reportNoData branch, so
     * a weight of 0 is still converted and shown. The name is reportWeight filled with the current
     * weight-unit string.
     */
    public static RoleDataItemParam mapWeight(Context context, RoleDataInfo data) {
        RoleDataItemParam roleDataItemParam = new RoleDataItemParam();
        roleDataItemParam.setDataInfo(data);
        roleDataItemParam.setIcon(R.mipmap.item_weight_icon);
        roleDataItemParam.setValue(StandardUtil.getInstance(context).getWeightExchangeValue(data.getWeight(), data.getScaleWeight(), data.getScaleProperty()));
        int weightLevel = StandardUtil.getWeightLevel(data, context);
        roleDataItemParam.setStandardLever(weightLevel);
        String format = String.format(context.getString(R.string.reportWeight),
                context.getString(StandardUtil.getInstance(context).getWeightExchangeUnit()));
        roleDataItemParam.setName(format);
        switch (weightLevel) {
            case 4:
                roleDataItemParam.setStandardName(R.string.reportObesity);
                roleDataItemParam.setStandardColor(R.color.standard4);
                break;
            case 3:
                roleDataItemParam.setStandardName(R.string.reportExtraBaggage);
                roleDataItemParam.setStandardColor(R.color.standard3);
                break;
            case 2:
                roleDataItemParam.setStandardName(R.string.reportStandard);
                roleDataItemParam.setStandardColor(R.color.standard2);
                break;
            case 1:
                roleDataItemParam.setStandardName(R.string.reportSlim);
                roleDataItemParam.setStandardColor(R.color.standard1);
                break;
        }
        return roleDataItemParam;
    }

}
