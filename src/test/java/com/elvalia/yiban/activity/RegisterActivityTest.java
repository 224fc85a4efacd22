/*
 * Drives registration through RegisterActivity and RegisterSecondActivity under Robolectric: the
 * phone code is sent, read back with Backend.smsCode and entered by hand, then the second step
 * takes name and password. The test ends with MainActivity started, the login flag stored through
 * SPUtils, and a direct login call accepting the new password.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.widget.EditText;

import com.elvalia.yiban.Backend;
import com.elvalia.yiban.R;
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
public class RegisterActivityTest {

    @Before
    public void setUp() {
        // Every test starts with Backend started, since the screens and direct calls go through
        // it.
        Backend.start();
    }

    /** A phone gets its code by SMS (never filled in from the reply), the code opens the second step, and name and password register and log in. */
    @Test
    public void registerWithPhoneCodeThenNameAndPassword() throws Exception {
        RegisterActivity first = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // "136" plus eight zero-padded digits of the nanosecond clock modulo 10^8, for example 136
        // followed by 67890123, giving a fresh eleven-digit phone.
        String tel = "136" + String.format("%08d", System.nanoTime() % 100000000);
        ((EditText) first.findViewById(R.id.register_phone)).setText(tel);
        first.findViewById(R.id.register_get).performClick();
        EditText code = (EditText) first.findViewById(R.id.register_code);
        Backend.idleUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // After sending, the field must still be empty: the code is never filled in from the
        // reply.
        assertEquals("", code.getText().toString());
        code.setText(Backend.smsCode(tel));
        first.findViewById(R.id.register_next).performClick();
        // Next checks the code asynchronously, so the test waits for a queued start before reading
        // it.
        Backend.idleUntil(() -> shadowOf(first).peekNextStartedActivity() != null);
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(RegisterSecondActivity.class.getName(), next.getComponent().getClassName());

        // The intent from the first step is passed on, so what the first step put in it reaches
        // the second.
        RegisterSecondActivity second = Robolectric.buildActivity(RegisterSecondActivity.class, next).setup().get();
        String name = "r" + System.nanoTime() % 100000000;
        ((EditText) second.findViewById(R.id.register_second_name)).setText(name);
        ((EditText) second.findViewById(R.id.register_second_password)).setText("654321");
        second.findViewById(R.id.register_second_btn).performClick();
        Backend.idleUntil(() -> shadowOf(second).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        // SPUtils.get with default false reads the stored login flag, which must now be true.
        assertTrue((Boolean) SPUtils.get(RuntimeEnvironment.getApplication(), "login", false));
        // A login with the new name and 654321 must return status 0.
        assertEquals(0, Backend.call(null, "login/login", "name", name, "pwd", "654321").getInt("status"));
    }
}
