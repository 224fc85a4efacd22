/*
 * Tests the membership screens against the test backend, each test with a freshly signed-up,
 * signed-in user whose cookie is kept for direct backend calls. VipActivity lists the plans and
 * starts VipOpenActivity with the tapped position. The open helper builds that pay screen from the
 * live vip/g-info data, so it sees the same plans and balance as the server. Paying from the
 * balance is checked through the toast, the return to MainActivity, the vip_info record and the
 * drop in balance. With no balance, the account option is hidden and Weixin and Alipay attempts
 * leave the user unpaid.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalia.yiban.Backend;
import com.elvalia.yiban.R;
import com.elvalia.yiban.app.AppContext;
import com.elvalia.yiban.model.VipAll;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VipActivityTest {

    /**
     * Session cookie of this test's user, for backend calls made outside the app.
     */
    private String cookie;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        String name = "v" + System.nanoTime() % 100000000;
        cookie = Backend.signUp(name);
        // Signing into the app makes the activities under test act as the same user the cookie
        // belongs to.
        Backend.signIn((AppContext) RuntimeEnvironment.getApplication(), name, "123456");
    }

    private JSONObject info() throws Exception {
        return Backend.call(cookie, "vip/g-info").getJSONObject("data");
    }

    private VipOpenActivity open(int position) throws Exception {
        // The pay screen reads the chosen plan position and the parsed plan details from its
        // intent.
        Intent intent = new Intent().putExtra("position", position).putExtra("all", VipAll.getDetail(info().toString()));
        return Robolectric.buildActivity(VipOpenActivity.class, intent).setup().get();
    }

    @Test
    public void plansAreListedAndOpenThePayScreen() throws Exception {
        VipActivity a = Robolectric.buildActivity(VipActivity.class, new Intent().putExtra("type", "")).setup().get();
        ListView plans = (ListView) a.findViewById(R.id.vip_list);
        // The adapter is set asynchronously, so the wait checks it is not null before counting the
        // three plans.
        Backend.idleUntil(() -> plans.getAdapter() != null && plans.getAdapter().getCount() == 3);
        assertEquals("当前未开通会员", ((TextView) a.findViewById(R.id.vip_status)).getText().toString());
        // Position 1 is the second plan, the half-year one; its open button should start the pay
        // screen with that position.
        View half = plans.getAdapter().getView(1, null, plans);
        assertEquals("半年会员", ((TextView) half.findViewById(R.id.vip_type)).getText().toString());
        half.findViewById(R.id.vip_open).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(VipOpenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("position", -1));
    }

    @Test
    public void balancePaysForMembership() throws Exception {
        // fund adds 10 so plan 0 can be paid from the balance; the last check expects exactly 10
        // to be taken.
        PublishTopicActivityTest.fund(cookie, 10);
        double before = PublishTopicActivityTest.balance(cookie);
        VipOpenActivity a = open(0);
        // With enough balance, the pay-from-account option is shown.
        assertEquals(View.VISIBLE, a.findViewById(R.id.vip_open_account).getVisibility());
        a.findViewById(R.id.vip_open_account).performClick();
        Backend.idleUntil(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // One vip_info entry means the purchase was recorded on the server.
        assertEquals(1, info().getJSONArray("vip_info").length());
        assertEquals(before - 10, PublishTopicActivityTest.balance(cookie), 0.001);
    }

    @Test
    public void shortBalanceGoesToWeixinOrAlipayAndStaysUnpaid() throws Exception {
        // Position 2 is the plan costing 100.00, more than the new user's zero balance, so the
        // account option is hidden and the text gives both sums.
        VipOpenActivity a = open(2);
        assertEquals(View.GONE, a.findViewById(R.id.vip_open_account).getVisibility());
        assertEquals("余额0.0元，需要支付100.00元", ((TextView) a.findViewById(R.id.vip_open_yue)).getText().toString());
        a.findViewById(R.id.vip_open_weixin).performClick();
        Backend.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        // Building WXPayEntryActivity from the intent the pay screen started and finishing it with
        // no payment should toast the failure.
        Robolectric.buildActivity(com.elvalia.yiban.wxapi.WXPayEntryActivity.class, shadowOf(a).getNextStartedActivity()).setup().get().finish();
        assertEquals("支付失败，请重试", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.vip_open_alipay).performClick();
        Backend.idleUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // Neither failed attempt leaves a membership record.
        assertEquals(0, info().getJSONArray("vip_info").length());
    }
}
