package com.elvalia.yiban.activity;

import android.content.Intent;

import com.elvalia.yiban.Backend;
import com.elvalia.yiban.R;
import com.elvalia.yiban.app.AppContext;
import com.elvalia.yiban.model.LoginOther;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginFirstActivityTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    /** A QQ account bound to no user goes on to LoginOtherActivity; once bound, the same sign-in logs that user in. */
    @Test
    public void qqSignInNeedsABoundAccount() throws Exception {
        LoginFirstActivity activity = Robolectric.buildActivity(LoginFirstActivity.class).setup().get();
        activity.findViewById(R.id.login_first_qq).performClick();
        Backend.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent other = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginOtherActivity.class.getName(), other.getComponent().getClassName());
        LoginOther qq = (LoginOther) other.getSerializableExtra("other");
        assertEquals("qq", qq.getPlatformName());

        String name = "q" + System.nanoTime() % 100000000;
        Backend.call(Backend.signUp(name), "users/s-th", "ttype", "qq", "tusid", qq.getUsid());
        activity.findViewById(R.id.login_first_qq).performClick();
        Backend.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(name, ((AppContext) RuntimeEnvironment.getApplication()).getLoginInfo().getUser_name());
    }
}
