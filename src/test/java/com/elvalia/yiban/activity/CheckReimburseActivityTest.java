package com.elvalia.yiban.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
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

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The doctor confirms the claims that name him; the coupon then goes to the patient's balance. */
@RunWith(RobolectricTestRunner.class)
public class CheckReimburseActivityTest {
    private String patient;
    private String name;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        name = "c" + System.nanoTime() % 100000000;
        patient = Backend.signUp(name);
        String ticket = Backend.call(patient, "users/g-probability").getJSONArray("data").getJSONObject(0).getString("id");
        Backend.call(patient, "users/s-refund", "ticket_id", ticket, "hos_name", "北京大学第一医院", "doc_name", "李医生",
                "drug_info", "6901234567892,布洛芬", "prove", "1");
        Backend.signIn((AppContext) RuntimeEnvironment.getApplication(), "doctor2", "123456");
    }

    private double balance() throws Exception {
        return Backend.call(patient, "users/g-account").getJSONObject("data").getDouble("total");
    }

    /** The pending tab lists the claim; approving it removes the row and pays the patient; the done tab then holds it. */
    @Test
    public void approveFromTheList() throws Exception {
        CheckReimburseActivity a = Robolectric.buildActivity(CheckReimburseActivity.class).setup().get();
        ListView pending = (ListView) ((ViewPager) a.findViewById(R.id.check_reimburse_pager)).getChildAt(0).findViewById(R.id.check_reimburse_list);
        Backend.idleUntil(() -> pending.getChildCount() > 0);
        View row = pending.getChildAt(0);
        assertEquals(name, ((TextView) row.findViewById(R.id.check_reimburse_name)).getText().toString());
        int rows = pending.getAdapter().getCount();
        row.findViewById(R.id.check_reimburse_approve).performClick();
        Backend.idleUntil(() -> pending.getAdapter().getCount() == rows - 1);
        assertEquals(true, balance() > 0);

        CheckReimburseActivity again = Robolectric.buildActivity(CheckReimburseActivity.class).setup().get();
        ListView done = (ListView) ((ViewPager) again.findViewById(R.id.check_reimburse_pager)).getChildAt(1).findViewById(R.id.check_reimburse_list);
        Backend.idleUntil(() -> done.getChildCount() > 0);
        assertEquals(View.GONE, done.getChildAt(0).findViewById(R.id.check_reimburse_approve).getVisibility());
    }

    /** The detail shows the claim; approving there pays too, and a paid claim offers no approval. */
    @Test
    public void approveFromTheDetail() throws Exception {
        String id = Backend.call(patient, "users/g-refund").getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("id");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CheckReimburseDetailActivity.class).putExtra("id", id);
        CheckReimburseDetailActivity d = Robolectric.buildActivity(CheckReimburseDetailActivity.class, start).setup().get();
        ListView drugs = (ListView) d.findViewById(R.id.check_reimburse_detail_drugs);
        Backend.idleUntil(() -> drugs.getAdapter() != null);
        assertEquals("阿莫西林胶囊", drugs.getAdapter().getItem(0));
        assertEquals("布洛芬", drugs.getAdapter().getItem(1));
        assertEquals("就诊患者：" + name, ((TextView) d.findViewById(R.id.check_reimburse_detail_name)).getText().toString());
        d.findViewById(R.id.check_reimburse_detail_approve).performClick();
        Backend.idleUntil(() -> balance() > 0);

        CheckReimburseDetailActivity paid = Robolectric.buildActivity(CheckReimburseDetailActivity.class, start).setup().get();
        Backend.idleUntil(() -> ((ListView) paid.findViewById(R.id.check_reimburse_detail_drugs)).getAdapter() != null);
        assertEquals(View.GONE, paid.findViewById(R.id.check_reimburse_detail_approve).getVisibility());
    }
}
