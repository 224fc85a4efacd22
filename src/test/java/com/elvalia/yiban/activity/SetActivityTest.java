/*
 * Checks the settings screen for a freshly signed-up user. Confirming the logout dialog ends the
 * server session, clears the saved login and opens the tag choice. Clearing the cache removes the
 * files in the cache folder and resets the size shown. setUp keeps the signed-in cookie so that
 * the session can be checked from outside the app after the app drops it.
 */
package com.elvalia.yiban.activity;

import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {
    private AppContext app;
    private String cookie;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        app = (AppContext) RuntimeEnvironment.getApplication();
        String name = "s" + System.nanoTime() % 100000000;
        Backend.signUp(name);
        Backend.signIn(app, name, "123456");
        // The cookie is copied before the logout, because the logout clears the app's login and
        // the server check needs the old session.
        cookie = Backend.cookie;
    }

    /** Logging out, once confirmed, ends the session, forgets the saved login and opens the tag choice. */
    @Test
    public void confirmedLogoutEndsTheSession() throws Exception {
        SetActivity activity = Robolectric.buildActivity(SetActivity.class).setup().get();
        activity.findViewById(R.id.set_exit).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Backend.idleUntil(activity::isFinishing);
        assertEquals(SetTagActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The defaults are chosen to differ from the expected values. A default of true for login
        // and "x" for the password would show through if the logout left those keys missing
        // instead of writing false and "".
        assertEquals(false, SPUtils.get(app, "login", true));
        assertEquals("", SPUtils.get(app, "login_password", "x"));
        // A session query with the old cookie must now answer with code "0001", so the server has
        // ended the session too.
        assertEquals("0001", Backend.call(cookie, "users/ginfo").getString("code"));
    }

    /** Clearing the cache empties the app's cache folder and shows the new size. */
    @Test
    public void clearingTheCacheEmptiesIt() throws Exception {
        File cached = new File(app.getCacheDir(), "img.tmp");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 2048 bytes make the cache size non-zero before the screen measures it.
            out.write(new byte[2048]);
        }
        SetActivity activity = Robolectric.buildActivity(SetActivity.class).setup().get();
        TextView size = (TextView) activity.findViewById(R.id.set_clean_size);
        assertFalse(size.getText().toString().startsWith("0"));
        activity.findViewById(R.id.set_clean).performClick();
        Backend.idleUntil(() -> "清除成功".equals(ShadowToast.getTextOfLatestToast()));
        // After clearing, the size is shown in this exact format for zero bytes.
        assertEquals("0.0Byte", size.getText().toString());
        assertFalse(cached.exists());
    }
}
