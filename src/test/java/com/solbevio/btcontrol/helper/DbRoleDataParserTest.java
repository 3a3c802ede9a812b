package com.solbevio.btcontrol.helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dalletec.btcontrol.main.R;
import com.solbevio.code.engine.DbDataEngineTest;
import com.solbevio.mode.RoleDataInfo;
import com.solbevio.mode.RoleInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The metric rows of one record in the history: each value with its level, label and colour.
 */
@RunWith(RobolectricTestRunner.class)
public class DbRoleDataParserTest {

    private static String dump(List<RoleDataItemParam> items, int from, int to) {
        StringBuilder b = new StringBuilder();
        for (RoleDataItemParam p : items.subList(from, to + 1)) {
            b.append(p.getValue()).append('/').append(p.getStandardLever()).append(' ');
        }
        return b.toString().trim();
    }

    @Test
    public void metricRowsGetTheirLevelAndColour() throws Exception {
        Context ctx = DbDataEngineTest.freshApp();
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -30);
        RoleInfo me = new RoleInfo();
        me.setSex("男");
        me.setHeight(175);
        me.setBirthday(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(born.getTime()));
        RoleDataInfo d = new RoleDataInfo();
        d.setWeight(80f);
        d.setScaleWeight("80.0");
        d.setScaleProperty((byte) 1);
        d.setBmi(26.1f);
        d.setAxunge(22.4f);
        d.setMuscle(58.3f);
        d.setWater(55.1f);
        d.setBone(3.1f);
        d.setMetabolism(1750f);
        d.setViscera(9f);
        d.setBody_age(31.8f);
        d.setR1(500f);
        d.setAge(30);

        List<RoleDataItemParam> weight = RoleDataParser.weightParse(ctx, d);
        assertEquals("80.0/3 26.1/3", dump(weight, 0, 1));
        assertEquals(String.format(ctx.getString(R.string.reportWeight), ctx.getString(R.string.util_unit_kg)),
                weight.get(0).getName());
        checkBadges(weight, FOUR, FOUR);

        // Both lists hold the same ten rows; they differ in how protein and body age are found.
        List<RoleDataItemParam> fat = RoleDataParser.fatParse(ctx, d, me);
        List<RoleDataItemParam> r1 = RoleDataParser.r1Parse(ctx, d, me);
        // Fat, muscle, viscera, bone, water, metabolism, obesity degree (80 against a standard
        // weight of 66.5), lean weight 80 * (1 - 0.224).
        String common = "22.4/3 58.3/3 9.0/3 3.1/3 55.1/2 1750.0/3 20.3/3";
        assertEquals(common, dump(fat, 0, 6));
        assertEquals(common, dump(r1, 0, 6));
        assertEquals("62.1/0", dump(r1, 8, 8));
        assertEquals("31/0", dump(r1, 9, 9));
        // A record without an age takes the member's from the birthday, so protein still shows.
        d.setAge(0);
        assertEquals(dump(r1, 7, 7), dump(RoleDataParser.r1Parse(ctx, d, me), 7, 7));
        assertEquals(ctx.getString(R.string.corState3), ctx.getString(fat.get(6).getStandardName()));
        checkBadges(fat, FOUR, THREE, FOUR, THREE, THREE, THREE, COR, THREE, null, null);
        checkBadges(r1, FOUR, THREE, FOUR, THREE, THREE, THREE, COR, THREE, null, null);
        for (int i = 0; i < 10; i++) {
            assertEquals(fat.get(i).getName(), r1.get(i).getName());
        }

        // Unmeasured values show "no data" without a badge; lean weight is then the whole weight.
        d.setBmi(0);
        d.setAxunge(0);
        String noData = ctx.getString(R.string.reportNoData);
        assertEquals(noData + "/0", dump(RoleDataParser.weightParse(ctx, d), 1, 1));
        fat = RoleDataParser.fatParse(ctx, d, me);
        assertEquals(noData + "/0", dump(fat, 0, 0));
        assertEquals(0, fat.get(0).getStandardColor());
        assertEquals("80.0/0", dump(fat, 8, 8));
    }

    private static final int[][] FOUR = {{0, R.string.reportSlim, R.string.reportStandard, R.string.reportExtraBaggage,
            R.string.reportObesity}, {0, R.color.standard1, R.color.standard2, R.color.standard3, R.color.standard4}};
    private static final int[][] THREE = {{0, R.string.reportLow, R.string.reportStandard, R.string.reportHigh},
            {0, R.color.standard1, R.color.standard2, R.color.standard3}};
    private static final int[][] COR = {{0, R.string.corState1, R.string.corState2, R.string.corState3,
            R.string.corState4, R.string.corState5}, {0, R.color.standard2, R.color.standard3, R.color.corStandard3,
            R.color.corStandard4, R.color.standard4}};

    /**
     * Each row's label and colour are those of its level on its scale; rows without a scale get none.
     */
    private static void checkBadges(List<RoleDataItemParam> items, int[][]... scales) {
        for (int i = 0; i < items.size(); i++) {
            RoleDataItemParam p = items.get(i);
            assertEquals(p.getName(), scales[i] == null ? 0 : scales[i][0][p.getStandardLever()], p.getStandardName());
            assertEquals(p.getName(), scales[i] == null ? 0 : scales[i][1][p.getStandardLever()], p.getStandardColor());
        }
    }
}
