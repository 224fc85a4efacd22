/*
 * Checks the signed-in doctor's own-posts screen against the backend that Backend reaches. Each
 * test signs in and creates any posts it needs through Backend.call. It then builds
 * DoctorHomeMyActivity with Robolectric and polls with Backend.idleUntil until the list adapter
 * has rows, before it reads or taps anything. Finding rows, choosing menu items and failing a
 * pull-up are done by helpers on DoctorHomeActivityTest, and new posts come from
 * ArticleActivityTest, so those helpers' behaviour is shared with the other screen tests.
 */
package com.elvalia.yiban.activity;

import android.view.View;
import android.widget.ListView;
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
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class DoctorHomeMyActivityTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test finds the backend started before its first sign-in
        // or call.
        Backend.start();
    }

    /** A doctor's own page lists the own posts; deleting one after the confirmation drops it here and in the stand-in. */
    @Test
    public void deleteOwnPost() throws Exception {
        Backend.signIn((AppContext) RuntimeEnvironment.getApplication(), "doctor2", "123456");
        String cookie = Backend.cookie;
        // The post is made before the activity is built, so the first load already includes it;
        // the delete below taps row 0 and then checks that this id no longer leads the list, so
        // the test expects the newest post to come first.
        String id = Backend.call(cookie, "doc/p-twitter", "text", "夏季儿童腹泻要注意补液").getJSONObject("data").getString("id");
        DoctorHomeMyActivity home = Robolectric.buildActivity(DoctorHomeMyActivity.class).setup().get();
        ListView list = (ListView) home.findViewById(R.id.doctor_home_my_article_list);
        // Rows arrive asynchronously; reading the count or row 0 before this wait would see an
        // empty adapter.
        Backend.idleUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals("李医生", ((TextView) home.findViewById(R.id.doctor_home_my_name)).getText().toString());
        // The count is captured before the delete so the wait below can look for exactly one row
        // fewer.
        int count = list.getAdapter().getCount();
        DoctorHomeActivityTest.row(list, 0).findViewById(R.id.home_follow_more).performClick();
        DoctorHomeActivityTest.choose("删除");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Backend.idleUntil(() -> list.getAdapter().getCount() == count - 1);
        assertNotEquals(id, Backend.call(cookie, "users/g-doc-index", "user_id", "2").getJSONObject("data")
                .getJSONObject("twitter_list").getJSONArray("list").optJSONObject(0).optString("id"));
    }

    /** A forwarded post with a recording shows its voice row and no title row. */
    @Test
    public void forwardedVoicePostShowsNoTitleRow() throws Exception {
        // The original post has to come from another account so that the forward below creates a
        // forwarded entry; this login only supplies Backend.cookie for posting it.
        Backend.call(null, "login/login", "name", "doctor1", "pwd", "123456");
        // Passing "voice" as "1" makes the original carry a recording, which is what makes the
        // forwarded row show its voice section.
        String orig = Backend.call(Backend.cookie, "doc/p-twitter", "text", "听诊要点", "voice", "1").getJSONObject("data").getString("id");
        Backend.signIn((AppContext) RuntimeEnvironment.getApplication(), "doctor2", "123456");
        // An empty "info" forwards the post with no added text.
        Backend.call(Backend.cookie, "doc/trans-twitter", "id", orig, "info", "");
        DoctorHomeMyActivity home = Robolectric.buildActivity(DoctorHomeMyActivity.class).setup().get();
        ListView list = (ListView) home.findViewById(R.id.doctor_home_my_article_list);
        Backend.idleUntil(() -> list.getAdapter().getCount() > 0);
        View row = DoctorHomeActivityTest.row(list, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.home_follow_voice_ll).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.home_follow_long_ll).getVisibility());
    }

    /** A next page of the own posts that fails ends the load-more as failed instead of spinning on. */
    @Test
    public void failedNextPageEnds() throws Exception {
        // Eleven new posts are more than the ten rows waited for below, so a pull-up still has a
        // further page to request.
        for (int i = 0; i < 11; i++) {
            ArticleActivityTest.newPost("mine" + i);
        }
        Backend.signIn((AppContext) RuntimeEnvironment.getApplication(), "doctor1", "123456");
        DoctorHomeMyActivity home = Robolectric.buildActivity(DoctorHomeMyActivity.class).setup().get();
        ListView list = (ListView) home.findViewById(R.id.doctor_home_my_article_list);
        Backend.idleUntil(() -> list.getAdapter().getCount() >= 10);
        // failedPullUp is given the scroll view, the pull layout and the users/g-doc-index path
        // that the next page comes from; it returns the footer label, which must show the failure
        // text rather than keep showing a load in progress.
        assertEquals("加载失败", DoctorHomeActivityTest.failedPullUp(home, R.id.doctor_home_my_scroll, R.id.doctor_home_my_ptrl, "users/g-doc-index").getText().toString());
    }
}
