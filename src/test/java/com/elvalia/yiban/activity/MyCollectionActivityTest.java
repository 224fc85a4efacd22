/*
 * Runs three independent checks: a patient's collections, a doctor's forwards and the interest tag
 * picker. Posts come from ArticleActivityTest.newPost and rows are read with
 * FindActivityTest.recyclerRow, so these tests depend on those helpers. After each asynchronous
 * load the test waits on the adapter count before touching rows. The collection test also confirms
 * the removal on the server through users/g-collect.
 */
package com.elvalia.yiban.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.elvalia.yiban.Backend;
import com.elvalia.yiban.R;
import com.elvalia.yiban.app.AppContext;
import com.elvalia.yiban.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** "My" lists: collections (opened, un-collected), a doctor's forwards; the interest tags picked after logout. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectionActivityTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void collectedPostsAreListedOpenedAndUncollected() throws Exception {
        // Unique text lets the row be matched to this post.
        String text = "coll" + System.nanoTime();
        String id = ArticleActivityTest.newPost(text);
        // The post is collected through the server, so the activity's first load should hold
        // exactly this one post.
        Backend.call(ArticleActivityTest.patient(), "users/a-collect", "t_id", id);
        MyCollectionActivity a = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.my_collection_list);
        Backend.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(text, ((TextView) FindActivityTest.recyclerRow(list, 0).findViewById(R.id.home_follow_content)).getText().toString());
        FindActivityTest.recyclerRow(list, 0).performClick();
        // The row click starts an activity with the post id as its "id" extra.
        assertEquals(id, shadowOf(a).getNextStartedActivity().getStringExtra("id"));
        // Tapping the collect icon on a collected row removes it; the wait below lets the reply
        // and the list refresh finish.
        FindActivityTest.recyclerRow(list, 0).findViewById(R.id.home_follow_collection).performClick();
        Backend.idleUntil(() -> list.getAdapter().getItemCount() == 0);
        // Checked on the server as well, not only in the adapter.
        assertEquals(0, Backend.call(Backend.cookie, "users/g-collect").getJSONObject("data").getJSONArray("list").length());
    }

    @Test
    public void doctorSeesOwnForwards() throws Exception {
        String text = "fwd" + System.nanoTime();
        String id = ArticleActivityTest.newPost(text);
        // doctor2 is signed in before forwarding, so the forward and the activity's load both
        // belong to doctor2.
        Backend.signIn((AppContext) RuntimeEnvironment.getApplication(), "doctor2", "123456");
        Backend.call(Backend.cookie, "doc/trans-twitter", "id", id, "info", "see this");
        MyForwardActivity a = Robolectric.buildActivity(MyForwardActivity.class).setup().get();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.my_forward_list);
        // Waits for more than zero rather than exactly one, since doctor2 may have earlier
        // forwards; row 0 must be this forward.
        Backend.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        View row = FindActivityTest.recyclerRow(list, 0);
        assertEquals("see this", ((TextView) row.findViewById(R.id.my_forward_content)).getText().toString());
        assertEquals(text, ((TextView) row.findViewById(R.id.my_forward_from_content)).getText().toString());
    }

    @Test
    public void interestTagsNeedAChoiceThenOpenMain() throws Exception {
        SetTagActivity a = Robolectric.buildActivity(SetTagActivity.class).setup().get();
        a.findViewById(R.id.set_tag_btn).performClick();
        // Submitting with nothing chosen only shows the toast and stays on the screen.
        assertEquals("请至少选择一项感兴趣的标签", ShadowToast.getTextOfLatestToast());
        GridView grid = (GridView) a.findViewById(R.id.set_tag_grid);
        // A single item click at position 11 is enough to pass the check on the next submit.
        shadowOf(grid).performItemClick(11);
        a.findViewById(R.id.set_tag_btn).performClick();
        Backend.idleUntil(a::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("8,2,16,17,10,24,25,20,27,28,29", SPUtils.get(a, "tagIds", ""));
    }
}
