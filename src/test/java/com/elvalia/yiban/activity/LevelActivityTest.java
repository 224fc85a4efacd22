/*
 * Checks the level screen and its explanation list. The Level is built locally and passed as the
 * "level" intent extra, so the values shown need no server data. setUp still starts the Backend
 * and signs in a new user through TopicDetailActivityTest's helper. The test follows the
 * explanation link by building the next activity from the captured intent.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalia.yiban.Backend;
import com.elvalia.yiban.R;
import com.elvalia.yiban.model.Level;
import com.elvalia.yiban.model.LevelInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LevelActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // Shared helper from another test class; it gives the activity a logged-in user.
        TopicDetailActivityTest.signInNew();
    }

    /**
     * Casts without checking, so it only suits views that are TextViews.
     */
    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Level 2 shows its neighbours (no Lv0) and the points to go; the link opens the thresholds, Lv1 to Lv18. */
    @Test
    public void levelAndExplanationAreShown() {
        LevelInfo info = new LevelInfo();
        // Level 2 with 50 points to go: the left neighbour is Lv1, and the second slot to the left
        // would be Lv0, which the screen must hide, as the INVISIBLE check shows.
        info.setLevel(2);
        info.setNext_need(50);
        Level level = new Level();
        level.setUser_level_info(info);
        LevelActivity a = Robolectric.buildActivity(LevelActivity.class, new Intent().putExtra("level", level)).setup().get();
        assertEquals("Lv2", text(a.findViewById(R.id.level_now)));
        assertEquals("Lv1", text(a.findViewById(R.id.level_left1)));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.level_left2).getVisibility());
        assertEquals("距下一级升级还需：50经验值", text(a.findViewById(R.id.level_tonext)));

        a.findViewById(R.id.level_explain).performClick();
        // Takes the intent the click started; Robolectric doesn't launch it, so the next activity
        // is built by hand below.
        Intent next = shadowOf(a).getNextStartedActivity();
        LevelExplainActivity e = Robolectric.buildActivity(LevelExplainActivity.class, next).setup().get();
        ListView list = (ListView) e.findViewById(R.id.level_explain_list);
        // Eighteen rows, Lv1 to Lv18, so position 17 is the last.
        assertEquals(18, list.getAdapter().getCount());
        View last = list.getAdapter().getView(17, null, list);
        assertEquals("Lv18", text(last.findViewById(R.id.level_explain_num)));
        assertEquals("20000经验值", text(last.findViewById(R.id.level_explain_score)));
    }
}
