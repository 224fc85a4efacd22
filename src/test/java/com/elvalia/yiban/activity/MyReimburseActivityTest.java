/*
 * Checks MyReimburseActivity's claim rows and ReimburseDetailActivity for a paid claim and a
 * rejected one. The first test makes a patient with helpers from MyAccountActivityTest and files a
 * claim. The second uses the account patient1, which holds one rejected claim. Both wait until the
 * RecyclerView has the expected number of rows, read them, then build the detail screen from the
 * intent recorded by the row's detail click.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalia.yiban.Backend;
import com.elvalia.yiban.R;
import com.elvalia.yiban.app.AppContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.elvalia.yiban.activity.MyAccountActivityTest.earn;
import static com.elvalia.yiban.activity.MyAccountActivityTest.patient;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The patient's claims and the detail of one. */
@RunWith(RobolectricTestRunner.class)
public class MyReimburseActivityTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    /**
     * Takes any View, so detail screens can pass their decor view.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A pending claim above a paid one; the paid one can be shared, and its detail shows the drugs and leads to the game. */
    @Test
    public void listsClaimsAndOpensThePaidOne() throws Exception {
        String cookie = patient();
        earn(cookie, 0);
        // Relies on earn leaving at least one entry in g-probability; the first entry's id is the
        // ticket the claim is filed for.
        String ticket = Backend.call(cookie, "users/g-probability").getJSONArray("data").getJSONObject(0).getString("id");
        // Files a claim for that ticket, which the list then shows as pending.
        Backend.call(cookie, "users/s-refund", "ticket_id", ticket, "hos_name", "北京协和医院", "doc_name", "张医生");

        MyReimburseActivity a = Robolectric.buildActivity(MyReimburseActivity.class).setup().get();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.my_reimburse_list);
        // Expects two rows: the claim just filed, listed first, and a paid one already on this
        // account.
        Backend.idleUntil(() -> list.getChildCount() == 2);
        View pending = list.getChildAt(0), paid = list.getChildAt(1);
        assertEquals("报销中", text(pending, R.id.my_reimburse_status));
        assertEquals("当前进度：医生审核中", text(pending, R.id.my_reimburse_step));
        assertEquals("已报销", text(paid, R.id.my_reimburse_status));
        assertEquals("当前进度：成功", text(paid, R.id.my_reimburse_step));
        // The share button is checked only on the paid row.
        assertEquals(View.VISIBLE, paid.findViewById(R.id.my_reimburse_share).getVisibility());

        paid.findViewById(R.id.my_reimburse_detail).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        ReimburseDetailActivity d = Robolectric.buildActivity(ReimburseDetailActivity.class, detail).setup().get();
        ListView drugs = (ListView) d.findViewById(R.id.reimburse_detail_drugs);
        // The adapter is set only when the detail reply arrives, so its presence marks that the
        // load has finished.
        Backend.idleUntil(() -> drugs.getAdapter() != null);
        assertEquals("阿莫西林胶囊", drugs.getAdapter().getItem(0));
        assertEquals("出诊医生：张医生", text(d.getWindow().getDecorView(), R.id.reimburse_detail_doctor));
        // On a paid claim, the button that resubmits a rejected claim is labelled "分享".
        assertEquals("分享", text(d.getWindow().getDecorView(), R.id.reimburse_detail_again));
        d.findViewById(R.id.reimburse_detail_money).performClick();
        // Tapping the money opens BigMoneyActivity, the game named in the test's description.
        assertEquals(BigMoneyActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
    }

    /** The seeded patient's rejected claim shows its reason; resubmitting it puts the claim under review again. */
    @Test
    public void rejectedClaimIsResubmitted() throws Exception {
        Backend.signIn((AppContext) RuntimeEnvironment.getApplication(), "patient1", "123456");
        // Backend.cookie holds the session from the last signIn and is used for the check at the
        // end.
        String cookie = Backend.cookie;
        MyReimburseActivity a = Robolectric.buildActivity(MyReimburseActivity.class).setup().get();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.my_reimburse_list);
        Backend.idleUntil(() -> list.getChildCount() == 1);
        assertEquals("当前进度：系统审核失败", text(list.getChildAt(0), R.id.my_reimburse_step));
        list.getChildAt(0).findViewById(R.id.my_reimburse_detail).performClick();
        ReimburseDetailActivity d = Robolectric.buildActivity(ReimburseDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // The rejection reason comes with the detail reply, so the test waits for its text.
        Backend.idleUntil(() -> "票据照片不清晰，请重新上传".equals(text(d.getWindow().getDecorView(), R.id.reimburse_detail_reason)));
        View again = d.findViewById(R.id.reimburse_detail_again);
        assertEquals(View.VISIBLE, again.getVisibility());
        again.performClick();
        // Resubmitting finishes the detail screen with result code 1 once the reply arrives.
        Backend.idleUntil(d::isFinishing);
        assertEquals(1, shadowOf(d).getResultCode());
        // The first claim in g-refund is the resubmitted one; its admin_result and doc_result must
        // now hold 2 and 1.
        JSONObject claim = Backend.call(cookie, "users/g-refund").getJSONObject("data").getJSONArray("list").getJSONObject(0);
        assertEquals(2, claim.getInt("admin_result"));
        assertEquals(1, claim.getInt("doc_result"));
    }
}
