/*
 * Checks binding a third-party account on the account settings screen. After the click, the bound
 * name must show, and the server's binding list must record it. A second screen must then load the
 * same name from the server on its own.
 */
package com.elvalia.yiban.activity;

import android.view.View;
import android.widget.TextView;

import com.elvalia.yiban.Backend;
import com.elvalia.yiban.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.elvalia.yiban.activity.MyAccountActivityTest.patient;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SetAccountActivityTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    /** Binding QQ signs in on the platform, stores the binding, and shows it on this and the next visit. */
    @Test
    public void bindsQq() throws Exception {
        String cookie = patient();
        SetAccountActivity a = Robolectric.buildActivity(SetAccountActivity.class).setup().get();
        // The screen loads the account asynchronously, so the backend is given time before the
        // phone text is read.
        Backend.settle(300);
        // The patient from MyAccountActivityTest is expected to have a phone starting with 137.
        assertTrue(((TextView) a.findViewById(R.id.set_account_phone)).getText().toString().startsWith("137"));
        a.findViewById(R.id.set_account_qq).performClick();
        TextView qq = (TextView) a.findViewById(R.id.set_account_qq_name);
        // The name is shown only once the binding has finished, so the test waits for it to be
        // both visible and non-empty.
        Backend.idleUntil(() -> qq.getVisibility() == View.VISIBLE && qq.getText().length() > 0);
        JSONArray bound = Backend.call(cookie, "users/th-info").getJSONArray("data");
        // The server's list of bindings must hold this one as its first entry, with ttype "qq".
        assertEquals("qq", bound.getJSONObject(0).getString("ttype"));

        SetAccountActivity again = Robolectric.buildActivity(SetAccountActivity.class).setup().get();
        TextView shown = (TextView) again.findViewById(R.id.set_account_qq_name);
        Backend.idleUntil(() -> shown.getVisibility() == View.VISIBLE);
        // A new screen gets the name only from the server, so matching the first screen's text
        // shows that the binding was stored.
        assertEquals(qq.getText().toString(), shown.getText().toString());
    }
}
