/*
 * Checks under Robolectric that tapping the agreement link on the registration screen starts the
 * user-agreement screen. That screen is then built from the intent the tap recorded, and it must
 * show its title and fill its content view with text that arrives after setup.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.widget.TextView;

import com.elvalia.yiban.Backend;
import com.elvalia.yiban.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AgreementUserActivityTest {

    @Before
    public void setUp() {
        // Backend.start() runs before each test, so the screens below have a backend to request
        // the agreement text from.
        Backend.start();
    }

    /** The agreement link on the registration screen opens the user agreement with the server's text. */
    @Test
    public void registrationLinkShowsTheUserAgreement() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.register_xieyi).performClick();
        // The intent is the one the click recorded, not a hand-built one, so any extras the link
        // sets reach the agreement screen.
        Intent intent = shadowOf(register).getNextStartedActivity();
        AgreementUserActivity activity = Robolectric.buildActivity(AgreementUserActivity.class, intent).setup().get();
        TextView content = (TextView) activity.findViewById(R.id.agreement_content);
        // The content is filled after the screen's request returns, so the test idles until the
        // view holds text; asserting right after setup would find it empty.
        Backend.idleUntil(() -> content.getText().length() > 0);
        assertEquals("用户协议", ((TextView) activity.findViewById(R.id.agreement_title)).getText().toString());
        assertTrue(content.getText().toString().startsWith("医瓣用户协议"));
    }
}
