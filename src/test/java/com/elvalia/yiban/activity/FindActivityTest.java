/*
 * Drives the discover screens against the backend: the recommend page in FindActivity with its
 * pager of hot tags, FindMoreActivity's letter-indexed list of all tags, and FindListActivity's
 * posts for one tag with its subscribe button. Fragments and pages are looked up by the private
 * helpers, which return null until they exist, so Backend.idleUntil can poll them. Each
 * subscription the UI claims is checked again on the backend through subscribed. Tests that make a
 * path fail through Backend.failing always put back the ProxySelector it returned, in a finally
 * block, so later calls are not affected.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.elvalia.yiban.Backend;
import com.elvalia.yiban.R;
import com.elvalia.yiban.fragment.FindPagerFragment;
import com.elvalia.yiban.fragment.FindRecommendFragment;
import com.elvalia.yiban.model.Subscribe;
import com.elvalia.yiban.view.refresh.PullToRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ProxySelector;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Discovering posts and tags: the recommend page, its hot tags, all tags, one tag's posts, subscribing. */
@RunWith(RobolectricTestRunner.class)
public class FindActivityTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    /**
     * Scans the activity's fragments for the recommend page; null means it has not been added yet.
     */
    private static FindRecommendFragment recommend(FindActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof FindRecommendFragment) {
                return (FindRecommendFragment) f;
            }
        }
        return null;
    }

    /**
     * Returns the hot-tag page whose "position" argument matches; pages without a view yet, or
     * without one any longer, are skipped, so a non-null result always has a view to search.
     */
    private static FindPagerFragment hotPage(FindActivity a, int position) {
        List<Fragment> pages = recommend(a).getChildFragmentManager().getFragments();
        if (pages == null) return null; // no page is added before the hot tags arrive
        for (Fragment f : pages) {
            if (f instanceof FindPagerFragment && f.getView() != null && f.getArguments().getInt("position") == position) {
                return (FindPagerFragment) f;
            }
        }
        return null;
    }

    /**
     * Asks the backend for the user's tags and compares each name in "my_tags", so the check does
     * not depend on what the UI shows.
     */
    private static boolean subscribed(String cookie, String tag) throws Exception {
        JSONArray mine = Backend.call(cookie, "users/g-tags").getJSONObject("data").getJSONArray("my_tags");
        for (int i = 0; i < mine.length(); i++) {
            if (mine.getJSONObject(i).getString("name").equals(tag)) return true;
        }
        return false;
    }

    /** The RecyclerView's row at the adapter position, after a layout pass. */
    static View recyclerRow(RecyclerView rv, int position) {
        // Rows exist only after a measure and layout pass: the width is fixed at 480 and the
        // height may grow up to 4000, so a position that does not fit in that height gets no view
        // holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 480, rv.getMeasuredHeight());
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void hotTagIsSubscribedFromTheRecommendPage() throws Exception {
        String cookie = ArticleActivityTest.patient();
        FindActivity a = Robolectric.buildActivity(FindActivity.class).setup().get();
        Backend.idleUntil(() -> hotPage(a, 0) != null);
        View page = hotPage(a, 0).getView();
        String tag = ((TextView) page.findViewById(R.id.find_hot_name)).getText().toString();
        TextView btn = (TextView) page.findViewById(R.id.find_hot_subscribe_btn);
        // A freshly signed-in patient is expected to see the unsubscribed label first.
        assertEquals("+订阅", btn.getText().toString());
        btn.performClick();
        Backend.idleUntil(() -> "已订阅".equals(btn.getText().toString()));
        assertTrue(subscribed(cookie, tag));
    }

    @Test
    public void recommendedPostsAndAllTagsOpen() throws Exception {
        String cookie = ArticleActivityTest.patient();
        FindActivity a = Robolectric.buildActivity(FindActivity.class).setup().get();
        ListView posts = (ListView) a.findViewById(R.id.find_recommend_list);
        Backend.idleUntil(() -> posts.getAdapter().getCount() > 0);
        shadowOf(posts).performItemClick(0);
        // The expected id is read from the backend's first page of ten recommended posts, so the
        // tapped row 0 must match its first entry.
        JSONObject first = Backend.call(cookie, "users/g-recommend-twi", "page_size", "10", "page_no", "1")
                .getJSONObject("data").getJSONArray("list").getJSONObject(0);
        assertEquals(first.getString("id"), shadowOf(a).getNextStartedActivity().getStringExtra("id"));

        a.findViewById(R.id.find_recommend_more).performClick();
        // Builds FindMoreActivity from the intent the more button started, so it gets the same
        // extras.
        FindMoreActivity more = Robolectric.buildActivity(FindMoreActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ListView tags = (ListView) more.findViewById(R.id.find_more_list);
        Backend.idleUntil(() -> tags.getAdapter().getCount() == 5);
        // The adapter also acts as a SectionIndexer keyed by initial letter; the positions for 'P'
        // and 'X' must land on these two tags.
        SectionIndexer letters = (SectionIndexer) tags.getAdapter();
        assertEquals("皮肤病", ((Subscribe) tags.getAdapter().getItem(letters.getPositionForSection('P'))).getName());
        assertEquals("心脏病", ((Subscribe) tags.getAdapter().getItem(letters.getPositionForSection('X'))).getName());
        shadowOf(tags).performItemClick(0);
        // Tapping tag row 0 opens its post list with the tag's name as the "title" extra.
        assertEquals("儿科", shadowOf(more).getNextStartedActivity().getStringExtra("title"));
    }

    @Test
    public void tagListShowsItsPostsAndTogglesTheSubscription() throws Exception {
        Backend.call(null, "login/login", "name", "doctor2", "pwd", "123456");
        // A unique text under the tag gives it a fresh post, which the list below is expected to
        // show at row 1.
        String id = Backend.call(Backend.cookie, "doc/p-twitter", "text", "skin" + System.nanoTime(), "tags", "皮肤病")
                .getJSONObject("data").getString("id");
        String cookie = ArticleActivityTest.patient();
        Intent open = new Intent().putExtra("id", "4").putExtra("title", "皮肤病");
        FindListActivity a = Robolectric.buildActivity(FindListActivity.class, open).setup().get();
        Button btn = (Button) a.findViewById(R.id.find_list_subscribe);
        Backend.idleUntil(() -> "+订阅".equals(btn.getText().toString()));
        // The recycler and its adapter appear only after the data loads; more than two items makes
        // sure row 1 exists.
        Backend.idleUntil(() -> a.findViewById(R.id.find_new_recycler) != null
                && ((RecyclerView) a.findViewById(R.id.find_new_recycler)).getAdapter() != null
                && ((RecyclerView) a.findViewById(R.id.find_new_recycler)).getAdapter().getItemCount() > 2);
        RecyclerView latest = (RecyclerView) a.findViewById(R.id.find_new_recycler);
        recyclerRow(latest, 1).performClick();
        assertEquals(id, shadowOf(a).getNextStartedActivity().getStringExtra("id"));

        btn.performClick();
        Backend.idleUntil(() -> "取消订阅".equals(btn.getText().toString()));
        // The result code follows the subscription: 1 after subscribing, and 0 again after
        // cancelling.
        assertEquals(1, shadowOf(a).getResultCode());
        assertTrue(subscribed(cookie, "皮肤病"));
        btn.performClick();
        Backend.idleUntil(() -> "+订阅".equals(btn.getText().toString()));
        assertEquals(0, shadowOf(a).getResultCode());
        assertFalse(subscribed(cookie, "皮肤病"));
    }

    /** The recommend page's view built again shows each hot tag once, in its new pager. */
    @Test
    public void hotTagsShowOnceWhenTheViewIsBuiltAgain() throws Exception {
        ArticleActivityTest.patient();
        FindActivity a = Robolectric.buildActivity(FindActivity.class).setup().get();
        Backend.idleUntil(() -> hotPage(a, 0) != null);
        FindRecommendFragment recommend = recommend(a);
        // Detaching and then attaching tears down and rebuilds the fragment's view while the
        // fragment stays; commitNow applies each step at once, so the rebuilt view can be read
        // right away.
        a.getSupportFragmentManager().beginTransaction().detach(recommend).commitNow();
        a.getSupportFragmentManager().beginTransaction().attach(recommend).commitNow();
        ViewPager pager = (ViewPager) recommend.getView().findViewById(R.id.find_recommend_pager);
        Backend.idleUntil(() -> pager.getAdapter() != null && hotPage(a, 0) != null);
        // The pager must hold exactly as many pages as the backend has hot tags, so a rebuild that
        // adds the tags a second time would fail here.
        assertEquals(Backend.call(null, "users/g-hot-tags").getJSONArray("data").length(), pager.getAdapter().getCount());
        // The page's view must sit in the rebuilt pager, not in the one that was torn down.
        assertEquals(pager, hotPage(a, 0).getView().getParent());
        TextView btn = (TextView) hotPage(a, 0).getView().findViewById(R.id.find_hot_subscribe_btn);
        btn.performClick();
        Backend.idleUntil(() -> "已订阅".equals(btn.getText().toString()));
    }

    /** A subscribe tap while the tag's detail could not be had sends nothing, and the screen stays. */
    @Test
    public void subscribeWithoutTheDetailSendsNothing() throws Exception {
        String cookie = ArticleActivityTest.patient();
        // Makes only the tag detail path fail and keeps the previous ProxySelector so it can be
        // restored.
        ProxySelector normal = Backend.failing("users/g-tag-twitter");
        try {
            Intent open = new Intent().putExtra("id", "4").putExtra("title", "皮肤病");
            FindListActivity a = Robolectric.buildActivity(FindListActivity.class, open).setup().get();
            Backend.idleUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
            a.findViewById(R.id.find_list_subscribe).performClick();
            // Gives any request the tap might have started time to reach the backend before the
            // subscriptions are checked.
            Backend.settle(500);
        } finally {
            ProxySelector.setDefault(normal);
        }
        // Checked after the ProxySelector is restored, so the backend can be reached.
        assertFalse(subscribed(cookie, "皮肤病"));
    }

    /** A pull to refresh of a tag's posts that fails ends as failed instead of spinning on. */
    @Test
    public void failedRefreshOfTagPostsEnds() throws Exception {
        ArticleActivityTest.patient();
        Intent open = new Intent().putExtra("id", "4").putExtra("title", "皮肤病");
        FindListActivity a = Robolectric.buildActivity(FindListActivity.class, open).setup().get();
        Backend.idleUntil(() -> a.findViewById(R.id.find_new_ptrl) != null);
        // Lets the first load finish before the path is made to fail, so only the refresh meets
        // the failure.
        Backend.settle(300);
        ProxySelector normal = Backend.failing("users/g-tag-twitter");
        try {
            // Drags the pull layout down by 200 and gets back its header label, which must end on
            // the failure text.
            TextView header = CheckOrderTest.pull((PullToRefreshLayout) a.findViewById(R.id.find_new_ptrl), 200);
            Backend.idleUntil(() -> header.getText().toString().equals("刷新失败"));
        } finally {
            ProxySelector.setDefault(normal);
        }
    }
}
