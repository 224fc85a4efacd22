/*
 * Signs up and signs in a fresh user before each test, then checks that FeedbackActivity refuses
 * empty feedback with a toast and stays open. Written feedback is sent asynchronously, and the
 * activity finishes with a success toast.
 */
package com.elvalia.yiban.activity;

import android.widget.EditText;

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
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // The suffix makes a new account for each run, for example "f67890123" for a nanoTime of
        // 1234567890123.
        String name = "f" + System.nanoTime() % 100000000;
        Backend.signUp(name);
        Backend.signIn((AppContext) RuntimeEnvironment.getApplication(), name, "123456");
    }

    /** Empty feedback is refused; written feedback is sent and the screen closes. */
    @Test
    public void writtenFeedbackIsSent() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Pressed with the content still empty, so only the refusal toast may follow.
        activity.findViewById(R.id.feedback_btn).performClick();
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        ((EditText) activity.findViewById(R.id.feedback_content)).setText("预约页面打开有点慢");
        activity.findViewById(R.id.feedback_btn).performClick();
        // Sending is asynchronous; the activity finishes itself only once the reply is in, and the
        // success toast is checked after that.
        Backend.idleUntil(activity::isFinishing);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
    }
}
