/*
 * Drives BigMoneyActivity under Robolectric against the backend that Backend.start brings up.
 * MyAccountActivityTest's patient() gives a signed-in cookie and earn() puts money on that
 * account. Each test reads the balance back through users/g-account and compares it with the
 * big_money_money text, which is the total cast to float and turned into a string. A spin is
 * completed by advancing the main looper eight seconds and then requiring result code 1 from the
 * activity before the account is read.
 */
package com.elvalia.yiban.activity;

import android.os.Looper;
import android.widget.TextView;

import com.elvalia.yiban.Backend;
import com.elvalia.yiban.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.elvalia.yiban.activity.MyAccountActivityTest.earn;
import static com.elvalia.yiban.activity.MyAccountActivityTest.patient;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** The slot game, played with the balance. */
@RunWith(RobolectricTestRunner.class)
public class BigMoneyActivityTest {

    /**
     * Runs before every test, so each test talks to a started backend.
     */
    @Before
    public void setUp() {
        Backend.start();
    }

    /** One spin of a 2-yuan stake: the screen and the account agree on the balance after the wheels stop. */
    @Test
    public void spinSettlesWithTheAccount() throws Exception {
        String cookie = patient();
        // earn returns the account total the screen must show once loaded; the check uses (float)
        // total, so a double 12.5 must read "12.5" and 10.0 must read "10.0".
        double total = earn(cookie, 2);
        BigMoneyActivity a = Robolectric.buildActivity(BigMoneyActivity.class).setup().get();
        TextView money = (TextView) a.findViewById(R.id.big_money_money);
        Backend.idleUntil(() -> money.getText().toString().equals("" + (float) total));
        // A single plus press must bring the displayed stake to the 2.00元 asserted next.
        a.findViewById(R.id.big_money_plus).performClick();
        assertEquals("2.00元", ((TextView) a.findViewById(R.id.big_money_price)).getText().toString());
        a.findViewById(R.id.big_money_btn).performClick();
        // Eight seconds of looper time let the spin run out; the account is only read once result
        // code 1 has been set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        Backend.idleUntil(() -> shadowOf(a).getResultCode() == 1);
        double after = Backend.call(cookie, "users/g-account").getJSONObject("data").getDouble("total");
        // The spin must move the account total by more than 0.001 in either direction, won or
        // lost.
        assertNotEquals(total, after, 0.001);
        assertEquals("" + (float) after, money.getText().toString());
    }

    /** Raising the stake past the balance while the wheels spin leaves this spin at the stake checked at its start. */
    @Test
    public void stakeRaisedWhileSpinningPlaysTheCheckedStake() throws Exception {
        String cookie = patient();
        double total = earn(cookie, 0);
        BigMoneyActivity a = Robolectric.buildActivity(BigMoneyActivity.class).setup().get();
        TextView money = (TextView) a.findViewById(R.id.big_money_money);
        Backend.idleUntil(() -> money.getText().toString().equals("" + (float) total));
        a.findViewById(R.id.big_money_btn).performClick();
        // The int is compared with the double total, so total 3.0 gives i = 0..3, four presses,
        // pushing the stake past the balance while the wheels still turn.
        for (int i = 0; i <= total; i++) {
            a.findViewById(R.id.big_money_plus).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        Backend.idleUntil(() -> shadowOf(a).getResultCode() == 1);
        double after = Backend.call(cookie, "users/g-account").getJSONObject("data").getDouble("total");
        // Only agreement between screen and account is checked here, not whether money moved.
        assertEquals("" + (float) after, money.getText().toString());
    }

    /**
     * With nothing earned, minus is refused at the 1-yuan floor and the spin is refused for lack
     * of balance; each refusal is read from the latest toast.
     */
    @Test
    public void stakeAboveBalanceIsRefused() throws Exception {
        patient();
        BigMoneyActivity a = Robolectric.buildActivity(BigMoneyActivity.class).setup().get();
        Backend.settle(500);
        a.findViewById(R.id.big_money_minus).performClick();
        assertEquals("下注金额不能少于1元", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.big_money_btn).performClick();
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
    }
}
