/*
 * Checks that MyTopicActivity lists the signed-in user's topic and opens it. A new user posts one
 * topic through TopicDetailActivityTest.topic under its sign-up cookie, and the app then signs in
 * as that user. The test waits for a one-row list, taps the row and reads the recorded intent.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalia.yiban.Backend;
import com.elvalia.yiban.R;
import com.elvalia.yiban.app.AppContext;
import com.elvalia.yiban.model.Topic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyTopicActivityTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void myTopicsAreListedAndOpen() throws Exception {
        // The last eight digits of System.nanoTime() make a new user for each run, so the list
        // holds only this topic.
        String name = "m" + System.nanoTime() % 100000000;
        String cookie = Backend.signUp(name);
        Topic mine = TopicDetailActivityTest.topic(cookie, "我的话题", "");
        Backend.signIn((AppContext) RuntimeEnvironment.getApplication(), name, "123456");
        MyTopicActivity a = Robolectric.buildActivity(MyTopicActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.my_topic_list);
        // The adapter is null until the first reply, so it is checked before its count is read.
        Backend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("我的话题", ((TextView) row.findViewById(R.id.topic_title1)).getText().toString());
        // The row is bound afresh and passed to performItemClick, which reaches the list's item
        // click listener.
        list.performItemClick(row, 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), next.getComponent().getClassName());
        // The extra is a serialized copy, so the topics are compared by id, not by identity.
        assertEquals(mine.getId(), ((Topic) next.getSerializableExtra("topic")).getId());
    }
}
