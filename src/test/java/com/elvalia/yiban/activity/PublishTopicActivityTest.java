/*
 * Covers PublishTopicActivity for a freshly registered user: free topics with votes, picture
 * uploads before and during publishing, upload failure and retry, a refused publish, and bounty
 * topics opened with type 1. setUp signs up a new name, keeps the cookie Backend.signUp returns
 * for direct queries, and signs the app in as the same user, so myTopic sees only this user's
 * topics. type edits a vote option through its dialog, pick adds a picture through the grid's last
 * tile, and fund tops up the balance before a balance payment.
 */
package com.elvalia.yiban.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elvalia.yiban.Backend;
import com.elvalia.yiban.R;
import com.elvalia.yiban.app.AppContext;
import com.elvalia.yiban.wxapi.WXPayEntryActivity;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PublishTopicActivityTest {

    /**
     * Session of the user signed up in setUp, used for direct reads of that user's account and
     * topics.
     */
    private String cookie;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // A new name per test, built from the clock modulo 10^8, so every test starts with no
        // topics and its own balance.
        String name = "p" + System.nanoTime() % 100000000;
        cookie = Backend.signUp(name);
        Backend.signIn((AppContext) RuntimeEnvironment.getApplication(), name, "123456");
    }

    /**
     * Reads the total field of the user's account data as the spendable balance.
     */
    static double balance(String cookie) throws Exception {
        return Backend.call(cookie, "users/g-account").getJSONObject("data").getDouble("total");
    }

    /** Brings the balance to at least the amount the way money arrives: a drawn coupon's reimbursement, confirmed by doctor1. */
    static void fund(String cookie, double atLeast) throws Exception {
        // Each pass draws a coupon, files a refund for it, then logs in as doctor1 and confirms
        // the refund with Backend.cookie. It repeats until the total reaches atLeast, so one pass
        // or several may be needed.
        while (balance(cookie) < atLeast) {
            String coupon = Backend.call(cookie, "users/g-probability").getJSONArray("data").getJSONObject(0).getString("id");
            String id = Backend.call(cookie, "users/s-refund", "ticket_id", coupon, "doc_name", "张医生", "hos_name", "北京协和医院")
                    .getJSONObject("data").getString("id");
            Backend.call(null, "login/login", "name", "doctor1", "pwd", "123456");
            Backend.call(Backend.cookie, "doc/p-refund", "id", id);
        }
    }

    /**
     * Clicks a row, takes the latest dialog as the one it opened, fills its input and presses the
     * given action.
     */
    private static void type(ListView list, int position, String text, DialogAction button) {
        list.performItemClick(null, position, 0);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(text);
        dialog.getActionButton(button).performClick();
    }

    private JSONObject myTopic() throws Exception {
        return Backend.call(cookie, "users/g-topic", "type", "3").getJSONObject("data");
    }

    @Test
    public void freeTopicWithVoteIsPublished() throws Exception {
        PublishTopicActivity a = Robolectric.buildActivity(PublishTopicActivity.class).setup().get();
        ((TextView) a.findViewById(R.id.publish_topic_title)).setText("选哪个");
        a.findViewById(R.id.publish_topic_vote_add).performClick();
        ListView options = (ListView) a.findViewById(R.id.publish_topic_vote_list);
        type(options, 0, "甲", DialogAction.POSITIVE);
        type(options, 1, "乙", DialogAction.POSITIVE);
        type(options, 2, "丙", DialogAction.POSITIVE);
        // NEUTRAL with empty text on row 1 is the removal case: after it the list reports three
        // rows, and the saved vote has 丙 second.
        type(options, 1, "", DialogAction.NEUTRAL);
        assertEquals(3, options.getAdapter().getCount());
        a.findViewById(R.id.publish_topic_btn).performClick();
        // Publishing is asynchronous, so the test waits for the success toast; the screen then
        // starts MainActivity.
        Backend.idleUntil(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Entry 0 is the topic just published, since the user is new and has published nothing
        // else.
        JSONObject t = myTopic().getJSONArray("list").getJSONObject(0);
        assertEquals("选哪个", t.getString("title"));
        JSONObject vote = Backend.call(cookie, "users/one-topic-vote", "topic_id", t.getString("id")).getJSONObject("data");
        assertEquals("丙", vote.getJSONArray("info").getJSONObject(1).getString("name"));
    }

    /** Picks one picture through the add tile, as the user does; its upload starts. */
    private static void pick(PublishTopicActivity a, String name) throws Exception {
        // Grants read storage on the application before picking, as the picker needs it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File picture = new File(a.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        GridView grid = (GridView) a.findViewById(R.id.publish_topic_grid);
        // The last tile is the add tile, and its position is read from the adapter count on each
        // call.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        // Taken with getNextStartedActivity and answered through receiveResult with that same
        // intent and RESULT_OK.
        Intent pick = shadowOf(a).getNextStartedActivity();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture.getPath());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
    }

    @Test
    public void pictureIsUploadedBeforePublishing() throws Exception {
        PublishTopicActivity a = Robolectric.buildActivity(PublishTopicActivity.class).setup().get();
        // The picture is picked before the title is typed; its upload starts at the pick, not at
        // publish.
        pick(a, "pick.png");
        ((TextView) a.findViewById(R.id.publish_topic_title)).setText("有图");
        a.findViewById(R.id.publish_topic_btn).performClick();
        Backend.idleUntil(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        // A non-empty cover shows the uploaded picture was attached to the topic.
        assertFalse(myTopic().getJSONArray("list").getJSONObject(0).getString("cover").isEmpty());
    }

    /** A picture picked while the first one uploads waits for it: each is uploaded once. */
    @Test
    public void picturePickedDuringAnUploadIsUploadedOnce() throws Exception {
        PublishTopicActivity a = Robolectric.buildActivity(PublishTopicActivity.class).setup().get();
        pick(a, "one.png");
        pick(a, "two.png");
        ((TextView) a.findViewById(R.id.publish_topic_title)).setText("两张图");
        a.findViewById(R.id.publish_topic_btn).performClick();
        Backend.idleUntil(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        Backend.settle(500);
        // Counts log lines under the response tag that mention file_id: exactly two means one
        // upload per picture, with the first not repeated.
        assertEquals(2, ShadowLog.getLogsForTag("response").stream().filter(l -> l.msg.contains("file_id")).count());
    }

    /** With the network gone the upload stops and says so; the next publish tap uploads again. */
    @Test
    public void failedUploadStopsAndPublishRetriesIt() throws Exception {
        PublishTopicActivity a = Robolectric.buildActivity(PublishTopicActivity.class).setup().get();
        // Settling first lets the calls made while the screen starts finish before the network
        // goes down.
        Backend.settle(300);
        Backend.networkDown();
        pick(a, "offline.png");
        ((TextView) a.findViewById(R.id.publish_topic_title)).setText("断网");
        a.findViewById(R.id.publish_topic_btn).performClick();
        Backend.idleUntil(() -> "图片上传失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure toast, the latest dialog must be closed, so the screen is not left
        // waiting.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Starting Backend again brings the network back; the next tap must upload again and
        // publish.
        Backend.start();
        a.findViewById(R.id.publish_topic_btn).performClick();
        Backend.idleUntil(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A deferred publish the server refuses waits for the next tap, even after another picture is uploaded. */
    @Test
    public void refusedPublishWaitsForTheNextTap() throws Exception {
        PublishTopicActivity a = Robolectric.buildActivity(PublishTopicActivity.class).setup().get();
        ((TextView) a.findViewById(R.id.publish_topic_title)).setText("只有一项");
        a.findViewById(R.id.publish_topic_vote_add).performClick();
        ListView options = (ListView) a.findViewById(R.id.publish_topic_vote_list);
        type(options, 0, "甲", DialogAction.POSITIVE);
        pick(a, "first.png");
        a.findViewById(R.id.publish_topic_btn).performClick();
        // String.valueOf turns a null toast into "null", so the wait never throws before any toast
        // has shown; the refusal asks for at least two vote options.
        Backend.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("投票至少两个选项"));
        type(options, 1, "乙", DialogAction.POSITIVE);
        pick(a, "second.png");
        Backend.settle(1000);
        // Even with the options fixed and another picture uploaded, no topic exists: the refused
        // publish waits for a new tap.
        assertEquals(0, myTopic().getJSONArray("list").length());
    }

    /** An amount begun with a decimal point is not a number yet: publishing asks for at least 10. */
    @Test
    public void amountBegunWithPointAsksForTen() throws Exception {
        PublishTopicActivity a = Robolectric.buildActivity(PublishTopicActivity.class, new Intent().putExtra("type", 1)).setup().get();
        // Waits until the balance field has text, so the screen has loaded before the amount is
        // checked.
        Backend.idleUntil(() -> ((TextView) a.findViewById(R.id.publish_topic_pay_yue)).getText().length() > 0);
        TextView money = (TextView) a.findViewById(R.id.publish_topic_pay_money);
        // A lone decimal point is not a valid amount, so publishing must ask for 10 and reset the
        // field to 10.
        money.setText(".");
        ((TextView) a.findViewById(R.id.publish_topic_title)).setText("悬赏");
        a.findViewById(R.id.publish_topic_btn).performClick();
        assertEquals("悬赏金额至少为10元", ShadowToast.getTextOfLatestToast());
        assertEquals("10", money.getText().toString());
    }

    @Test
    public void bountyNeedsTenAndStaysUnpaidByWeixin() throws Exception {
        PublishTopicActivity a = Robolectric.buildActivity(PublishTopicActivity.class, new Intent().putExtra("type", 1)).setup().get();
        Backend.settle(300);
        ((TextView) a.findViewById(R.id.publish_topic_title)).setText("悬赏");
        TextView money = (TextView) a.findViewById(R.id.publish_topic_pay_money);
        // 5 is below the minimum of 10: the toast appears at once and the field is reset to 10
        // before any request.
        money.setText("5");
        a.findViewById(R.id.publish_topic_btn).performClick();
        assertEquals("悬赏金额至少为10元", ShadowToast.getTextOfLatestToast());
        assertEquals("10", money.getText().toString());

        ((RadioGroup) a.findViewById(R.id.publish_topic_pay_type)).check(R.id.publish_topic_pay_weixin);
        // With the other payment option checked, the tap must start WXPayEntryActivity.
        a.findViewById(R.id.publish_topic_btn).performClick();
        Backend.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent wx = shadowOf(a).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), wx.getComponent().getClassName());
        // Finishing the payment screen without paying must show the failure toast, and the user
        // still has no topics.
        Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup().get().finish();
        assertEquals("支付失败，请重试", ShadowToast.getTextOfLatestToast());
        assertEquals(0, myTopic().getJSONArray("list").length());
    }

    @Test
    public void bountyIsPaidFromBalance() throws Exception {
        // Tops up to at least 10 first, so paying from the balance can succeed.
        fund(cookie, 10);
        double before = balance(cookie);
        PublishTopicActivity a = Robolectric.buildActivity(PublishTopicActivity.class, new Intent().putExtra("type", 1)).setup().get();
        Backend.idleUntil(() -> ((TextView) a.findViewById(R.id.publish_topic_pay_yue)).getText().length() > 0);
        ((TextView) a.findViewById(R.id.publish_topic_title)).setText("悬赏问答");
        ((TextView) a.findViewById(R.id.publish_topic_pay_money)).setText("10");
        a.findViewById(R.id.publish_topic_btn).performClick();
        Backend.idleUntil(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        // Compares doubles within 0.001: the bounty of 10 must come off the balance exactly once.
        assertEquals(before - 10, balance(cookie), 0.001);
        // is_pay 1 marks the published topic as paid.
        assertEquals(1, myTopic().getJSONArray("list").getJSONObject(0).getInt("is_pay"));
    }
}
