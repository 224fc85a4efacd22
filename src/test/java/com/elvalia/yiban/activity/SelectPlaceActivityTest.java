/*
 * Checks the city picker on its local place data, with no backend. A picked list row, a header
 * label or the "all" entry ends the screen with the chosen Place as its result. A tap on the
 * header outside its labels must pick nothing. The letter overlay that the screen adds as its own
 * window must be removed when the user leaves with back.
 */
package com.elvalia.yiban.activity;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.model.Place;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectPlaceActivityTest {

    /** Every city of the local data is listed by letter; a tapped city, or the whole country, is handed back. */
    @Test
    public void pickedCityIsHandedBack() {
        SelectPlaceActivity activity = Robolectric.buildActivity(SelectPlaceActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.place_list);
        // The adapter count is expected to be one header row plus 20 city rows.
        assertEquals(1 + 20, list.getAdapter().getCount());
        // Position 1 is the first row after the header, expected to be 北京市 with id 1.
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

    /** A tap on the header between its labels picks nothing; the 天津 label hands back Tianjin. */
    @Test
    public void headerPicksOnlyByLabel() {
        SelectPlaceActivity activity = Robolectric.buildActivity(SelectPlaceActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.place_list);
        long t = SystemClock.uptimeMillis();
        // The touch lands at (2, 2) on the header, away from any of its labels.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, 2, 0));
        // Time is advanced by a second so that any delayed click or long-press handling would have
        // run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(activity.isFinishing());

        list.getChildAt(0).findViewById(R.id.place_3).performClick();
        Place place = (Place) shadowOf(activity).getResultIntent().getSerializableExtra("place");
        assertEquals("天津市", place.getName());
        assertEquals(3, place.getId());
    }

    /** Leaving with back takes the letter overlay off the window. */
    @Test
    public void backRemovesLetterOverlay() {
        // Overlay windows are counted against a baseline, because other tests in the same run may
        // leave windows open.
        int before = overlays();
        ActivityController<SelectPlaceActivity> controller = Robolectric.buildActivity(SelectPlaceActivity.class).setup();
        // setup() must add exactly one TextView window, which is the letter overlay.
        assertEquals(before + 1, overlays());
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        // The window removal may be posted, so the looper is drained before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, overlays());
    }

    private static int overlays() {
        int n = 0;
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            // Only TextView roots are counted, because the overlay is a bare TextView window and
            // activity decor views are not.
            if (v instanceof TextView) n++;
        }
        return n;
    }
}
