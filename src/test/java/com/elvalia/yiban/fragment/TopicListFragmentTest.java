/*
 * Runs the topic list fragments inside a real MainActivity against Backend, checking what a list
 * row or home card shows, that a like tap reaches the server, and what a tap selects or opens.
 * setUp starts Backend, signs up a new author and builds the host for each test. show adds a
 * fragment to the host and returns its view. zan reads a like count back from the server, so a
 * test can wait with Backend.idleUntil until a like has landed.
 */
package com.elvalia.yiban.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalia.yiban.Backend;
import com.elvalia.yiban.R;
import com.elvalia.yiban.activity.LoginFirstActivity;
import com.elvalia.yiban.activity.TopicDetailActivity;
import com.elvalia.yiban.activity.TopicDetailActivityTest;
import com.elvalia.yiban.activity.MainActivity;
import com.elvalia.yiban.event.TopicSelectEvent;
import com.elvalia.yiban.model.Topic;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The topic tab's fragments, hosted in the main screen, as the app hosts its fragments. */
@RunWith(RobolectricTestRunner.class)
public class TopicListFragmentTest {

    /**
     * Owner of every topic the tests create; zan also asks Backend as this user.
     */
    private String author;
    private MainActivity host;
    /**
     * Set by onSelect when the home card posts its selection event; stays null until then.
     */
    private TopicSelectEvent selected;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // The name is "a" plus nanoTime modulo 10^8, so each run signs up a name not used before;
        // for example, nanoTime 123456789012 gives a56789012.
        author = Backend.signUp("a" + System.nanoTime() % 100000000);
        host = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private View show(Fragment f) {
        // commitNow runs the transaction before returning, so f.getView() on the next line is
        // already built; with commit() the view could still be null here.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return f.getView();
    }

    private int zan() throws Exception {
        // Reads data.list[0].zan from the users/g-topic reply for type 3, which is the first topic
        // in the returned list.
        return Backend.call(author, "users/g-topic", "type", "3").getJSONObject("data").getJSONArray("list").getJSONObject(0).getInt("zan");
    }

    @Test
    public void latestListLikesAndOpensTopic() throws Exception {
        Topic topic = TopicDetailActivityTest.topic(author, "列表话题", "");
        TopicDetailActivityTest.signInNew();
        ListView list = (ListView) show(TopicListFragment.newInstance(1)).findViewById(R.id.topic_list);
        // The list fills after the server replies, so wait until the adapter exists and has a row
        // before reading row 0.
        Backend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Builds row 0 with no convertView; the clicks below go to this view's own listeners.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("列表话题", ((TextView) row.findViewById(R.id.topic_title1)).getText().toString());
        row.findViewById(R.id.topic_zan_ll).performClick();
        // The row shows the new count at once; the next line then waits for the server's count to
        // match.
        assertEquals("1", ((TextView) row.findViewById(R.id.topic_zan)).getText().toString());
        Backend.idleUntil(() -> zan() == 1);
        // Position 0 and id 0 stand for the first row, whose topic is the one created above.
        list.performItemClick(row, 0, 0);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), next.getComponent().getClassName());
        // Compares the topic carried under the "topic" extra by id.
        assertEquals(topic.getId(), ((Topic) next.getSerializableExtra("topic")).getId());
    }

    @Test
    public void pagerSwitchesBetweenHotAndLatest() throws Exception {
        View root = show(new TopicFragment());
        ViewPager pager = (ViewPager) root.findViewById(R.id.topic_pager);
        // Page 1 is the 最新 page; selecting it must move the indicator there.
        assertEquals("最新", pager.getAdapter().getPageTitle(1).toString());
        pager.setCurrentItem(1);
        // Only the indicator under the current page stays visible.
        assertEquals(View.GONE, root.findViewById(R.id.topic_indicator_1).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.topic_indicator_2).getVisibility());
    }

    @Subscribe
    public void onSelect(TopicSelectEvent event) {
        // @Subscribe with no thread mode runs on the posting thread, so this field is already set
        // when performClick returns.
        selected = event;
    }

    @Test
    public void homeCardSelectsAndLikesAfterLogin() throws Exception {
        Topic topic = TopicDetailActivityTest.topic(author, "首页话题", "");
        View card = show(HomeTopicFragment.newInstance(topic, 2));
        assertEquals("首页话题", ((TextView) card.findViewById(R.id.home_topic_title)).getText().toString());
        // Registered only around the click, so this test object gets just that one event and stays
        // off the bus for later tests.
        EventBus.getDefault().register(this);
        card.findViewById(R.id.home_topic_rl).performClick();
        EventBus.getDefault().unregister(this);
        assertNotNull(selected);

        card.findViewById(R.id.home_topic_zan_ll).performClick();
        // Before signInNew, a like tap opens LoginFirstActivity instead of liking.
        assertEquals(LoginFirstActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        TopicDetailActivityTest.signInNew();
        // After signing in, the same tap likes, and the server count must reach 1.
        card.findViewById(R.id.home_topic_zan_ll).performClick();
        Backend.idleUntil(() -> zan() == 1);
    }

    /** TopicFragment: its pages are its own (child manager), so they show again when its view is built again. */
    @Test
    public void listsShowWhenTheViewIsBuiltAgain() throws Exception {
        TopicFragment topics = new TopicFragment();
        View first = show(topics);
        Backend.idleUntil(() -> first.findViewById(R.id.topic_list) != null);
        // Detaching destroys the fragment's view and attaching builds it again; the wait below
        // checks that the list reappears in the new root.
        host.getSupportFragmentManager().beginTransaction().detach(topics).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(topics).commitNow();
        View root = topics.getView();
        Backend.idleUntil(() -> root.findViewById(R.id.topic_list) != null);
    }
}
