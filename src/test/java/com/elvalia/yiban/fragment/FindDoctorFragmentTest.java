/*
 * Opens FindActivity on page 1, the doctors' list, as a freshly signed-in user with doc_new_num
 * set to 1 in the preferences. The first row is then tinted light green and the second white.
 * Following the first row should turn its button to "已关注" and add that doctor to the user's follow
 * list on the backend. In that list, doc_info begins with the doctor's name, followed by a "|".
 */
package com.elvalia.yiban.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalia.yiban.Backend;
import com.elvalia.yiban.R;
import com.elvalia.yiban.activity.DoctorHomeActivityTest;
import com.elvalia.yiban.activity.FindActivity;
import com.elvalia.yiban.app.AppContext;
import com.elvalia.yiban.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FindDoctorFragmentTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    /** The doctors' page of "find" (opened on the new-doctor bar) tints the new doctors and follows one. */
    @Test
    public void listAndFollow() throws Exception {
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        String name = "u" + System.nanoTime() % 100000000;
        String cookie = Backend.signUp(name);
        Backend.signIn(app, name, "123456");
        // With doc_new_num at 1, only the first row should get the new-doctor tint.
        SPUtils.put(app, "doc_new_num", 1);
        FindActivity find = Robolectric.buildActivity(FindActivity.class, new Intent(app, FindActivity.class).putExtra("page", 1)).setup().get();
        ListView list = (ListView) find.findViewById(R.id.find_doctor_list);
        // At least two rows are needed to compare a tinted row with a plain one.
        Backend.idleUntil(() -> list.getAdapter().getCount() >= 2);
        View first = DoctorHomeActivityTest.row(list, 0);
        assertEquals(0xffe6ffe7, ((ColorDrawable) first.findViewById(R.id.doctor_new_ll).getBackground()).getColor());
        assertEquals(0xffffffff, ((ColorDrawable) DoctorHomeActivityTest.row(list, 1).findViewById(R.id.doctor_new_ll).getBackground()).getColor());
        String doctor = ((TextView) first.findViewById(R.id.doctor_new_name)).getText().toString();
        first.findViewById(R.id.doctor_new_follow).performClick();
        // The row is fetched again on each check, so the wait sees the view as it is currently
        // bound.
        Backend.idleUntil(() -> ((TextView) DoctorHomeActivityTest.row(list, 0).findViewById(R.id.doctor_new_follow)).getText().toString().equals("已关注"));
        String followed = Backend.call(cookie, "users/g-m-attention").getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("doc_info");
        // doc_info is split on "|" and its first field is compared with the name shown in the row.
        assertEquals(doctor, followed.split("\\|")[0]);
    }
}
