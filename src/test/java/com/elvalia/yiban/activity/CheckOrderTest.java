package com.elvalia.yiban.activity;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elvalia.yiban.Backend;
import com.elvalia.yiban.R;
import com.elvalia.yiban.app.AppContext;
import com.elvalia.yiban.model.Order;
import com.elvalia.yiban.view.refresh.PullToRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** doctor1 reviews the patients booked with him and cancels their visits. */
@RunWith(RobolectricTestRunner.class)
public class CheckOrderTest {
    private AppContext app;
    /**
     * The nanosecond clock mod 10^8 gives a name such as u12345678, so this run's rows can be told
     * apart from rows of other runs.
     */
    private final String name = "u" + System.nanoTime() % 100000000;
    /**
     * Today's date in yyyy-MM-dd form, used both as the slot date and as the booking's reg_data.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @Before
    public void setUp() throws Exception {
        Backend.start();
        app = (AppContext) RuntimeEnvironment.getApplication();
        String patient = Backend.signUp(name);
        // Backend.cookie is read right after this sign-in as doctor1's cookie, so the order of
        // these two lines matters.
        Backend.signIn(app, "doctor1", "123456");
        String doc = Backend.cookie;
        Backend.call(doc, "doc/s-isopen", "is_open", "1");
        // visit_time is a JSON array of one day with two half-day slots of five places each; the
        // id in the reply is the schedule the patient then books against twice.
        String sid = Backend.call(doc, "doc/s-register", "hos_name", "北京朝阳医院", "price", "20", "visit_time",
                "[{\"time\":\"" + today + "\",\"detail\":[{\"time\":\"上午\",\"person\":\"5\"},{\"time\":\"下午\",\"person\":\"5\"}]}]")
                .getJSONObject("data").getString("id");
        Backend.call(patient, "users/a-user-reg", "id", sid, "reg_data", today, "reg_time_str", "上午");
        Backend.call(patient, "users/a-user-reg", "id", sid, "reg_data", today, "reg_time_str", "下午");
    }

    /** The patient's row in the list, bound afresh: the visit at that time. */
    private View row(ListView list, String time) {
        // Scans adapter items rather than child views, so rows off screen are still found; returns
        // null while the patient's row has not loaded, which the idleUntil conditions rely on.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Order o = (Order) list.getAdapter().getItem(i);
            // A null convertView inflates a new row, so the returned view reflects the item's
            // current state rather than a recycled one.
            if (name.equals(o.getReal_name()) && o.getReg_time().endsWith(time)) return list.getAdapter().getView(i, null, list);
        }
        return null;
    }

    private void cancel(ListView list, String time, int reason) {
        // The row must already exist; a null row throws a NullPointerException here.
        row(list, time).findViewById(R.id.check_order_panding_cancel).performClick();
        MaterialDialog reasons = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Feeds the choice straight into the dialog's item callback at index reason, the path a
        // tap would take; the new View only fills the clicked-view argument.
        reasons.onItemSelected(reasons, new View(reasons.getContext()), reason, reasons.getItems().get(reason), false);
    }

    /** Pulls the list by finger (down for dy > 0, up for dy < 0); returns the header's text view. */
    public static TextView pull(PullToRefreshLayout ptrl, int dy) {
        // Every event shares downTime t with rising eventTimes, so the gesture spans 110 ms of
        // event time.
        long t = SystemClock.uptimeMillis();
        ptrl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of dy/10 each: dy 200 gives y 320, 340 … 500, and dy -200 gives 280 down
            // to 100.
            ptrl.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 300 + dy * i / 10, 0));
        }
        ptrl.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
        // 300 ms of looper time let the release and any refresh start run before the header is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Child 0 is read as the header's text view; the load-more footer is read elsewhere as
        // child 1.
        return (TextView) ptrl.getChildAt(0);
    }

    /** A refresh the server refuses (a patient is no doctor) ends as failed on both lists instead of spinning on. */
    @Test
    public void failedRefreshEnds() throws Exception {
        // Signing the app in as the patient makes the doctor-only list calls fail.
        Backend.signIn(app, name, "123456");
        CheckOrderActivity check = Robolectric.buildActivity(CheckOrderActivity.class).setup().get();
        Backend.settle(500);
        // Both tabs are pulled in turn, and each header must reach the failed text on its own.
        for (int id : new int[]{R.id.check_order_panding_ptrl, R.id.check_order_finish_ptrl}) {
            TextView header = pull((PullToRefreshLayout) check.findViewById(id), 200);
            Backend.idleUntil(() -> header.getText().toString().equals("刷新失败"));
        }
    }

    /** Waiting visits are listed; one is cancelled with a given reason, one with a typed reason, and both end up finished. */
    @Test
    public void cancelVisits() throws Exception {
        CheckOrderActivity check = Robolectric.buildActivity(CheckOrderActivity.class).setup().get();
        ListView pending = (ListView) check.findViewById(R.id.check_order_panding_list);
        // Only the afternoon row is waited for; both bookings come back in the same list.
        Backend.idleUntil(() -> row(pending, "下午") != null);
        cancel(pending, "上午", 0);
        Backend.idleUntil(() -> ((TextView) row(pending, "上午").findViewById(R.id.check_order_panding_cancel)).getText().toString().equals("已取消"));
        // Reason index 3 opens EditActivity for a typed reason instead of cancelling at once, as
        // the next two lines check.
        cancel(pending, "下午", 3);
        Intent edit = shadowOf(check).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        // Result code 1 with a content extra plays the editor returning the typed reason.
        shadowOf(check).receiveResult(edit, 1, new Intent().putExtra("content", "出差"));
        Backend.idleUntil(() -> ((TextView) row(pending, "下午").findViewById(R.id.check_order_panding_cancel)).getText().toString().equals("已取消"));

        // A new activity loads again from the server, so the finished tab shows the reasons as
        // stored: index 0 as 停诊, the typed one as 出差.
        CheckOrderActivity again = Robolectric.buildActivity(CheckOrderActivity.class).setup().get();
        ListView finished = (ListView) again.findViewById(R.id.check_order_finish_list);
        Backend.idleUntil(() -> row(finished, "上午") != null);
        assertEquals("取消理由：停诊", ((TextView) row(finished, "上午").findViewById(R.id.check_order_finish_msg)).getText().toString());
        assertEquals("取消理由：出差", ((TextView) row(finished, "下午").findViewById(R.id.check_order_finish_msg)).getText().toString());
    }
}
