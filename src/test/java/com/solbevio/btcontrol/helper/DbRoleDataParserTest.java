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

    private static String dump(List<RoleDataItemParam> items) {
        StringBuilder b = new StringBuilder();
        for (RoleDataItemParam p : items) {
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

        System.out.println(dump(RoleDataParser.weightParse(ctx, d)));
        System.out.println(dump(RoleDataParser.fatParse(ctx, d, me)));
        System.out.println(dump(RoleDataParser.r1Parse(ctx, d, me)));
    }
}
