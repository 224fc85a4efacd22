/*
 * Checks MyMessageActivity for a patient and for a doctor: the count badges, which rows appear,
 * and the lists each row opens. Each test seeds data with Backend.call under cookies from
 * Backend.signUp, signs the app in as the account under test, and waits for the screen's replies.
 * Robolectric records activity starts without running them. open() therefore takes the recorded
 * intent, builds the target screen from it and waits for its list.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalia.yiban.Backend;
import com.elvalia.yiban.R;
import com.elvalia.yiban.app.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** My messages and the four lists it opens. */
@RunWith(RobolectricTestRunner.class)
public class MyMessageActivityTest {
    private AppContext app;

    @Before
    public void setUp() {
        Backend.start();
        app = (AppContext) RuntimeEnvironment.getApplication();
    }

    /**
     * Appends the last eight digits of System.nanoTime(); prefix "a" and 12345678 give
     * "a12345678", so each run makes new accounts.
     */
    private static String unique(String prefix) {
        return prefix + System.nanoTime() % 100000000;
    }

    /** Opens a row of my messages and returns the list of the screen it starts, once its first page is shown. */
    private <T extends android.app.Activity> ListView open(MyMessageActivity messages, int row, Class<T> screen, int listId) throws Exception {
        messages.findViewById(row).performClick();
        // getNextStartedActivity consumes recorded starts in order, so two open() calls on one
        // screen each get their own intent.
        Intent intent = shadowOf(messages).getNextStartedActivity();
        // Fails at once if the row opened a different screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ListView list = (ListView) Robolectric.buildActivity(screen, intent).setup().get().findViewById(listId);
        // Waits until the first page has at least one row, which text() then reads.
        Backend.idleUntil(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    private static String text(ListView list, int id) {
        // Binds row 0 afresh with a null convertView, so the read does not depend on the list
        // having been laid out.
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
    }

    /** A patient sees the count of replies to his comments, and the reply in the comment list. */
    @Test
    public void patientSeesRepliesToHisComments() throws Exception {
        String me = unique("a");
        String other = unique("b");
        // me comments on topic 101, and the reply's data carries the new comment's id.
        String mine = Backend.call(Backend.signUp(me), "users/a-comment", "tid", "101", "info", "多久测一次血压？")
                .getJSONObject("data").getString("id");
        // A second user answers that comment; this is the one reply me should see counted.
        Backend.call(Backend.signUp(other), "users/r-comment", "id", mine, "info", "早晚各一次");
        // Signing in only after seeding makes the screen load me's messages.
        Backend.signIn(app, me, "123456");

        MyMessageActivity messages = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        TextView count = (TextView) messages.findViewById(R.id.my_message_evalue_num);
        Backend.idleUntil(() -> "1".equals(count.getText().toString()) && count.getVisibility() == View.VISIBLE);
        // For a patient account the doctor section stays hidden, and the notice badge is hidden
        // while there are no notices.
        assertEquals(View.GONE, messages.findViewById(R.id.my_message_doctor).getVisibility());
        assertEquals(View.GONE, messages.findViewById(R.id.my_message_notice_num).getVisibility());

        ListView list = open(messages, R.id.my_message_evalue, MessageEvalueActivity.class, R.id.message_evalue_list);
        assertEquals(other + " 回复了你", text(list, R.id.message_evalue_name));
        assertEquals("早晚各一次", text(list, R.id.message_evalue_content));
        assertEquals("多久测一次血压？", text(list, R.id.message_evalue_from_content));
    }

    /** A doctor sees new likes and fans counted, and who they are in their lists. */
    @Test
    public void doctorSeesLikesAndFans() throws Exception {
        String fan = unique("z");
        String cookie = Backend.signUp(fan);
        // The new user likes topic 102 and follows doctor 2, giving doctor2 one like and one fan
        // to list.
        Backend.call(cookie, "users/a-zan", "t_id", "102");
        Backend.call(cookie, "users/s-m-attention", "doc_id", "2");
        // doctor2 is shared with other tests. The finally block runs even when an assertion fails,
        // sending a-zan for topic 102 again and d-attention for doctor 2.
        try {
            Backend.signIn(app, "doctor2", "123456");
            MyMessageActivity messages = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
            // The badges are set after the reply, so this waits for the fans badge before checking
            // the others.
            Backend.idleUntil(() -> messages.findViewById(R.id.my_message_fans_num).getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, messages.findViewById(R.id.my_message_doctor).getVisibility());
            assertEquals(View.VISIBLE, messages.findViewById(R.id.my_message_zan_num).getVisibility());

            // Both lists are opened from the same messages screen, in the order their intents were
            // recorded.
            ListView likes = open(messages, R.id.my_message_zan, MessageZanActivity.class, R.id.message_zan_list);
            assertEquals(fan, text(likes, R.id.message_zan_name));
            ListView fans = open(messages, R.id.my_message_fans, MessageFansActivity.class, R.id.message_fans_list);
            assertEquals(fan, text(fans, R.id.message_fans_name));
        } finally {
            Backend.call(cookie, "users/a-zan", "t_id", "102");
            Backend.call(cookie, "users/d-attention", "doc_id", "2");
        }
    }

    /** With no notices yet, the notice list says there is nothing. */
    @Test
    public void emptyNoticeListSaysSo() throws Exception {
        String me = unique("n");
        Backend.signUp(me);
        Backend.signIn(app, me, "123456");
        MyMessageActivity messages = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        messages.findViewById(R.id.my_message_notice).performClick();
        // Builds the notice screen from the intent that the row click recorded.
        Robolectric.buildActivity(MessageYibanActivity.class, shadowOf(messages).getNextStartedActivity()).setup();
        // An empty list shows no rows, so the toast is the only sign to wait for.
        Backend.idleUntil(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
    }
}
