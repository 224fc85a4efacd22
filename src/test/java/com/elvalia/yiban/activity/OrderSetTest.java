/*
 * Drives the booking setup screens as doctor2: the list of hospital settings, the hospital form,
 * the month and day pickers, the detail page and the weekly editor. setUp signs in, keeps
 * doctor2's cookie in doc and sends is_open 1, so each test starts with booking switched on. Each
 * test has its own hospital name in hos. row() uses it to find the hospital's line in the list,
 * and saved() uses it to find the hospital's stored copy. Screens are chained by hand: a click
 * records an intent, the test builds the next activity from it and hands results back with
 * receiveResult.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elvalia.yiban.Backend;
import com.elvalia.yiban.R;
import com.elvalia.yiban.app.AppContext;
import com.elvalia.yiban.model.Authentication;
import com.elvalia.yiban.model.OrderSetHospital;
import com.elvalia.yiban.model.OrderSetTimeDetail;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** doctor2 sets up where and when patients can book. */
@RunWith(RobolectricTestRunner.class)
public class OrderSetTest {
    private AppContext app;
    /**
     * Taken from Backend.cookie right after signIn, for direct calls made as doctor2.
     */
    private String doc;
    /**
     * JUnit makes a new instance for each test, so each test gets its own hospital name, such as
     * "医院" plus 12345678.
     */
    private final String hos = "医院" + System.nanoTime() % 100000000;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        app = (AppContext) RuntimeEnvironment.getApplication();
        Backend.signIn(app, "doctor2", "123456");
        doc = Backend.cookie;
        Backend.call(doc, "doc/s-isopen", "is_open", "1");
    }

    private OrderSetActivity open() throws Exception {
        OrderSetActivity set = Robolectric.buildActivity(OrderSetActivity.class).setup().get();
        // The add button is enabled only once the screen has loaded with booking on, as
        // switchAndRows shows, so open() waits for it.
        Backend.idleUntil(() -> set.findViewById(R.id.order_set_add).isEnabled());
        return set;
    }

    /** The row of the list that shows the hospital, bound afresh, or null. */
    private static View row(ListView list, String hos) {
        // Matches by hospital name and binds the row afresh on each call, so its texts follow the
        // adapter's current data. It returns null when the hospital is absent, which lets tests
        // wait for a deletion.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (hos.equals(((OrderSetHospital) list.getAdapter().getItem(i)).getHos_name())) return list.getAdapter().getView(i, null, list);
        }
        return null;
    }

    /** The stand-in's copy of the doctor's setting for the hospital, or null. */
    private JSONObject saved(String hos) throws Exception {
        // Reads doc/g-register anew on every call, so polling it sees later saves.
        JSONArray list = Backend.call(doc, "doc/g-register").getJSONObject("data").getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            if (hos.equals(list.getJSONObject(i).getString("hos_name"))) return list.getJSONObject(i);
        }
        return null;
    }

    /**
     * Presses the positive button of the latest dialog, which is the confirmation that the row
     * buttons open.
     */
    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** On the times screen, taps the month's last day, fills the day's form, and hands its result back. */
    private static void pickLastDay(OrderSetTimeActivity time, int numId, boolean week) {
        // The grid lives in the first fragment, and its last position is the month's last day.
        GridView days = (GridView) time.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.appointment_time_grid);
        int last = days.getAdapter().getCount() - 1;
        // performItemClick with a null view still reaches the grid's click listener, which records
        // the start of OrderSetDayActivity.
        days.performItemClick(null, last, last);
        Intent pick = shadowOf(time).getNextStartedActivity();
        OrderSetDayActivity day = Robolectric.buildActivity(OrderSetDayActivity.class, pick).setup().get();
        // Pressing done with no period chosen shows the toast; ticking week then applies the day
        // to every same weekday.
        if (week) {
            day.findViewById(R.id.order_set_day_btn).performClick();
            assertEquals("请至少选择一个可预约的时间段", ShadowToast.getTextOfLatestToast());
            ((CheckBox) day.findViewById(R.id.order_set_day_week)).setChecked(true);
        }
        ((EditText) day.findViewById(numId)).setText("2");
        day.findViewById(R.id.order_set_day_btn).performClick();
        // Hands the day screen's result to the times screen, because Robolectric does not pass
        // results between built activities.
        shadowOf(time).receiveResult(pick, shadowOf(day).getResultCode(), shadowOf(day).getResultIntent());
    }

    /** A day's periods with the fee box ticked but no fee typed are handed back as ordinary ones. */
    @Test
    @SuppressWarnings("unchecked")
    public void tickedBlankFeeIsOrdinary() {
        OrderSetDayActivity day = Robolectric.buildActivity(OrderSetDayActivity.class,
                new Intent(app, OrderSetDayActivity.class).putExtra("date", "2026-12-31").putExtra("week", 4)).setup().get();
        int[] nums = {R.id.order_set_day_mor_num, R.id.order_set_day_noon_num, R.id.order_set_day_night_num};
        int[] boxes = {R.id.order_set_day_mor_check, R.id.order_set_day_noon_check, R.id.order_set_day_night_check};
        // Each of the three periods gets count 2 and its fee box ticked, with no fee typed.
        for (int i = 0; i < 3; i++) {
            ((EditText) day.findViewById(nums[i])).setText("2");
            ((CheckBox) day.findViewById(boxes[i])).setChecked(true);
        }
        day.findViewById(R.id.order_set_day_btn).performClick();
        List<OrderSetTimeDetail> times = (List<OrderSetTimeDetail>) shadowOf(day).getResultIntent().getSerializableExtra("array");
        assertEquals(3, times.size());
        for (OrderSetTimeDetail t : times) {
            // Every period comes back as ordinary: is_special 0 and money "0".
            assertEquals(0, t.getIs_special());
            assertEquals("0", t.getMoney());
        }
    }

    /** Adding a setting: hospital, department and fee, then a day's morning count applied to every same weekday. */
    @Test
    public void addSetting() throws Exception {
        OrderSetActivity set = open();
        set.findViewById(R.id.order_set_add).performClick();
        OrderSetHospitalActivity hospital = Robolectric.buildActivity(OrderSetHospitalActivity.class,
                shadowOf(set).getNextStartedActivity()).setup().get();
        // With no hospital name, the form refuses to go on.
        hospital.findViewById(R.id.order_set_hospital_next).performClick();
        assertEquals("请填写医院名称！", ShadowToast.getTextOfLatestToast());
        // Answers the latest started screen with result 1 and a content extra, so hos becomes the
        // hospital name; the department is set the same way below.
        shadowOf(hospital).receiveResult(shadowOf(hospital).getNextStartedActivity(), 1, new Intent().putExtra("content", hos));
        hospital.findViewById(R.id.order_set_hospital_department_ll).performClick();
        shadowOf(hospital).receiveResult(shadowOf(hospital).getNextStartedActivity(), 1, new Intent().putExtra("content", "儿科"));
        ((EditText) hospital.findViewById(R.id.order_set_hospital_price)).setText("30");
        // With name, department and price set, next starts OrderSetTimeActivity.
        hospital.findViewById(R.id.order_set_hospital_next).performClick();

        OrderSetTimeActivity time = Robolectric.buildActivity(OrderSetTimeActivity.class,
                shadowOf(hospital).getNextStartedActivity()).setup().get();
        pickLastDay(time, R.id.order_set_day_mor_num, true);
        time.findViewById(R.id.order_set_time_complete).performClick();

        ListView rows = (ListView) set.findViewById(R.id.order_set_list);
        // The row appears once the setting is saved and the list has reloaded.
        Backend.idleUntil(() -> row(rows, hos) != null);
        JSONObject saved = saved(hos);
        assertEquals("儿科", saved.getString("depart_name"));
        JSONArray visits = new JSONArray(saved.getString("visit_time"));
        // Any month has at least 28 days, so the last day's weekday falls at least 4 times in it,
        // and each of those days becomes a visit.
        assertTrue(visits.length() >= 4);
        assertEquals("上午", visits.getJSONObject(0).getJSONArray("detail").getJSONObject(0).getString("time"));
    }

    /** Booking as a whole closes and reopens; one hospital closes after confirming, reopens, and is deleted. */
    @Test
    public void switchAndRows() throws Exception {
        // Seeds a setting directly, so a row for hos exists before the screen loads.
        Backend.call(doc, "doc/s-register", "hos_name", hos, "price", "10", "visit_time", "[]");
        OrderSetActivity set = open();
        // Switching booking off disables the add button and stores reg_isopen 0; the second press
        // switches it back on.
        set.findViewById(R.id.order_set_switch).performClick();
        Backend.idleUntil(() -> !set.findViewById(R.id.order_set_add).isEnabled());
        assertEquals(0, Backend.call(doc, "doc/g-register").getJSONObject("data").getInt("reg_isopen"));
        set.findViewById(R.id.order_set_switch).performClick();
        Backend.idleUntil(() -> set.findViewById(R.id.order_set_add).isEnabled());

        ListView rows = (ListView) set.findViewById(R.id.order_set_list);
        // Closing a hospital asks for confirmation; once the change is saved, the label turns to
        // "开启" and is_open becomes 0.
        row(rows, hos).findViewById(R.id.order_set_open).performClick();
        confirm();
        Backend.idleUntil(() -> ((TextView) row(rows, hos).findViewById(R.id.order_set_open)).getText().toString().equals("开启"));
        assertEquals(0, saved(hos).getInt("is_open"));
        // Reopening needs no dialog, and the label goes back to "关闭".
        row(rows, hos).findViewById(R.id.order_set_open).performClick();
        Backend.idleUntil(() -> ((TextView) row(rows, hos).findViewById(R.id.order_set_open)).getText().toString().equals("关闭"));
        // Deleting also asks for confirmation; afterwards the row disappears and saved() finds
        // nothing.
        row(rows, hos).findViewById(R.id.order_set_del).performClick();
        confirm();
        Backend.idleUntil(() -> row(rows, hos) == null);
        assertNull(saved(hos));
    }

    /** From a setting's page the doctor changes its fee, then its times; each change is saved at once. */
    @Test
    public void editSetting() throws Exception {
        Backend.call(doc, "doc/s-register", "hos_name", hos, "depart_name", "儿科", "price", "10", "visit_time", "[]");
        // Stores doctor2's details from users/g-doc in the app before the screens open.
        app.saveAuthentication(Authentication.getDetail(Backend.call(doc, "users/g-doc").getJSONObject("data").toString()));
        OrderSetActivity set = open();
        ListView rows = (ListView) set.findViewById(R.id.order_set_list);
        Backend.idleUntil(() -> row(rows, hos) != null);
        row(rows, hos).findViewById(R.id.order_set_look).performClick();
        OrderSetDetailActivity detail = Robolectric.buildActivity(OrderSetDetailActivity.class,
                shadowOf(set).getNextStartedActivity()).setup().get();
        // The first write button opens the hospital form; its intent is kept so the result can be
        // matched to it.
        detail.findViewById(R.id.order_set_detail_write1).performClick();
        Intent edit = shadowOf(detail).getNextStartedActivity();
        OrderSetHospitalActivity hospital = Robolectric.buildActivity(OrderSetHospitalActivity.class, edit).setup().get();
        ((EditText) hospital.findViewById(R.id.order_set_hospital_price)).setText("25");
        // In this flow, next hands the form's result back instead of opening the times screen.
        hospital.findViewById(R.id.order_set_hospital_next).performClick();
        shadowOf(detail).receiveResult(edit, shadowOf(hospital).getResultCode(), shadowOf(hospital).getResultIntent());
        // The detail page shows the new fee at once, before the save is confirmed.
        assertEquals("25元", ((TextView) detail.findViewById(R.id.order_set_detail_price)).getText().toString());
        // the reply closes the loading dialog (the stand-in may hold the price before the reply is handled)
        Backend.idleUntil(() -> "25".equals(saved(hos).getString("price")) && !detail.loadingDialog.isShowing());

        detail.findViewById(R.id.order_set_detail_write2).performClick();
        Intent times = shadowOf(detail).getNextStartedActivity();
        OrderSetTimeActivity time = Robolectric.buildActivity(OrderSetTimeActivity.class, times).setup().get();
        // Sets an afternoon count without week, so only the one day is set and the saved list
        // holds exactly one visit.
        pickLastDay(time, R.id.order_set_day_noon_num, false);
        time.findViewById(R.id.order_set_time_complete).performClick();
        shadowOf(detail).receiveResult(times, shadowOf(time).getResultCode(), shadowOf(time).getResultIntent());
        Backend.idleUntil(() -> new JSONArray(saved(hos).getString("visit_time")).length() == 1);
        assertEquals("下午", new JSONArray(saved(hos).getString("visit_time")).getJSONObject(0).getJSONArray("detail").getJSONObject(0).getString("time"));
    }

    /** The weekly editor: a count and a special type for Tuesday's first slot, posted with the whole week. */
    @Test
    public void weeklySetting() throws Exception {
        // Builds the hospital by hand with a special fee of 50, which must be saved along with the
        // week.
        OrderSetHospital hospital = new OrderSetHospital();
        hospital.setHos_name(hos);
        hospital.setDepart_name("儿科");
        hospital.setPrice("10");
        hospital.setSpe_price("50");
        OrderSetWeekActivity week = Robolectric.buildActivity(OrderSetWeekActivity.class,
                new Intent(app, OrderSetWeekActivity.class).putExtra("hospital", hospital).putExtra("from", 1)).setup().get();
        // Moves to the week's second day, which is index 1 in the saved list checked below.
        week.findViewById(R.id.order_set_week_goright).performClick();
        week.findViewById(R.id.order_set_week_save).performClick();
        ListView slots = (ListView) week.findViewById(R.id.order_set_week_day);
        // Binds the day's first slot afresh and edits it to count 4 with the special type.
        View first = slots.getAdapter().getView(0, null, slots);
        ((EditText) first.findViewById(R.id.order_set_week_day_edit)).setText("4");
        ((RadioGroup) first.findViewById(R.id.order_set_week_day_edit_type)).check(R.id.order_set_week_day_edit_texu);
        week.findViewById(R.id.order_set_week_save).performClick();
        week.findViewById(R.id.order_set_week_btn).performClick();
        // The screen starts the next one once the post is answered, so a recorded start marks the
        // reply.
        Backend.idleUntil(() -> shadowOf(week).peekNextStartedActivity() != null);
        JSONArray days = saved(hos).getJSONArray("visit_time_v2");
        // The whole week is posted, one entry per day.
        assertEquals(7, days.length());
        JSONObject slot = days.getJSONObject(1).getJSONArray("detail").getJSONObject(0);
        assertEquals("4", slot.getString("person"));
        assertEquals(1, slot.getInt("is_special"));
        assertEquals("50", saved(hos).getString("spe_price"));
    }
}
