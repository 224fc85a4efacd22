/*
 * Drives the home tab of MainActivity against the test backend, using ArticleActivityTest helpers
 * to post articles, sign in a patient and read list rows. One test likes, collects and opens a
 * post from the followed feed, then returns result 2 from the article screen and expects the top
 * row to change. Another subscribes to a tag and checks the subscribed list's new-post count, the
 * item click and the recommended list. A third makes the advert request fail through
 * Backend.failing and checks that the advert row hides its image. The last detaches and reattaches
 * the fragment and checks that the feed loads in the rebuilt view.
 */
package com.elvalia.yiban.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalia.yiban.Backend;
import com.elvalia.yiban.R;
import com.elvalia.yiban.activity.ArticleActivity;
import com.elvalia.yiban.activity.ArticleActivityTest;
import com.elvalia.yiban.activity.FindActivityTest;
import com.elvalia.yiban.activity.FindActivity;
import com.elvalia.yiban.activity.FindListActivity;
import com.elvalia.yiban.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.net.ProxySelector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home tab inside MainActivity: the followed feed and the subscribed tags. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    /**
     * Returns the text of the TextView with the given id inside a row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void feedPostsAreLikedCollectedAndOpened() throws Exception {
        // nanoTime makes the post text unique, so the feed's top row can be matched to this post.
        String text = "feed" + System.nanoTime();
        String id = ArticleActivityTest.newPost(text);
        ArticleActivityTest.patient();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView feed = (ListView) main.findViewById(R.id.home_follow_list);
        // The feed fills asynchronously, so the wait lasts until the top row is the new post.
        Backend.idleUntil(() -> feed.getAdapter().getCount() > 0 && text.equals(text(ArticleActivityTest.row(feed, 0), R.id.home_follow_content)));
        ArticleActivityTest.row(feed, 0).findViewById(R.id.home_follow_zan).performClick();
        // A new post starts with no likes, so "1" means this user's like was recorded; the
        // collection count below works the same way.
        Backend.idleUntil(() -> "1".equals(text(ArticleActivityTest.row(feed, 0), R.id.home_follow_zan_text)));
        ArticleActivityTest.row(feed, 0).findViewById(R.id.home_follow_collection).performClick();
        Backend.idleUntil(() -> "1".equals(text(ArticleActivityTest.row(feed, 0), R.id.home_follow_collection_text)));

        shadowOf(feed).performItemClick(0);
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ArticleActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(id, open.intent.getStringExtra("id"));
        // After result code 2 comes back from the article screen, the top row no longer shows this
        // post's text.
        shadowOf(main).receiveResult(open.intent, 2, null);
        assertNotEquals(text, text(ArticleActivityTest.row(feed, 0), R.id.home_follow_content));

        // home_find starts FindActivity directly, not for a result.
        main.findViewById(R.id.home_find).performClick();
        assertEquals(FindActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void subscribedTagsShowTheirNewPosts() throws Exception {
        String cookie = ArticleActivityTest.patient();
        // Subscribes the user to tag id 2, which the later checks show is the 糖尿病 tag.
        Backend.call(cookie, "users/a-tag", "id", "2");
        // Waits just over a second, so the doctor's post below comes later than the subscription
        // and counts as new.
        Thread.sleep(1100);
        // Logging in as doctor2 sets Backend.cookie, which the next call uses to post under the
        // 糖尿病 tag.
        Backend.call(null, "login/login", "name", "doctor2", "pwd", "123456");
        Backend.call(Backend.cookie, "doc/p-twitter", "text", "sugar news", "tags", "糖尿病");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView mine = (ListView) main.findViewById(R.id.home_subscribe_my);
        Backend.idleUntil(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 1);
        View row = ArticleActivityTest.row(mine, 0);
        assertEquals("糖尿病", text(row, R.id.home_subscribe_title));
        assertEquals("1", text(row, R.id.home_subscribe_new));
        assertEquals(View.VISIBLE, row.findViewById(R.id.home_subscribe_new).getVisibility());

        shadowOf(mine).performItemClick(0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(FindListActivity.class.getName(), open.getComponent().getClassName());
        // The click opens FindListActivity with the tag id passed as a string.
        assertEquals("2", open.getStringExtra("id"));
        ListView others = (ListView) main.findViewById(R.id.home_subscribe_recommend);
        // The recommended list holds four tags.
        assertEquals(4, others.getAdapter().getCount());
    }

    /** Without adverts (their request failed) the feed's advert row binds with no image instead of failing. */
    @Test
    public void advertRowWithoutAdverts() throws Exception {
        // Six posts fill the feed past position 5, where the advert row is checked below.
        for (int i = 0; i < 6; i++) {
            ArticleActivityTest.newPost("feed" + i + " " + System.nanoTime());
        }
        ArticleActivityTest.patient();
        // failing makes requests to tools/g-adver fail and returns the previous ProxySelector,
        // which the finally block restores so later tests can reach the backend.
        ProxySelector normal = Backend.failing("tools/g-adver");
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ListView feed = (ListView) main.findViewById(R.id.home_follow_list);
            Backend.idleUntil(() -> feed.getAdapter().getCount() > 6);
            // settle lets the failed advert request finish before row 5 is bound.
            Backend.settle(300);
            assertEquals(View.GONE, ArticleActivityTest.row(feed, 5).findViewById(R.id.home_follow_advert_img).getVisibility());
        } finally {
            ProxySelector.setDefault(normal);
        }
    }

    /** The home tab's view built again shows the followed feed in its new pager. */
    @Test
    public void feedShowsWhenTheHomeViewIsBuiltAgain() throws Exception {
        ArticleActivityTest.patient();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) home = f;
        }
        // Detaching and then attaching with commitNow rebuilds the fragment's view at once.
        main.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        View root = home.getView();
        // Waits until the rebuilt view contains the feed list before its adapter is read.
        Backend.idleUntil(() -> root.findViewById(R.id.home_follow_list) != null);
        ListView feed = (ListView) root.findViewById(R.id.home_follow_list);
        Backend.idleUntil(() -> feed.getAdapter().getCount() > 0);
    }
}
