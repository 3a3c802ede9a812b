/*
 * Checks that each response type's gson helper turns the untyped data of a parsed envelope into
 * the beans and maps that callers read. Server keys such as role_id, weight_time, scaleweight and
 * scaleproperty must land on their bean getters.
 */
package com.solbevio.mode.json;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.solbevio.mode.RoleDataInfo;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/** Untyped response data (as Gson parses the envelope) mapped into the beans the callers read. */
public class ModelJsonMappingTest {

    private static Object data(String json) {
        // Wraps the fragment in a code-200 envelope and returns its data part as the envelope
        // class holds it, the shape each gson helper receives.
        return new Gson().fromJson("{\"code\":200,\"data\":" + json + "}", JsonCommonInfo.class).getData();
    }

    @Test
    public void gsonMapsServerKeysIntoBeans() {
        JsonAccountProfileInfo profile = JsonAccountProfileInfo.gson(data("{\"mdata\":[{\"id\":12,"
                + "\"role_id\":3,\"weight\":61.5,\"weight_time\":\"2024-01-02 08:00:00\",\"scaleweight\":\"61.5\","
                + "\"scaleproperty\":17}],\"lastsync\":1700000000123}"));
        // The server keys weight_time, scaleweight and scaleproperty surface as getTime,
        // getScaleWeight and getScaleProperty, with the weight text kept as a string.
        RoleDataInfo r = profile.getMdata().get(0);
        assertEquals(12L, r.getId());
        assertEquals(3, r.getRole_id());
        assertEquals("2024-01-02 08:00:00", r.getTime());
        assertEquals("61.5", r.getScaleWeight());
        assertEquals(17, r.getScaleProperty());
        assertEquals(1700000000123L, profile.getLastsync());

        // SyncBusiness reads element [1] of each tuple as the record id
        JsonRoleDataIdInfo ids = JsonRoleDataIdInfo.gson(data("{\"added\":[[1,55]],\"deleted\":[],\"lastsync\":9}"));
        List added = ids.getAdded().get(0);
        // The element is read through its text and a float parse, which accepts both 55 and 55.0,
        // then cut to a long.
        assertEquals(55L, (long) Float.parseFloat(added.get(1).toString()));
        assertEquals(0, ids.getDeleted().size());
        assertEquals(9L, ids.getLastsync());

        // Day maps are keyed by the compact yyyyMMdd date, and each value is a bean holding only
        // the fields sent; 60.25 is exact as a float.
        Map<String, RoleDataInfo> days = JsonRoleDataDayInfo.gson(data("{\"20240102\":{\"weight\":60.25}}"));
        assertEquals(60.25f, days.get("20240102").getWeight(), 0f);
    }
}
