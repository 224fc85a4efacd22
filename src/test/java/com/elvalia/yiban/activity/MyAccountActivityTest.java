/*
 * Tests MyAccountActivity and the top-up screen it opens, and provides helpers that other tests
 * can call. patient() registers and signs in a new user and returns its cookie. earn() uses that
 * cookie and the doctor1 account to build up a balance through the server's reimbursement flow.
 * The tests wait for the activity's asynchronous load, then compare what it shows with values read
 * from g-account; for an empty account they check the empty view and the disabled top-up button.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalia.yiban.Backend;
import com.elvalia.yiban.R;
import com.elvalia.yiban.app.AppContext;
import com.elvalia.yiban.model.Account;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyAccountActivityTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    /** Signs a new patient in; returns its session cookie. */
    public static String patient() throws Exception {
        String name = "m" + System.nanoTime() % 100000000;
        String cookie = Backend.signUp(name);
        Backend.signIn((AppContext) RuntimeEnvironment.getApplication(), name, "123456");
        return cookie;
    }

    /** Claims drug costs seen by doctor1 until doctor1's confirmations have paid more than atLeast; returns the balance. */
    public static double earn(String cookie, double atLeast) throws Exception {
        // The loop stops only once total exceeds atLeast, so atLeast 6 needs a balance above 6;
        // each pass adds one confirmed claim and one log row.
        double total = 0;
        while (total <= atLeast) {
            JSONArray coupons = Backend.call(cookie, "users/g-probability").getJSONArray("data");
            // Takes the first coupon returned; getJSONObject(0) throws if the list is empty.
            String ticket = coupons.getJSONObject(0).getString("id");
            String id = Backend.call(cookie, "users/s-refund", "ticket_id", ticket, "hos_name", "北京协和医院", "doc_name", "张医生",
                    "hos_time", "3月1日 上午", "drug_info", "6901234567892,", "prove", "1").getJSONObject("data").getString("id");
            // Logs doctor1 in with no cookie; the next call reads Backend.cookie after this login
            // to confirm the claim as doctor1.
            Backend.call(null, "login/login", "name", "doctor1", "pwd", "123456");
            Backend.call(Backend.cookie, "doc/p-refund", "id", id);
            total = Backend.call(cookie, "users/g-account").getJSONObject("data").getDouble("total");
        }
        return total;
    }

    /** The account shows the balance the confirmed reimbursements paid, with one log row each. */
    @Test
    public void showsBalanceAndLog() throws Exception {
        String cookie = patient();
        double total = earn(cookie, 6);
        // The row count is read from the server, so the list is compared with what the server
        // holds rather than with the number of loop passes.
        int rows = Backend.call(cookie, "users/g-account").getJSONObject("data").getJSONObject("log").getJSONArray("list").length();
        MyAccountActivity a = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        TextView price = (TextView) a.findViewById(R.id.my_account_price);
        // Compares against the balance as a float string, e.g. a total of 12.5 gives "12.5".
        Backend.idleUntil(() -> ((float) total + "").equals(price.getText().toString()));
        ListView list = (ListView) a.findViewById(R.id.my_account_list);
        assertEquals(rows, list.getAdapter().getCount());
        // Item 0 must be a confirmed reimbursement entry.
        assertEquals("药费报销返现", ((Account) list.getAdapter().getItem(0)).getInfo());
        assertEquals(View.GONE, a.findViewById(R.id.my_account_null).getVisibility());
    }

    /** A new account holds nothing: the empty view shows and the phone top-up it opens can't be sent. */
    @Test
    public void newAccountIsEmptyAndCannotWithdraw() throws Exception {
        patient();
        MyAccountActivity a = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        TextView price = (TextView) a.findViewById(R.id.my_account_price);
        // An empty balance displays as "0.0"; waiting for it ensures the load has finished before
        // the empty view is checked.
        Backend.idleUntil(() -> "0.0".equals(price.getText().toString()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.my_account_null).getVisibility());
        a.findViewById(R.id.my_account_huafei).performClick();
        // Built by hand from the captured intent, so it carries whatever extras the account screen
        // passed.
        Intent next = shadowOf(a).getNextStartedActivity();
        WithdrawHuafeiActivity w = Robolectric.buildActivity(WithdrawHuafeiActivity.class, next).setup().get();
        Button btn = (Button) w.findViewById(R.id.withdraw_huafei_btn);
        // With a zero balance the button is disabled and relabelled.
        assertFalse(btn.isEnabled());
        assertEquals("余额不足", btn.getText().toString());
    }
}
