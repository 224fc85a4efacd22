/*
 * Runs the password recovery flow under Robolectric against Backend. It first creates a fresh
 * account through direct Backend calls, then drives the recovery screen, reads the SMS code back
 * with Backend.smsCode, and follows the started intent into PasswordSetActivity. The closing login
 * calls check the server side, not the UI, so the test fails if the new password was not stored or
 * the old one still logs in.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.widget.EditText;

import com.elvalia.yiban.Backend;
import com.elvalia.yiban.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PasswordRecoveryActivityTest {

    @Before
    public void setUp() {
        // Each test starts with Backend started; the direct registration calls below depend on it.
        Backend.start();
    }

    /** A registered phone gets a code by SMS (never filled in from the reply), the code opens the new-password screen, and the new password logs in. */
    @Test
    public void phoneCodeSetsNewPassword() throws Exception {
        // Builds an eleven-digit phone from "135" plus the nanosecond clock modulo 10^8,
        // zero-padded to eight digits. For example, nanoTime 1234567890123 gives 135 followed by
        // 67890123, so repeated runs rarely reuse a number.
        String tel = "135" + String.format("%08d", System.nanoTime() % 100000000);
        String name = "p" + System.nanoTime() % 100000000;
        // Registration takes gcode, ccode and reg in that order, with the code read back by
        // smsCode before ccode checks it.
        Backend.call(null, "login/gcode", "tel", tel, "type", "reg");
        Backend.call(null, "login/ccode", "tel", tel, "code", Backend.smsCode(tel));
        // Only this call passes Backend.cookie rather than null, so reg runs with the session
        // value left after the code check; 123456 is the password later shown to stop working.
        Backend.call(Backend.cookie, "login/reg", "name", name, "pwd", "123456");

        PasswordRecoveryActivity recovery = Robolectric.buildActivity(PasswordRecoveryActivity.class).setup().get();
        ((EditText) recovery.findViewById(R.id.password_recovery_phone)).setText(tel);
        recovery.findViewById(R.id.password_recovery_get).performClick();
        EditText et = (EditText) recovery.findViewById(R.id.password_recovery_code);
        // Sending is asynchronous, so the test idles until the send-success toast appears before
        // looking at the field.
        Backend.idleUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // The code field must still be empty: the code arrives only by SMS and must not be filled
        // in from the reply.
        assertEquals("", et.getText().toString());
        et.setText(Backend.smsCode(tel));
        recovery.findViewById(R.id.password_recovery_next).performClick();
        // Next checks the code asynchronously, so the test waits until an activity start is queued
        // before taking it.
        Backend.idleUntil(() -> shadowOf(recovery).peekNextStartedActivity() != null);
        Intent next = shadowOf(recovery).getNextStartedActivity();
        assertEquals(PasswordSetActivity.class.getName(), next.getComponent().getClassName());

        // The started intent is passed to the new activity, so whatever recovery put in it reaches
        // the set screen.
        PasswordSetActivity set = Robolectric.buildActivity(PasswordSetActivity.class, next).setup().get();
        EditText first = (EditText) set.findViewById(R.id.password_set_et1);
        EditText second = (EditText) set.findViewById(R.id.password_set_et2);
        first.setText("abcdef");
        second.setText("abcdeg");
        set.findViewById(R.id.password_set_btn).performClick();
        // A mismatched pair is rejected at once, with no idling, so the check happens on the
        // screen before any request.
        assertEquals("两次输入的密码不相同", ShadowToast.getTextOfLatestToast());
        second.setText("abcdef");
        set.findViewById(R.id.password_set_btn).performClick();
        // Only after matching passwords does a start get queued, and it must be LoginActivity.
        Backend.idleUntil(() -> shadowOf(set).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        // Status 0 for the new password and 1 for the old one together prove the password really
        // changed on the server.
        assertEquals(0, Backend.call(null, "login/login", "name", name, "pwd", "abcdef").getInt("status"));
        assertEquals(1, Backend.call(null, "login/login", "name", name, "pwd", "123456").getInt("status"));
    }
}
