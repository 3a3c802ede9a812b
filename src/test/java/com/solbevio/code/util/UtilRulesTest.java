/*
 * Pins the rules of StandardUtil, PrefsUtil, WeightUnitUtil and DataEngine's scoring with fixed
 * numbers: md5 digests and input checks, defaults from empty preferences, weight and height unit
 * conversions, level cut-offs for each body value, the health score, and body values filled in
 * from impedance. Each test starts from DbDataEngineTest.freshApp, so the singletons read the
 * current preferences. The tests marked with a Config qualifier run under another locale, which
 * changes the level tables. role() builds a role of a given age and height, and reading() a record
 * with only the listed values set.
 */
package com.solbevio.code.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalletec.btcontrol.code.R;
import com.solbevio.btlib.util.WeightUnitUtil;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.mode.ParamStandardInfo;
import com.solbevio.mode.RoleDataInfo;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.json.JsonProductInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

/**
 * Rules of StandardUtil, PrefsUtil and the unit conversions, as the app's screens call them.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = com.solbevio.code.engine.DbDataEngineTest.freshApp();
    }

    /**
     * The birthday is today minus age years, so the role has that age on any run date.
     */
    static RoleInfo role(String sex, int age, int height) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -age);
        RoleInfo r = new RoleInfo();
        r.setSex(sex);
        r.setHeight(height);
        r.setBirthday(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime()));
        return r;
    }

    private static RoleDataInfo reading(float weight, float bmi, float fat, float muscle, float water,
                                        float bone, float metabolism, float viscera) {
        RoleDataInfo d = new RoleDataInfo();
        d.setWeight(weight);
        d.setBmi(bmi);
        d.setAxunge(fat);
        d.setMuscle(muscle);
        d.setWater(water);
        d.setBone(bone);
        d.setMetabolism(metabolism);
        d.setViscera(viscera);
        return d;
    }

    @Test
    public void md5AndAccountInputChecks() {
        // Fixed digests for ASCII, empty and non-ASCII text pin the hex output; null gives null
        // instead of a digest.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", StandardUtil.md5("123456"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", StandardUtil.md5(""));
        assertEquals("a8105204604a0b11e916f3879aae3b0b", StandardUtil.md5("密码"));
        assertNull(StandardUtil.md5(null));
        assertTrue(StandardUtil.isEmail("first.last+x@mail.example.com"));
        // Surrounding spaces are accepted, while a domain without a dot or a space inside the
        // address is refused.
        assertTrue(StandardUtil.isEmail(" a@b.org "));
        assertFalse(StandardUtil.isEmail("a@b"));
        assertFalse(StandardUtil.isEmail("a b@c.com"));
        assertTrue(StandardUtil.isNameOk("Anna-Lee_2"));
        assertTrue(StandardUtil.isNameOk("小明 Li"));
        // Angle brackets and semicolons are refused, while hyphens, underscores, spaces, digits
        // and non-Latin letters pass.
        assertFalse(StandardUtil.isNameOk("a<b>"));
        assertFalse(StandardUtil.isNameOk("x;drop"));
        // The limit is inclusive: 16 characters are within a limit of 16, and 17 are over it.
        assertFalse(StandardUtil.isTextLengthLimitOver("abcdefghijklmnop", 16));
        assertTrue(StandardUtil.isTextLengthLimitOver("abcdefghijklmnopq", 16));
    }

    @Test
    public void prefsGiveEmptyObjectsAndShareTheScaleState() {
        PrefsUtil p = PrefsUtil.getInstance(ctx);
        // Empty preferences give empty objects with id 0 rather than null; getRoleData is the
        // exception and returns null.
        assertEquals(0, p.getAccountInfo().getId());
        assertEquals(0, p.getRoleInfo().getId());
        assertEquals(0, p.getMainRoleInfo().getId());
        assertNull(p.getHeadInfo().getToken_expirytime());
        // An unset scale has the MAC text "0".
        assertEquals("0", p.getScale().getMac());
        assertNull(p.getRoleData());
        assertEquals(1400, p.getIntWeightUnit());
        assertEquals(1400, p.getIntLengthUnit());
        assertEquals(0, p.getAppstate());
        assertFalse(p.getPrivacyAgreementStatus());

        // the product map comes back typed (callers put into it and cast its values)
        Map<String, JsonProductInfo> map = p.getProductMap();
        JsonProductInfo info = new JsonProductInfo();
        info.setCompany_id(23);
        map.put("101", info);
        p.setProductMap(map);
        JsonProductInfo back = p.getProductMap().get("101");
        assertEquals(23, back.getCompany_id());

        // A new DataEngine reads the bluetooth state from the same preferences, so setting it
        // through PrefsUtil changes isBluetoothBounded.
        DataEngine engine = new DataEngine(ctx);
        assertFalse(engine.isBluetoothBounded());
        p.setBluetoothState(1);
        assertTrue(engine.isBluetoothBounded());
    }

    @Test
    public void weightTextFollowsTheUnitSetting() {
        StandardUtil s = StandardUtil.getInstance(ctx);
        PrefsUtil p = PrefsUtil.getInstance(ctx);
        assertEquals("kg", ctx.getString(s.getWeightExchangeUnit()));
        // Unit 1400 is kilograms: 65.05 is shown with one decimal as 65.1.
        assertEquals("65.1", s.getWeightExchangeValue(65.05f, "", (byte) 1));

        // Unit 1401 is pounds: 70 kg × 2.2046 = 154.32, shown as 154.3.
        p.setIntWeightUnit(1401);
        assertEquals(R.string.pounds, s.getWeightExchangeUnit());
        assertEquals("154.3", s.getWeightExchangeValue(70f, "", (byte) 1));
        // the scale's own text when it read in lb; a kg reading is converted
        assertEquals("154.4", s.getWeightExchangeValue(70f, "154.4", (byte) 17));
        assertEquals("154.3", s.getWeightExchangeValue(70f, "70.0", (byte) 1));
        // a band bound passed with the reading's text is still converted (head view)
        assertEquals("125.0", s.getWeightExchangeValue(56.7f, "154.4", (byte) 17));
        // 600 kg is 1322.8 lb, and converting that back gives 600 within 0.01.
        assertEquals(1322.8f, s.getExchangeWeight(600f, "KG", "LB"), 0.05f);
        assertEquals(600f, s.getExchangeWeight(s.getExchangeWeight(600f, "KG", "LB"), "LB", "KG"), 0.01f);

        // Unit 1402 is jin, twice the kilograms: 70 kg becomes 140.0; with (byte) 5 the text has
        // two decimals, so 0.3 becomes 0.60.
        p.setIntWeightUnit(1402);
        assertEquals("jin", ctx.getString(s.getWeightExchangeUnit()));
        assertEquals("140.0", s.getWeightExchangeValue(70f, "", (byte) 1));
        assertEquals("0.60", s.getWeightExchangeValue(0.3f, "", (byte) 5));
        // Going back, 131 jin / 2 = 65.5 kg.
        assertEquals(65.5f, WeightUnitUtil.JIN2KG(131f), 0.001f);

        // Unit 1403 is stone and pounds: 154.3 lb is 11 st (154 lb) plus 0.3 lb, written 11:0.3.
        p.setIntWeightUnit(1403);
        assertEquals("st:lb", ctx.getString(s.getWeightExchangeUnit()));
        assertEquals("11:0.3", s.getWeightExchangeValue(70f, "", (byte) 1));
        assertEquals(70f, WeightUnitUtil.ST2KG("11:0.3"), 0.05f);
        // 10 st = 140 lb = 63.5 kg.
        assertEquals(63.5f, WeightUnitUtil.ST2KG("10:0.0"), 0.01f);
        assertEquals(70f, WeightUnitUtil.LB2KG(154.324f), 0.01f);

        // heights: cm <-> feet and inches
        assertArrayEquals(new int[]{5, 9}, s.ExchangeUnitCmToFeetAndInch(175f));
        // 175 / 30.48 = 5.74 feet.
        assertEquals(5.74f, s.getExchangeLength(175f, "cm", "feet"), 0.01f);
        // 5 ft and 9 in back in centimetres are 152.4 + 22.86 = 175.26, cut to 175.
        assertEquals(175, (int) (s.getExchangeLength(5, "feet", "cm") + s.getExchangeLength(9, "inch", "cm")));
    }

    @Test
    public void bmiAndLevelCutOffs() {
        StandardUtil s = StandardUtil.getInstance(ctx);
        // 65 / 1.7² = 22.49, given as 22.5; a height of 0 gives 0.
        assertEquals(22.5f, s.getBMI(170, 65.0), 0.001f);
        assertEquals(0f, s.getBMI(0, 65.0), 0f);
        RoleDataInfo d = reading(70, 24.5f, 0, 0, 0, 0, 0, 0);
        // Outside the Chinese locale BMI 24.5 is level 2; the normal band starts at 18.5
        // inclusive, and 30 is level 4.
        assertEquals(2, StandardUtil.getBmiLevel(d, ctx));
        d.setBmi(18.4f);
        assertEquals(1, StandardUtil.getBmiLevel(d, ctx));
        d.setBmi(18.5f);
        assertEquals(2, StandardUtil.getBmiLevel(d, ctx));
        d.setBmi(30f);
        assertEquals(4, StandardUtil.getBmiLevel(d, ctx));
        // At BMI 30 the weight level is also 4; with BMI 0 but a reading height of 170 it becomes
        // 2, as 70 / 1.7² = 24.2.
        assertEquals(4, StandardUtil.getWeightLevel(d, ctx));
        d.setBmi(0);
        assertEquals(0, StandardUtil.getBmiLevel(d, ctx));
        d.setHeight(170);
        assertEquals(2, StandardUtil.getWeightLevel(d, ctx));
        // For 170 cm the normal band runs from 18.5 × 1.7² = 53.47 kg to 25 × 1.7² = 72.25 kg, in
        // band[1] and band[2].
        float[] band = StandardUtil.getWeightInterval(ctx, role("男", 30, 170));
        assertEquals(53.47f, band[1], 0.01f);
        assertEquals(72.25f, band[2], 0.01f);

        RoleInfo man = role("男", 30, 175);
        RoleDataInfo f = reading(70, 22, 19.8f, 33.3f, 53.6f, 2.1f, 1500, 0.5f);
        // For this 30-year-old role, fat 19.8 is level 2, 19.9 level 3 and 7.9 level 1.
        assertEquals(2, StandardUtil.getAxungeLevel(man, f, ctx));
        f.setAxunge(19.9f);
        assertEquals(3, StandardUtil.getAxungeLevel(man, f, ctx));
        f.setAxunge(7.9f);
        assertEquals(1, StandardUtil.getAxungeLevel(man, f, ctx));
        // a reading with its own height is judged by its own sex: 19.9 % is low for a woman
        f.setHeight(175);
        f.setSex(0);
        f.setAxunge(19.9f);
        assertEquals(1, StandardUtil.getAxungeLevel(man, f, ctx));
        f.setHeight(0);
        assertEquals(2, StandardUtil.getMuscleLevel(man, f, ctx));
        // Raising muscle to 39.4 moves it from level 2 to level 3.
        f.setMuscle(39.4f);
        assertEquals(3, StandardUtil.getMuscleLevel(man, f, ctx));
        assertEquals(2, StandardUtil.getWaterLevel(man, f));
        // Water of 49.4 % is level 1 for a 30-year-old 160 cm role built with the other sex value.
        assertEquals(1, StandardUtil.getWaterLevel(role("女", 30, 160), reading(55, 21, 30, 0, 49.4f, 0, 0, 0)));
        // Bone 2.1 kg is level 1 for this role; 2.7 kg is level 3.
        assertEquals(1, StandardUtil.getBoneLevel(man, f));
        f.setBone(2.7f);
        assertEquals(3, StandardUtil.getBoneLevel(man, f));
        // Metabolism 1500 is level 2 for this role; 1100 is level 1 for the 160 cm role of 55 kg.
        assertEquals(2, StandardUtil.getMetabolismLevel(man, f));
        assertEquals(1, StandardUtil.getMetabolismLevel(role("女", 30, 160), reading(55, 21, 30, 0, 0, 0, 1100, 0)));
        // Visceral 0.5 is level 1 and 9 is level 3, while 0 means no value and gives level 0.
        assertEquals(1, StandardUtil.getVisceraLevel(f));
        f.setViscera(9);
        assertEquals(3, StandardUtil.getVisceraLevel(f));
        f.setViscera(0);
        assertEquals(0, StandardUtil.getVisceraLevel(f));
        // Protein 15.9 is level 1, 20.0 is still level 2, 20.1 is level 3, and 0 gives 0.
        assertEquals(1, StandardUtil.getProteinLevel(15.9f));
        assertEquals(2, StandardUtil.getProteinLevel(20f));
        assertEquals(3, StandardUtil.getProteinLevel(20.1f));
        assertEquals(0, StandardUtil.getProteinLevel(0f));
        // Obesity degree -5 is level 1, 10 is level 2, 30 is level 4 and 50 is level 5.
        assertEquals(1, StandardUtil.getCorpulentLevel(-5f));
        assertEquals(2, StandardUtil.getCorpulentLevel(10f));
        assertEquals(4, StandardUtil.getCorpulentLevel(30f));
        assertEquals(5, StandardUtil.getCorpulentLevel(50f));
        RoleInfo r170 = role("男", 30, 170);
        assertEquals(1, StandardUtil.getThinLevel(50f, r170, f));
        assertEquals(2, StandardUtil.getThinLevel(55f, r170, f));
        assertEquals(4, StandardUtil.getThinLevel(70f, r170, f));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "zh")
    public void chineseLocaleUsesTheChineseTables() {
        RoleInfo man = role("男", 30, 175);
        RoleDataInfo d = reading(70, 24.5f, 21.9f, 30.9f, 0, 0, 0, 0);
        // Under zh, BMI 24.5 is level 3 instead of 2, fat 21.9 is level 2 and muscle 30.9 is level
        // 1.
        assertEquals(3, StandardUtil.getBmiLevel(d, ctx));
        assertEquals(2, StandardUtil.getAxungeLevel(man, d, ctx));
        assertEquals(1, StandardUtil.getMuscleLevel(man, d, ctx));
        // The band's upper end for 170 cm becomes 69.07 kg, which is 23.9 × 1.7².
        assertEquals(69.07f, StandardUtil.getWeightInterval(ctx, role("男", 30, 170))[2], 0.01f);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "da")
    public void danishIsFoundByItsOwnLowerCaseName() {
        // LanguageUIUtil must report Danish under the da qualifier.
        assertTrue(new LanguageUIUtil(ctx).isDanish());
    }

    @Test
    public void healthScoreAndReachedListsThroughDataEngine() {
        DataEngine engine = new DataEngine(ctx);
        RoleInfo man = role("男", 30, 175);
        RoleDataInfo good = reading(70, 22.9f, 15f, 35f, 55f, 2.4f, 1500, 5);
        // With all eight values inside their bands the score is 100 and all eight items are
        // reached.
        assertEquals(100, engine.calculateCode(good, man));
        ArrayList<ParamStandardInfo> reached = new ArrayList<>();
        ArrayList<ParamStandardInfo> missed = new ArrayList<>();
        engine.calculateReachAndUnReach(good, man, reached, missed);
        assertEquals(8, reached.size());
        assertEquals(0, missed.size());

        // BMI 29.4, fat 30 % and visceral 15 leave four items missed and a score strictly between
        // 40 and 90.
        RoleDataInfo heavy = reading(90, 29.4f, 30f, 35f, 55f, 2.4f, 1500, 15);
        int score = engine.calculateCode(heavy, man);
        assertTrue("score " + score, score > 40 && score < 90);
        engine.calculateReachAndUnReach(heavy, man, reached, missed);
        assertEquals(4, missed.size());
        // An empty record scores 0.
        assertEquals(0, engine.calculateCode(new RoleDataInfo(), man));
    }

    @Test
    public void impedanceFillsTheBodyComposition() {
        StandardUtil s = StandardUtil.getInstance(ctx);
        RoleInfo man = role("男", 30, 175);
        RoleDataInfo d = reading(70, 22.9f, 0, 0, 0, 0, 0, 0);
        d.setR1(500);
        // With R1 = 500 this role's fat comes out near 21.3 %, and water, muscle, bone,
        // metabolism, visceral fat and a body age of 33 are filled in from it.
        s.fillFatWithImpedance(d, man);
        assertEquals(21.3f, d.getAxunge(), 0.2f);
        assertTrue(d.getWater() > 50 && d.getWater() < 62);
        assertTrue(d.getMuscle() > 30 && d.getMuscle() < 50);
        assertEquals(2.75f, d.getBone(), 0.1f);
        assertEquals(1560f, d.getMetabolism(), 15f);
        assertTrue(d.getViscera() >= 1 && d.getViscera() <= 9);
        assertEquals(33f, d.getBody_age(), 0f);
        assertEquals(2, StandardUtil.getMetabolismLevel(man, d));

        RoleDataInfo w = reading(70, 22.9f, 0, 0, 0, 0, 0, 0);
        w.setR1(500);
        s.fillFatWithImpedance(w, role("女", 30, 175));
        // At the same impedance the other sex value gives more fat, and a higher impedance of 650
        // raises fat for the first role too.
        assertTrue(w.getAxunge() > d.getAxunge());
        RoleDataInfo high = reading(70, 22.9f, 0, 0, 0, 0, 0, 0);
        high.setR1(650);
        s.fillFatWithImpedance(high, man);
        assertTrue(high.getAxunge() > d.getAxunge());

        RoleDataInfo none = reading(70, 22.9f, 0, 0, 0, 0, 0, 0);
        // R1 left at 0 leaves fat at 0.
        s.fillFatWithImpedance(none, man);
        assertEquals(0f, none.getAxunge(), 0f);
    }
}
