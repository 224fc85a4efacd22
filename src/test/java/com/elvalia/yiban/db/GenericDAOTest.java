/*
 * Checks GenericDAO lookups against the bundled data: a name maps to its id and back, a province
 * resolves to its main city, and an unknown city name gives 0.
 */
package com.elvalia.yiban.db;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GenericDAOTest {

    /** The lookups answer from the shipped client_base.sql: cities, illnesses, departments, provinces. */
    @Test
    public void lookupsAnswerFromTheShippedData() {
        GenericDAO dao = GenericDAO.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(19, dao.getCityId("深圳市"));
        assertEquals("深圳市", dao.getCityName(19));
        assertEquals(2, dao.getIllId("冠心病"));
        assertEquals(4, dao.getDepartId("儿科"));
        // The id from getProvinceID feeds getProvinceMainCityId, so one value checks both lookups.
        assertEquals(18, dao.getProvinceMainCityId(dao.getProvinceID("广东省")));
        assertEquals(0, dao.getCityId("不存在市"));
    }
}
