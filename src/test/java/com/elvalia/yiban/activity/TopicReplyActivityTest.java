/*
 * Checks the reply thread of a single comment. setUp has an author publish a topic and leave the
 * first comment. That comment is parsed into the model the screen expects, and a new patient opens
 * the thread. Replies and likes are then checked in the screen's list and on the server, and
 * reporting goes through an input dialog. replies() looks up the root comment's id first and then
 * asks the server for the replies under it.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elvalia.yiban.Backend;
import com.elvalia.yiban.R;
import com.elvalia.yiban.model.Topic;
import com.elvalia.yiban.model.TopicEvalue;
import com.elvalia.yiban.model.TopicEvalueAll;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TopicReplyActivityTest {

    private String author;
    private Topic topic;
    private TopicReplyActivity screen;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        author = Backend.signUp("a" + System.nanoTime() % 100000000);
        // Each test starts with its own author and topic, so comment counts start at zero.
        topic = TopicDetailActivityTest.topic(author, "回复话题", "");
        Backend.call(author, "users/comment-topic", "topic_id", topic.getId(), "text", "第一条", "comment_id", "0");
        // The evalue is built from the server's first comment entry, so it matches the comment the
        // screen shows.
        TopicEvalue evalue = TopicEvalueAll.getAll(Backend.call(author, "users/one-topic-comment", "topic_id", topic.getId())
                .getJSONObject("data").toString()).getList().get(0);
        // Signing in a new patient after the author's calls makes the thread replies come from a
        // different user.
        TopicDetailActivityTest.signInNew();
        screen = Robolectric.buildActivity(TopicReplyActivity.class,
                new Intent().putExtra("topic", topic).putExtra("evalue", evalue)).setup().get();
    }

    private JSONObject replies() throws Exception {
        // The root comment's id has to be looked up, because the replies are fetched by passing it
        // as comment_id.
        String root = Backend.call(author, "users/one-topic-comment", "topic_id", topic.getId())
                .getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("id");
        return Backend.call(author, "users/one-topic-comment", "topic_id", topic.getId(), "comment_id", root).getJSONObject("data");
    }

    @Test
    public void repliesToCommentAndToReply() throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.topic_reply_list);
        TextView input = (TextView) screen.findViewById(R.id.topic_reply_et);
        input.setText("同意");
        screen.findViewById(R.id.topic_reply_evalue).performClick();
        // The list is expected to hold 2 items after the first reply.
        Backend.idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

        View row = list.getAdapter().getView(1, null, list);
        // Tapping reply on a row makes the next post answer that reply instead of the comment.
        row.findViewById(R.id.topic_reply_reply).performClick();
        input.setText("谢谢");
        screen.findViewById(R.id.topic_reply_evalue).performClick();
        Backend.idleUntil(() -> list.getAdapter().getCount() == 3);
        View second = list.getAdapter().getView(2, null, list);
        // A reply to a reply shows whom it answers.
        assertEquals(View.VISIBLE, second.findViewById(R.id.topic_reply_nameto_ll).getVisibility());
        // The server must hold both replies under the root comment.
        assertEquals(2, replies().getJSONObject("page").getInt("rows"));
    }

    @Test
    public void likesAndReportsComment() throws Exception {
        screen.findViewById(R.id.topic_reply_evalue_zan_ll).performClick();
        // The like count reads 1 right after the tap. The server is then checked separately.
        assertEquals("1", ((TextView) screen.findViewById(R.id.topic_reply_evalue_zan)).getText().toString());
        Backend.idleUntil(() -> Backend.call(author, "users/one-topic-comment", "topic_id", topic.getId())
                .getJSONObject("data").getJSONArray("list").getJSONObject(0).getInt("zanc") == 1);

        screen.findViewById(R.id.topic_reply_evalue_report).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // A report needs a reason typed into the dialog before the positive button is pressed.
        dialog.getInputEditText().setText("广告");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Backend.idleUntil(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
