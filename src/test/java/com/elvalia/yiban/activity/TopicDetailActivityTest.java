/*
 * Checks the topic detail screen against the test backend: posting and liking a comment, the login
 * and empty-text guards, voting, the bounty countdown, and the links to the reply thread, the
 * explanation and sharing. A fresh author publishes each topic. The static helpers publish a topic
 * and sign in a new patient, and TopicReplyActivityTest reuses them. The server is read with the
 * author's cookie to confirm what the screen sent.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalia.yiban.Backend;
import com.elvalia.yiban.R;
import com.elvalia.yiban.model.Topic;
import com.elvalia.yiban.model.TopicAll;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopicDetailActivityTest {

    private String author;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        author = Backend.signUp("a" + System.nanoTime() % 100000000);
    }

    /** Publishes a topic as the author (vote options joined by "||", "" for none); returns it as the topic lists hand it on. */
    public static Topic topic(String cookie, String title, String vote) throws Exception {
        // The author's session publishes the topic with no pay and a three-day vote.
        Backend.call(cookie, "users/add-topic", "title", title, "content", "内容", "vote", vote, "vote_mode", "0", "vote_time", "三天", "is_pay", "0");
        JSONObject data = Backend.call(cookie, "users/g-topic", "type", "3").getJSONObject("data");
        // The topic just published is taken as the first entry of the type 3 list, so this relies
        // on that list putting it first.
        return TopicAll.getAll(data.toString()).getList().get(0);
    }

    public static void signInNew() throws Exception {
        // The signed-in user becomes a new patient, so the screen acts as a reader rather than as
        // the author.
        ArticleActivityTest.patient();
    }

    private TopicDetailActivity open(Topic topic) {
        return Robolectric.buildActivity(TopicDetailActivity.class, new Intent().putExtra("topic", topic)).setup().get();
    }

    private static int rows(String cookie, String topicId) throws Exception {
        // The server's page.rows is read as the number of comments on the topic.
        return Backend.call(cookie, "users/one-topic-comment", "topic_id", topicId).getJSONObject("data").getJSONObject("page").getInt("rows");
    }

    @Test
    public void commentIsPostedAndLiked() throws Exception {
        Topic topic = topic(author, "话题一", "");
        signInNew();
        TopicDetailActivity a = open(topic);
        ((TextView) a.findViewById(R.id.topic_detail_et)).setText("我的回答");
        a.findViewById(R.id.topic_detail_evalue).performClick();
        ListView list = (ListView) a.findViewById(R.id.topic_detail_list);
        // The list is expected to hold 2 items once the comment is in, with the new comment at
        // position 1.
        Backend.idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("我的回答", ((TextView) row.findViewById(R.id.topic_evalue_content)).getText().toString());

        row.findViewById(R.id.topic_evalue_zan_ll).performClick();
        // The like is checked on the server through the author's session, because the list row
        // alone would not show that the server counted it.
        Backend.idleUntil(() -> Backend.call(author, "users/one-topic-comment", "topic_id", topic.getId())
                .getJSONObject("data").getJSONArray("list").getJSONObject(0).getInt("zanc") == 1);
    }

    @Test
    public void commentNeedsLoginAndText() throws Exception {
        Topic topic = topic(author, "话题二", "");
        TopicDetailActivity a = open(topic);
        a.findViewById(R.id.topic_detail_evalue).performClick();
        // No one is signed in yet, so the comment button leads to the login screen.
        assertEquals(LoginFirstActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        signInNew();
        ((TextView) a.findViewById(R.id.topic_detail_et)).setText("  ");
        a.findViewById(R.id.topic_detail_evalue).performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        // The backend is given time, so that any comment sent by mistake would be counted below.
        Backend.settle(300);
        assertEquals(0, rows(author, topic.getId()));
    }

    @Test
    public void voteIsCountedAndResultsShown() throws Exception {
        Topic topic = topic(author, "话题三", "红||蓝");
        signInNew();
        TopicDetailActivity a = open(topic);
        ListView votes = (ListView) a.findViewById(R.id.topic_detail_vote_list);
        // The vote options load asynchronously. "红||蓝" gives exactly 2 options.
        Backend.idleUntil(() -> votes.getAdapter() != null && votes.getAdapter().getCount() == 2);
        a.findViewById(R.id.topic_detail_vote).performClick();
        // Voting with nothing chosen is refused with a toast.
        assertEquals("请至少选择一个选项", ShadowToast.getTextOfLatestToast());

        // Position 1 is the second option, 蓝.
        votes.getAdapter().getView(1, null, votes).findViewById(R.id.topic_detail_vote_ll).performClick();
        a.findViewById(R.id.topic_detail_vote).performClick();
        // After the vote is counted the button turns invisible, which marks that the vote was
        // accepted.
        Backend.idleUntil(() -> a.findViewById(R.id.topic_detail_vote).getVisibility() == View.INVISIBLE);
        assertEquals("1人", ((TextView) votes.getAdapter().getView(1, null, votes).findViewById(R.id.topic_detail_choose_num)).getText().toString());
        // info's second entry on the server must show one vote.
        JSONObject blue = Backend.call(author, "users/one-topic-vote", "topic_id", topic.getId()).getJSONObject("data").getJSONArray("info").getJSONObject(1);
        assertEquals(1, blue.getInt("num"));
    }

    /** The list's topic ends its bounty in two hours, the detail reply in three days: the first countdown stops there. */
    @Test
    public void detailReplyStopsTheEarlierCountdown() throws Exception {
        // The author is funded first, so the 10-unit bounty can be paid from the balance.
        PublishTopicActivityTest.fund(author, 10);
        Backend.call(author, "topic/buy", "title", "悬赏五", "content", "内容", "is_pay", "10", "pay_time", "三天", "pay_type", "balance");
        Topic topic = TopicAll.getAll(Backend.call(author, "users/g-topic", "type", "3").getJSONObject("data").toString()).getList().get(0);
        // The local copy's pay_time is set to two hours from now, in seconds. For example, at
        // 1,000,000 seconds it becomes 1,007,200.
        topic.setPay_time("" + (System.currentTimeMillis() / 1000 + 2 * 3600));
        TopicDetailActivity a = open(topic);
        TextView time = (TextView) a.findViewById(R.id.topic_detail_gift_time);
        // The detail reply carries the three-day end, so the countdown is expected to read 2天23小时.
        Backend.idleUntil(() -> time.getText().toString().equals("2天23小时"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // Two minutes of clock time would move a countdown still running on the two-hour value.
        // The text staying the same shows that the countdown stopped.
        assertEquals("2天23小时", time.getText().toString());
    }

    @Test
    public void replyThreadExplainAndShare() throws Exception {
        Topic topic = topic(author, "话题四", "");
        // comment_id "0" adds a top-level comment, so the list shows one row for it.
        Backend.call(author, "users/comment-topic", "topic_id", topic.getId(), "text", "楼主自答", "comment_id", "0");
        TopicDetailActivity a = open(topic);
        ListView list = (ListView) a.findViewById(R.id.topic_detail_list);
        Backend.idleUntil(() -> list.getAdapter().getCount() == 2);
        // A tap on the comment opens its reply thread.
        list.performItemClick(null, 1, 0);
        Intent reply = shadowOf(a).getNextStartedActivity();
        assertEquals(TopicReplyActivity.class.getName(), reply.getComponent().getClassName());
        a.findViewById(R.id.topic_detail_gift_explain).performClick();
        assertEquals(TopicExplainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.topic_detail_share).performClick();
        // The first share item is chosen, and the share must report 分享成功.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Backend.idleUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
