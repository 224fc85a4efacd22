package com.elvalia.yiban.activity;

import android.widget.ListView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.model.Place;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectPlaceActivityTest {

    /** Every city of the local data is listed by letter; a tapped city, or the whole country, is handed back. */
    @Test
    public void pickedCityIsHandedBack() {
        SelectPlaceActivity activity = Robolectric.buildActivity(SelectPlaceActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.place_list);
        assertEquals(1 + 20, list.getAdapter().getCount());
        list.performItemClick(null, 1, 0);
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
        Place place = (Place) shadowOf(activity).getResultIntent().getSerializableExtra("place");
        assertEquals("北京市", place.getName());
        assertEquals(1, place.getId());

        SelectPlaceActivity again = Robolectric.buildActivity(SelectPlaceActivity.class).setup().get();
        ((ListView) again.findViewById(R.id.place_list)).getAdapter().getView(0, null, null).findViewById(R.id.place_all).performClick();
        assertEquals(0, ((Place) shadowOf(again).getResultIntent().getSerializableExtra("place")).getId());
    }
}
