package com.solbevio.code.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solbevio.code.bean.DataBean;
import com.solbevio.mode.RoleDataInfo;
import com.solbevio.mode.RoleInfo;

import org.junit.Test;

import java.util.Calendar;

/**
 * Obesity degree, protein and body age as the report screens and the record table call them.
 */
public class AlgoRulesTest {

    @Test
    public void obesityDegreeUsesTheRecordsStandardWeightElseTheHeight() {
        RoleDataInfo d = new RoleDataInfo();
        // male 170 cm: standard (170 - 80) * 0.7 = 63 kg; female 160 cm: (160 - 70) * 0.6 = 54 kg
        assertEquals(11.11f, CsAlgoBuilder.calOD(d, 170, 70f, (byte) 1, 30), 0.01f);
        assertEquals(11.11f, Algorithm.calOD(170, 70f, (byte) 1), 0.01f);
        assertEquals(-7.41f, CsAlgoBuilder.calOD(d, 160, 50f, (byte) 0, 30), 0.01f);
        d.setBw(60f);
        assertEquals(16.67f, CsAlgoBuilder.calOD(d, 170, 70f, (byte) 1, 30), 0.01f);
    }

    @Test
    public void proteinFromFatAndWaterOrFromImpedance() {
        assertEquals(35f, CsAlgoBuilder.calPM(60f, (byte) 1, 10f, 50f), 0.001f);
        assertEquals(Algorithm.calPM(55f, (byte) 0, 28f, 50f), CsAlgoBuilder.calPM(55f, (byte) 0, 28f, 50f), 0f);

        RoleInfo role = new RoleInfo();
        role.setSex("男");
        role.setHeight(175);
        DataBean data = new DataBean();
        data.setWeight(70f);
        data.setAge(30);
        data.setR1(500f);
        float protein = Algorithm.getProtein(data, role);
        assertEquals(17.1f, protein, 0.3f);
        // leaner (lower impedance) means more protein
        data.setR1(400f);
        assertTrue(Algorithm.getProtein(data, role) > protein);
        data.setR1(0f);
        assertEquals(0f, Algorithm.getProtein(data, role), 0f);
        data.setR1(500f);
        data.setAge(17);
        assertEquals(0f, Algorithm.getProtein(data, role), 0f);
        // a reading without an age takes the member's from the birthday
        role.setBirthday((Calendar.getInstance().get(Calendar.YEAR) - 30) + "-01-01");
        data.setAge(0);
        assertEquals(protein, Algorithm.getProtein(data, role), 0f);
    }

    @Test
    public void bodyAgeMovesWithFatWithinTenYears() {
        assertEquals(40, CsAlgoBuilder.calBodyAge(175, 70f, (byte) 1, 40, 16f));
        assertEquals(45, CsAlgoBuilder.calBodyAge(175, 70f, (byte) 1, 40, 26f));
        assertEquals(50, CsAlgoBuilder.calBodyAge(175, 70f, (byte) 1, 40, 45f));
        assertEquals(35, CsAlgoBuilder.calBodyAge(160, 55f, (byte) 0, 40, 17f));
        // an adult's body age stays at 18 or more
        assertEquals(18, CsAlgoBuilder.calBodyAge(175, 60f, (byte) 1, 20, 6f));
        // without a fat value the BMI (22.9 here) decides
        assertEquals(41, CsAlgoBuilder.calBodyAge(175, 70f, (byte) 1, 40, 0f));
    }
}
