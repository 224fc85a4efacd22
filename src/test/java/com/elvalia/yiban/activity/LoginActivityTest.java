/*
 * Exercises LoginActivity with a user freshly registered on the Backend in setUp, typing name and
 * password into the form and pressing the login button. The reply arrives asynchronously, so each
 * test idles until a visible effect appears (the activity finishing or a toast) before asserting.
 * The success path checks the next activity, the user held by AppContext and the stored login
 * flag. The failure path checks that nothing moved on.
 */
package com.elvalia.yiban.activity;

import android.widget.EditText;

import com.elvalia.yiban.Backend;
import com.elvalia.yiban.R;
import com.elvalia.yiban.app.AppContext;
import com.elvalia.yiban.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Set anew for each test in setUp; login() types it into the form.
     */
    private String name;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // Derived from the clock and capped at eight digits, so each test gets a user not yet on
        // the backend.
        name = "l" + System.nanoTime() % 100000000;
        Backend.signUp(name);
    }

    /**
     * Builds a fresh activity on each call and returns before the reply is handled; callers must
     * wait through Backend.idleUntil.
     */
    private LoginActivity login(String pwd) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_name)).setText(name);
        ((EditText) activity.findViewById(R.id.login_password)).setText(pwd);
        activity.findViewById(R.id.login_btn).performClick();
        return activity;
    }

    /** Name and password log in: the login is kept and MainActivity opens. */
    @Test
    public void nameAndPasswordLogIn() throws Exception {
        LoginActivity activity = login("123456");
        Backend.idleUntil(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        assertEquals(name, app.getLoginInfo().getUser_name());
        // SPUtils.get returns the stored flag or the false default, so true means the login was
        // written to preferences.
        assertEquals(true, SPUtils.get(app, "login", false));
    }

    /** A refused login shows the server's code and message (BaseActivity's error reply) and stays. */
    @Test
    public void wrongPasswordShowsServerError() throws Exception {
        LoginActivity activity = login("000000");
        Backend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The server's error code and message, joined by four spaces.
        assertEquals("0005    用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
