/*
 * Sets up a follow through the server with the new user's cookie before signing in, so
 * MyFollowActivity's first load already holds one doctor. The test reads the row's name and
 * department, taps the follow state and confirms the dialog. It then checks that both the adapter
 * and the server's g-m-attention list are empty.
 */
package com.elvalia.yiban.activity;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elvalia.yiban.Backend;
import com.elvalia.yiban.R;
import com.elvalia.yiban.app.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyFollowActivityTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    /** "My follows" lists the doctors the user follows; unfollowing after the confirmation drops the row here and in the stand-in. */
    @Test
    public void listsFollowsAndUnfollows() throws Exception {
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        String name = "u" + System.nanoTime() % 100000000;
        String cookie = Backend.signUp(name);
        // Follows doctor id 2 directly on the server; the name and department asserted below are
        // what the backend returns for that doctor.
        Backend.call(cookie, "users/s-m-attention", "doc_id", "2");
        Backend.signIn(app, name, "123456");
        MyFollowActivity follows = Robolectric.buildActivity(MyFollowActivity.class).setup().get();
        RecyclerView list = (RecyclerView) follows.findViewById(R.id.my_follow_list);
        // Also waits for a child view, since getChildAt reads laid-out rows rather than adapter
        // items.
        Backend.idleUntil(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertEquals("李医生", ((TextView) list.getChildAt(0).findViewById(R.id.my_follow_name)).getText().toString());
        assertEquals("北京大学第一医院  儿科", ((TextView) list.getChildAt(0).findViewById(R.id.my_follow_department)).getText().toString());

        // The tap only opens a confirmation; nothing is removed until its positive button is
        // pressed.
        list.getChildAt(0).findViewById(R.id.my_follow_state).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Backend.idleUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, Backend.call(cookie, "users/g-m-attention").getJSONObject("data").getJSONArray("list").length());
    }
}
