/*
 * Tests LoginOtherActivity, the screen reached after a third-party sign-in. setUp starts it with a
 * LoginOther extra whose usid is time-based, so that account is not already bound. One test takes
 * the old-user branch: a registered name and password log in, and the saved name and password stay
 * empty. The other takes the new-user branch: first a phone the Backend refuses, then a fresh
 * phone whose SMS code is read from the Backend and typed in, leading to RegisterSecondActivity.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvalia.yiban.Backend;
import com.elvalia.yiban.R;
import com.elvalia.yiban.app.AppContext;
import com.elvalia.yiban.model.LoginOther;
import com.elvalia.yiban.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginOtherActivityTest {
    /**
     * Rebuilt in setUp for each test, so the two branches share no activity state.
     */
    private LoginOtherActivity activity;

    /** Started as LoginFirstActivity starts it for a QQ account bound to no user. */
    @Before
    public void setUp() {
        Backend.start();
        LoginOther other = new LoginOther();
        other.setPlatformName("qq");
        // The nanoTime suffix gives each run a QQ id that no user on the backend is bound to yet.
        other.setUsid("qq" + System.nanoTime());
        other.setUserName("QQ用户");
        other.setIconURL("");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginOtherActivity.class).putExtra("other", other);
        activity = Robolectric.buildActivity(LoginOtherActivity.class, intent).setup().get();
    }

    /** An old user logs in with name and password and reaches MainActivity; unless 记住密码 is ticked, neither is kept. */
    @Test
    public void oldUserLogsIn() throws Exception {
        String name = "o" + System.nanoTime() % 100000000;
        Backend.signUp(name);
        // Switches to the old-user form; the visibility check confirms the name and password
        // fields are showing before they are filled.
        activity.findViewById(R.id.login_other_old).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_other_old_ll).getVisibility());
        ((EditText) activity.findViewById(R.id.login_other_name)).setText(name);
        ((EditText) activity.findViewById(R.id.login_other_password)).setText("123456");
        activity.findViewById(R.id.login_other_btn).performClick();
        Backend.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(name, ((AppContext) RuntimeEnvironment.getApplication()).getLoginInfo().getUser_name());
        // SPUtils.get returns the given default when nothing is stored, so empty strings mean
        // neither password nor name was saved.
        assertEquals("", SPUtils.get(activity, "login_password", ""));
        assertEquals("", SPUtils.get(activity, "login_name", ""));
    }

    /** A new user proves a phone with the code sent by SMS (never filled in from the reply) and goes on to the registration's second step; a refused phone leaves the code button usable. */
    @Test
    public void newUserProvesPhone() throws Exception {
        activity.findViewById(R.id.login_other_new).performClick();
        TextView get = (TextView) activity.findViewById(R.id.register_get);
        ((EditText) activity.findViewById(R.id.register_phone)).setText("13900000001");
        get.performClick();
        Backend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(get.isEnabled());
        assertEquals("重新获取", get.getText().toString());
        // 134 plus eight zero-padded digits gives an eleven-digit number unique to the run, e.g. a
        // remainder of 1234 gives 13400001234.
        String tel = "134" + String.format("%08d", System.nanoTime() % 100000000);
        ((EditText) activity.findViewById(R.id.register_phone)).setText(tel);
        activity.findViewById(R.id.register_get).performClick();
        EditText code = (EditText) activity.findViewById(R.id.register_code);
        // Waits for the success toast itself, because the refused phone's toast stays the latest
        // until the new reply arrives.
        Backend.idleUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // The reply must not fill in the code; the test reads it from the backend instead.
        assertEquals("", code.getText().toString());
        code.setText(Backend.smsCode(tel));
        activity.findViewById(R.id.register_next).performClick();
        Backend.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(RegisterSecondActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
