/*
 * Drives CheckReimburseActivity and CheckReimburseDetailActivity, where a doctor reviews
 * reimbursement claims, against the backend. setUp signs up a new patient, takes the first ticket
 * from users/g-probability, files one claim with it and then signs the app in as doctor2. The
 * tests approve from the list or from the detail screen and check the payout through balance(),
 * which always uses the patient's cookie. The list screen holds a ViewPager whose child 0 is the
 * pending page and child 1 the done page, each with its own list and pull-to-refresh layout.
 * Refresh and load-more are driven with CheckOrderTest.pull.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalia.yiban.Backend;
import com.elvalia.yiban.R;
import com.elvalia.yiban.app.AppContext;
import com.elvalia.yiban.view.refresh.PullToRefreshLayout;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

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
        // A fresh name each run, such as c12345678; rows and the detail screen are matched against
        // it.
        name = "c" + System.nanoTime() % 100000000;
        patient = Backend.signUp(name);
        // At least one ticket must come back; the first id is the coupon this claim spends.
        String ticket = Backend.call(patient, "users/g-probability").getJSONArray("data").getJSONObject(0).getString("id");
        // drug_info joins a barcode and a drug name with a comma; the detail test expects two
        // drugs from this one claim.
        Backend.call(patient, "users/s-refund", "ticket_id", ticket, "hos_name", "北京大学第一医院", "doc_name", "李医生",
                "drug_info", "6901234567892,布洛芬", "prove", "1");
        // Switching the app to doctor2 leaves the patient field untouched, so balance() still
        // reads the patient's account.
        Backend.signIn((AppContext) RuntimeEnvironment.getApplication(), "doctor2", "123456");
    }

    /**
     * Reads data.total of users/g-account with the patient's cookie, so it reflects payouts made
     * by the doctor's actions.
     */
    private double balance() throws Exception {
        return Backend.call(patient, "users/g-account").getJSONObject("data").getDouble("total");
    }

    /** The pending tab lists the claim; approving it removes the row and pays the patient; the done tab then holds it. */
    @Test
    public void approveFromTheList() throws Exception {
        CheckReimburseActivity a = Robolectric.buildActivity(CheckReimburseActivity.class).setup().get();
        ListView pending = (ListView) ((ViewPager) a.findViewById(R.id.check_reimburse_pager)).getChildAt(0).findViewById(R.id.check_reimburse_list);
        // getChildCount counts laid-out rows, so this waits for layout as well as for data.
        Backend.idleUntil(() -> pending.getChildCount() > 0);
        View row = pending.getChildAt(0);
        assertEquals(name, ((TextView) row.findViewById(R.id.check_reimburse_name)).getText().toString());
        // Taken before approving so the condition below expects exactly one row fewer: 3 rows
        // before means 2 after.
        int rows = pending.getAdapter().getCount();
        row.findViewById(R.id.check_reimburse_approve).performClick();
        Backend.idleUntil(() -> pending.getAdapter().getCount() == rows - 1);
        // Only a positive total is required, not a particular amount.
        assertEquals(true, balance() > 0);

        CheckReimburseActivity again = Robolectric.buildActivity(CheckReimburseActivity.class).setup().get();
        ListView done = (ListView) ((ViewPager) again.findViewById(R.id.check_reimburse_pager)).getChildAt(1).findViewById(R.id.check_reimburse_list);
        Backend.idleUntil(() -> done.getChildCount() > 0);
        // Rows on the done tab must hide the approve button.
        assertEquals(View.GONE, done.getChildAt(0).findViewById(R.id.check_reimburse_approve).getVisibility());
    }

    /** Two claims of one month: the month shows on the first row only, also when the first row reuses the second's view. */
    @Test
    public void monthOnFirstRowOnly() throws Exception {
        // A second claim in the same month, this time with a barcode only, so two rows share one
        // month.
        String ticket = Backend.call(patient, "users/g-probability").getJSONArray("data").getJSONObject(0).getString("id");
        Backend.call(patient, "users/s-refund", "ticket_id", ticket, "hos_name", "北京大学第一医院", "doc_name", "李医生",
                "drug_info", "6901234567892", "prove", "1");
        CheckReimburseActivity a = Robolectric.buildActivity(CheckReimburseActivity.class).setup().get();
        ListView pending = (ListView) ((ViewPager) a.findViewById(R.id.check_reimburse_pager)).getChildAt(0).findViewById(R.id.check_reimburse_list);
        Backend.idleUntil(() -> pending.getAdapter().getCount() >= 2);
        // Row 1 is bound into a fresh view, and its month header must be hidden.
        View second = pending.getAdapter().getView(1, null, pending);
        assertEquals(View.GONE, second.findViewById(R.id.check_reimburse_time).getVisibility());
        // Reusing the second row's view as convertView checks that binding row 0 sets the month
        // header back to VISIBLE rather than keeping the recycled GONE.
        View first = pending.getAdapter().getView(0, second, pending);
        assertEquals(View.VISIBLE, first.findViewById(R.id.check_reimburse_time).getVisibility());
    }

    /** A refresh the server refuses (the patient is no doctor) ends as failed instead of spinning on. */
    @Test
    public void failedRefreshEnds() throws Exception {
        // Signing the app in as the patient makes the doctor's refund list call fail.
        Backend.signIn((AppContext) RuntimeEnvironment.getApplication(), name, "123456");
        CheckReimburseActivity a = Robolectric.buildActivity(CheckReimburseActivity.class).setup().get();
        Backend.settle(500);
        TextView header = CheckOrderTest.pull((PullToRefreshLayout) a.findViewById(R.id.check_reimburse_ptrl), 200);
        Backend.idleUntil(() -> header.getText().toString().equals("刷新失败"));
    }

    /** Claims approved elsewhere while paging leave page 2 empty; a further pull up then ends with nothing more. */
    @Test
    public void loadMorePastTheLastPageEnds() throws Exception {
        String doctor = Backend.cookie;
        // Files claims while the pending count is 20 or fewer, so the loop ends with at least 21
        // rows and a second page of 20 exists.
        while (Backend.call(doctor, "doc/g-refund", "type", "1").getJSONObject("data").getJSONObject("page").getInt("rows") <= 20) {
            String ticket = Backend.call(patient, "users/g-probability").getJSONArray("data").getJSONObject(0).getString("id");
            Backend.call(patient, "users/s-refund", "ticket_id", ticket, "hos_name", "北京大学第一医院", "doc_name", "李医生", "prove", "1");
        }
        CheckReimburseActivity a = Robolectric.buildActivity(CheckReimburseActivity.class).setup().get();
        View page = ((ViewPager) a.findViewById(R.id.check_reimburse_pager)).getChildAt(0);
        ListView pending = (ListView) page.findViewById(R.id.check_reimburse_list);
        // The first page holds 20 rows; only that page is waited for.
        Backend.idleUntil(() -> pending.getAdapter().getCount() == 20);
        // page_size 100 fetches the pending claims in one call; each one from index 20 on is
        // approved, so page 2 comes back empty.
        JSONArray rows = Backend.call(doctor, "doc/g-refund", "type", "1", "page_size", "100").getJSONObject("data").getJSONArray("list");
        for (int i = 20; i < rows.length(); i++) {
            Backend.call(doctor, "doc/p-refund", "id", rows.getJSONObject(i).getString("id"));
        }
        // Selecting the last loaded row puts the list at its bottom, which the pull-up needs.
        pending.setSelection(19);
        Backend.settle(100);
        PullToRefreshLayout ptrl = (PullToRefreshLayout) page.findViewById(R.id.check_reimburse_ptrl);
        CheckOrderTest.pull(ptrl, -200);
        // Child 1 of the layout is read as the footer's text view.
        TextView footer = (TextView) ptrl.getChildAt(1);
        // The first load-more succeeds even though the page it gets is empty.
        Backend.idleUntil(() -> footer.getText().toString().equals("加载成功"));
        // Two seconds let the footer leave its success state before the second pull.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        CheckOrderTest.pull(ptrl, -200);
        // Nothing is waited for here: right after the second pull the footer must already say
        // there is no more data.
        assertEquals("没有更多数据了", footer.getText().toString());
    }

    /** The detail shows the claim; approving there pays too, and a paid claim offers no approval. */
    @Test
    public void approveFromTheDetail() throws Exception {
        // The patient's own claim list gives the id of the claim filed in setUp.
        String id = Backend.call(patient, "users/g-refund").getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("id");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CheckReimburseDetailActivity.class).putExtra("id", id);
        CheckReimburseDetailActivity d = Robolectric.buildActivity(CheckReimburseDetailActivity.class, start).setup().get();
        ListView drugs = (ListView) d.findViewById(R.id.check_reimburse_detail_drugs);
        Backend.idleUntil(() -> drugs.getAdapter() != null);
        // The two drugs from the one drug_info string, in this order.
        assertEquals("阿莫西林胶囊", drugs.getAdapter().getItem(0));
        assertEquals("布洛芬", drugs.getAdapter().getItem(1));
        assertEquals("就诊患者：" + name, ((TextView) d.findViewById(R.id.check_reimburse_detail_name)).getText().toString());
        d.findViewById(R.id.check_reimburse_detail_approve).performClick();
        Backend.idleUntil(() -> d.findViewById(R.id.check_reimburse_detail_approve).getVisibility() == View.GONE);
        assertEquals(true, balance() > 0);

        // The same intent is opened again after approval; once its drugs load, the approve button
        // must stay hidden.
        CheckReimburseDetailActivity paid = Robolectric.buildActivity(CheckReimburseDetailActivity.class, start).setup().get();
        Backend.idleUntil(() -> ((ListView) paid.findViewById(R.id.check_reimburse_detail_drugs)).getAdapter() != null);
        assertEquals(View.GONE, paid.findViewById(R.id.check_reimburse_detail_approve).getVisibility());
    }
}
