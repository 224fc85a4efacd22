/*
 * Signs up a fresh user, opens the new-doctors list, and checks that tapping the follow label on
 * the first row turns it into the followed label while the backend records exactly one followed
 * entry.
 */
package com.elvalia.yiban.activity;

import android.widget.ListView;
import android.widget.TextView;

import com.elvalia.yiban.Backend;
import com.elvalia.yiban.R;
import com.elvalia.yiban.app.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DoctorNewActivityTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    /** The new doctors' list; following one marks its row and the stand-in keeps the follow. */
    @Test
    public void followNewDoctor() throws Exception {
        // The suffix makes a new account on each run, so its follow list starts empty and the
        // count of 1 at the end can only be this test's follow; for example, a nanoTime of
        // 1234567890123 gives "u67890123".
        String name = "u" + System.nanoTime() % 100000000;
        String cookie = Backend.signUp(name);
        Backend.signIn((AppContext) RuntimeEnvironment.getApplication(), name, "123456");
        DoctorNewActivity doctors = Robolectric.buildActivity(DoctorNewActivity.class).setup().get();
        ListView list = (ListView) doctors.findViewById(R.id.doctor_new_list);
        // The adapter may still be null until the response arrives, hence the null check; the
        // backend data is expected to yield exactly two new doctors.
        Backend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        TextView follow = (TextView) DoctorHomeActivityTest.row(list, 0).findViewById(R.id.doctor_new_follow);
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        // Row 0 is looked up again on every poll instead of reusing the earlier view, so the check
        // reads the label of the row as it is currently shown.
        Backend.idleUntil(() -> ((TextView) DoctorHomeActivityTest.row(list, 0).findViewById(R.id.doctor_new_follow)).getText().toString().equals("已关注"));
        assertEquals(1, Backend.call(cookie, "users/g-m-attention").getJSONObject("data").getJSONArray("list").length());
    }
}
