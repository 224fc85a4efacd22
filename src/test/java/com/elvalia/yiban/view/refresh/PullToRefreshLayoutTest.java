/*
 * Builds a PullToRefreshLayout around a 60-row PullableListView in a plain activity, counts the
 * listener's refresh and load-more calls, and drags with CheckOrderTest.pull to see when each one
 * fires. setUp idles the main looper once the views are in, so the list is laid out before the
 * first drag.
 */
package com.elvalia.yiban.view.refresh;

import android.app.Activity;
import android.os.Looper;
import android.widget.ArrayAdapter;

import com.elvalia.yiban.activity.CheckOrderTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A long PullableListView in the layout, pulled by finger as the app's lists are. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshLayoutTest {
    private PullToRefreshLayout layout;
    private PullableListView list;
    private int refreshes, loads;

    @Before
    public void setUp() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new PullToRefreshLayout(a);
        list = new PullableListView(a);
        // 60 rows, so the list starts at its top but not at its end, which keeps pull-down and
        // pull-up apart.
        String[] items = new String[60];
        for (int i = 0; i < items.length; i++) items[i] = "item " + i;
        list.setAdapter(new ArrayAdapter<>(a, android.R.layout.simple_list_item_1, items));
        layout.addView(list);
        layout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            public void onRefresh(PullToRefreshLayout l) { refreshes++; }
            public void onLoadMore(PullToRefreshLayout l) { loads++; }
        });
        a.setContentView(layout);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void drag(int dy) {
        CheckOrderTest.pull(layout, dy);
    }

    /** A short drag does nothing; one past the header refreshes once, and only refreshFinish lets the next one in. */
    @Test
    public void pullDownRefreshesOnceUntilFinished() {
        drag(40);
        assertEquals(0, refreshes);
        // A 200-pixel drag counts as past the header; a 40-pixel drag does not.
        drag(200);
        assertEquals(1, refreshes);
        // Still refreshing, so a second pull fires nothing.
        drag(200);
        assertEquals(1, refreshes);
        layout.refreshFinish(PullToRefreshLayout.SUCCEED);
        // Two seconds of looper time let the layout finish returning after refreshFinish before
        // the next drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        drag(200);
        assertEquals(2, refreshes);
        assertEquals(0, loads);
    }

    /** Pulling up loads more only at the end of the list. */
    @Test
    public void pullUpAtEndLoadsMore() {
        // The list is at its top, so a pull-up does nothing.
        drag(-200);
        assertEquals(0, loads);
        list.setSelection(list.getCount() - 1);
        // Idling applies the selection, leaving the list at its end.
        shadowOf(Looper.getMainLooper()).idle();
        drag(-200);
        assertEquals(1, loads);
        assertEquals(0, refreshes);
    }
}
