/*
 * Follows a QQ sign-in across two activities and two rounds. In the first round no user is linked,
 * so LoginFirstActivity passes a LoginOther to LoginOtherActivity, and logging in there with a
 * freshly registered name links the QQ account. A second click on the same LoginFirstActivity then
 * goes straight to MainActivity as that user. Each step waits on peekNextStartedActivity, which
 * looks without consuming, then takes the intent with getNextStartedActivity, so later waits see
 * only newer starts.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.widget.EditText;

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

    /** A QQ account bound to no user goes on to LoginOtherActivity; logging in there links it, so the same sign-in then logs that user in. */
    @Test
    public void qqSignInLinksTheAccountLoggedInNext() throws Exception {
        LoginFirstActivity activity = Robolectric.buildActivity(LoginFirstActivity.class).setup().get();
        activity.findViewById(R.id.login_first_qq).performClick();
        Backend.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent other = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginOtherActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("qq", ((LoginOther) other.getSerializableExtra("other")).getPlatformName());

        // Registered only after the first round, so the QQ account can't already be bound to this
        // user.
        String name = "q" + System.nanoTime() % 100000000;
        Backend.signUp(name);
        // Built from the captured intent so it receives the same LoginOther extra.
        LoginOtherActivity login = Robolectric.buildActivity(LoginOtherActivity.class, other).setup().get();
        ((EditText) login.findViewById(R.id.login_other_name)).setText(name);
        ((EditText) login.findViewById(R.id.login_other_password)).setText("123456");
        login.findViewById(R.id.login_other_btn).performClick();
        Backend.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // Same activity instance, clicked again; its earlier started intent was consumed above, so
        // the wait below sees only the new one.
        activity.findViewById(R.id.login_first_qq).performClick();
        Backend.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(name, ((AppContext) RuntimeEnvironment.getApplication()).getLoginInfo().getUser_name());
    }
}
