/*
 * Drives InviteActivity under Robolectric against the Backend test server. A fresh user is
 * registered, and its invite code is read straight from a login reply. The same user is then
 * signed into the application before the activity is built, so the screen loads that user. The
 * test compares the shown code and link with the server's value and follows the share dialog
 * through to its toast.
 */
package com.elvalia.yiban.activity;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {

    @Before
    public void setUp() {
        // Started before each test; the sign-up and login calls below go to it.
        Backend.start();
    }

    /** The user's own invitation code and link are shown and shared. */
    @Test
    public void ownInvitationCodeIsShownAndShared() throws Exception {
        // The name comes from the clock and is capped at eight digits by the modulo, so repeated
        // runs don't collide with an existing user; e.g. a nanoTime ending in 123456789 gives
        // v23456789.
        String name = "v" + System.nanoTime() % 100000000;
        Backend.signUp(name);
        // A direct login with no cookie, used only to read the code the server assigned; the
        // app-level sign-in follows separately.
        String code = Backend.call(null, "login/login", "name", name, "pwd", "123456").getJSONObject("data").getString("invite_code");
        // Comes before buildActivity so the activity is set up with this user logged in.
        Backend.signIn((AppContext) RuntimeEnvironment.getApplication(), name, "123456");
        InviteActivity activity = Robolectric.buildActivity(InviteActivity.class).setup().get();
        assertEquals(code, ((TextView) activity.findViewById(R.id.invite_code)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.invite_url)).getText().toString().endsWith("code=" + code));
        activity.findViewById(R.id.invite_share).performClick();
        // Picks the first entry of the share dialog; settle then lets the asynchronous share
        // finish before the toast is read.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Backend.settle(100);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }
}
