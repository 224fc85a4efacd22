/*
 * Tests spending the earned balance from the account screens against the test backend. Each test
 * uses the user from MyAccountActivityTest.patient, and that class's earn helper adds money and
 * returns the total used as the expected balance. The top-up test starts from MyAccountActivity,
 * follows its click into WithdrawHuafeiActivity and pays 30. It then feeds that screen's result
 * back so the account screen shows the reduced total. The Alipay test fills in the account and the
 * name through the results of the edit screens, fails once with a wrong SMS code, and then pays 50
 * with the code the backend issued. Both tests read users/g-account to check the server-side total
 * and log.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elvalia.yiban.Backend;
import com.elvalia.yiban.R;
import com.elvalia.yiban.utils.SPUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.elvalia.yiban.activity.MyAccountActivityTest.earn;
import static com.elvalia.yiban.activity.MyAccountActivityTest.patient;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Withdrawals from the balance, opened from the account screen with its balance. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawActivityTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    /**
     * Reads the account data, its total and its log, for the cookie's user straight from the
     * backend.
     */
    private static JSONObject account(String cookie) throws Exception {
        return Backend.call(cookie, "users/g-account").getJSONObject("data");
    }

    /**
     * The withdraw screens take their starting balance as a float "money" extra, so the double is
     * narrowed here.
     */
    private static Intent with(Class<?> screen, double money) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("money", (float) money);
    }

    /** From the account screen: the top-up pays from the balance, and the account shows what is left. */
    @Test
    public void phoneTopUpPaysFromBalance() throws Exception {
        String cookie = patient();
        double total = earn(cookie, 30);
        MyAccountActivity acc = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        TextView shown = (TextView) acc.findViewById(R.id.my_account_price);
        // The balance is shown as a float string, so the expected text is built from (float)
        // total; a total of 30.0 gives "30.0".
        Backend.idleUntil(() -> shown.getText().toString().equals("" + (float) total));
        acc.findViewById(R.id.my_account_huafei).performClick();
        Intent start = shadowOf(acc).getNextStartedActivity();
        WithdrawHuafeiActivity a = Robolectric.buildActivity(WithdrawHuafeiActivity.class, start).setup().get();
        // The pay button is clicked with no amount chosen, and the checks below expect 30 to be
        // taken.
        a.findViewById(R.id.withdraw_huafei_btn).performClick();
        TextView money = (TextView) a.findViewById(R.id.withdraw_huafei_money);
        Backend.idleUntil(() -> money.getText().toString().equals("当前余额：" + ((float) total - 30)));
        JSONObject after = account(cookie);
        assertEquals(total - 30, after.getDouble("total"), 0.001);
        // The newest log entry, at index 0, should have atype 2 for this top-up.
        assertEquals(2, after.getJSONObject("log").getJSONArray("list").getJSONObject(0).getInt("atype"));

        // Handing the top-up screen's result code and intent to the account screen should make it
        // show the new balance.
        shadowOf(acc).receiveResult(start, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        Backend.idleUntil(() -> shown.getText().toString().equals("" + (float) (total - 30)));
    }

    /** The Alipay account and name come from the edit screen, the code from the SMS; a wrong code pays nothing; the amount tapped is paid. */
    @Test
    public void alipayWithdrawalNeedsTheSmsCode() throws Exception {
        String cookie = patient();
        double total = earn(cookie, 50);
        WithdrawAlipayActivity a = Robolectric.buildActivity(WithdrawAlipayActivity.class, with(WithdrawAlipayActivity.class, total)).setup().get();
        // settle lets the screen's startup requests finish before the clicks below.
        Backend.settle(300);
        a.findViewById(R.id.withdraw_alipay_account).performClick();
        // Result code 1 with a "content" extra is how the edit screen hands back its value; the
        // Alipay account is filled from it.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 1, new Intent().putExtra("content", "pay@example.com"));
        a.findViewById(R.id.withdraw_alipay_name).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 1, new Intent().putExtra("content", "王小明"));
        EditText code = (EditText) a.findViewById(R.id.withdraw_alipay_code);
        code.setText("000000");
        a.findViewById(R.id.withdraw_alipay_btn).performClick();
        // The backend rejects the wrong code, and the balance stays untouched.
        Backend.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("验证码错误"));
        assertEquals(total, account(cookie).getDouble("total"), 0.001);

        code.setText("");
        // Asking for a code must not fill the field; the code is then read from the backend for
        // the phone saved as login_user_tel.
        a.findViewById(R.id.withdraw_alipay_get).performClick();
        Backend.idleUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", code.getText().toString());
        code.setText(Backend.smsCode((String) SPUtils.get(a, "login_user_tel", "")));
        // The radio with id withdraw_alipay_30 is labelled 50元, and tapping it sets the amount to
        // 50.
        RadioButton fifty = (RadioButton) a.findViewById(R.id.withdraw_alipay_30);
        assertEquals("50元", fifty.getText().toString());
        fifty.performClick();
        a.findViewById(R.id.withdraw_alipay_btn).performClick();
        TextView money = (TextView) a.findViewById(R.id.withdraw_alipay_money);
        Backend.idleUntil(() -> money.getText().toString().equals("当前余额：" + ((float) total - 50)));
        assertEquals(total - 50, account(cookie).getDouble("total"), 0.001);
        // The Alipay account entered on the screen is stored on the server.
        assertEquals("pay@example.com", Backend.call(cookie, "users/g-aliinfo").getJSONObject("data").getString("account"));
    }
}
