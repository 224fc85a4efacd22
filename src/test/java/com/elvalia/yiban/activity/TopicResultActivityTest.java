/*
 * Runs a bounty topic end to end against the test backend: an author funds a balance and buys a
 * paid topic, a second user answers it, and the author marks that answer good, which moves the
 * 10-unit bounty to the writer. The test then opens TopicDetailActivity with that topic and waits
 * for its bounty text to say the bounty is over. It clicks that text and builds
 * TopicResultActivity from the intent the click started, checking that the answer grid names the
 * writer and the money line shows the bounty.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.elvalia.yiban.Backend;
import com.elvalia.yiban.R;
import com.elvalia.yiban.model.Topic;
import com.elvalia.yiban.model.TopicAll;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopicResultActivityTest {

    @Before
    public void setUp() {
        // The backend is started before each test so every call below has something to reach.
        Backend.start();
    }

    /** A bounty whose author picked a good reply: the detail screen links to the result, which names the reply's writer. */
    @Test
    public void pickedAnswerIsShownAsResult() throws Exception {
        // The nanoTime remainder keeps the name short while making a clash with an earlier run's
        // user unlikely.
        String author = Backend.signUp("a" + System.nanoTime() % 100000000);
        PublishTopicActivityTest.fund(author, 10);
        Backend.call(author, "topic/buy", "title", "悬赏题", "is_pay", "10", "pay_time", "三天", "pay_type", "balance");
        // get(0) takes the first of this fresh author's type-3 topics, here the one just bought.
        Topic topic = TopicAll.getAll(Backend.call(author, "users/g-topic", "type", "3").getJSONObject("data").toString()).getList().get(0);
        String writer = "w" + System.nanoTime() % 100000000;
        String cookie = Backend.signUp(writer);
        String cid = Backend.call(cookie, "users/comment-topic", "topic_id", topic.getId(), "text", "答案", "comment_id", "0")
                .getJSONObject("data").getString("id");
        Backend.call(author, "users/topic-comment-good", "topic_id", topic.getId(), "comment_id", cid);
        // The writer is a new user who only receives the award, so a balance of 10 shows the whole
        // bounty moved.
        assertEquals(10, PublishTopicActivityTest.balance(cookie), 0.001);

        TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class, new Intent().putExtra("topic", topic)).setup().get();
        TextView gift = (TextView) detail.findViewById(R.id.topic_detail_gift_text);
        // The detail screen fills this text after an asynchronous load, so the click waits until
        // the ended-bounty text is there.
        Backend.idleUntil(() -> gift.getText().toString().equals("悬赏已结束，点击查看详情>"));
        gift.performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(TopicResultActivity.class.getName(), next.getComponent().getClassName());

        TopicResultActivity result = Robolectric.buildActivity(TopicResultActivity.class, next).setup().get();
        GridView grid = (GridView) result.findViewById(R.id.topic_result_answer);
        Backend.idleUntil(() -> grid.getAdapter().getCount() == 1);
        assertEquals(writer, ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.topic_result_name)).getText().toString());
        assertEquals("赏金10元", ((TextView) result.findViewById(R.id.topic_result_money)).getText().toString());
    }
}
