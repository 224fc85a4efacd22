/*
 * Drives the appointment screens under Robolectric against the backend set up by Backend.start():
 * searching and filtering hospitals, choosing a booking channel, booking a doctor and cancelling.
 * setUp signs up a fresh patient and signs it in on the app for each test. The booking tests first
 * call openToday, which logs in directly as doctor1 and opens today's morning slot at a named
 * hospital. Screens are chained by building each activity from the intent the previous one
 * started, and picker results are fed back with receiveResult. Loads are awaited with
 * Backend.idleUntil, and stored bookings are read back with the patient's cookie.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elvalia.yiban.Backend;
import com.elvalia.yiban.R;
import com.elvalia.yiban.app.AppContext;
import com.elvalia.yiban.base.Urls;
import com.elvalia.yiban.model.AppointmentDoctor;
import com.elvalia.yiban.model.AppointmentTime;
import com.elvalia.yiban.model.Hospital;
import com.elvalia.yiban.model.OrderSetHospital;
import com.elvalia.yiban.model.Place;
import com.elvalia.yiban.utils.SPUtils;
import com.elvalia.yiban.view.refresh.PullToRefreshLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A patient finds a hospital, picks a booking channel, books a doctor and cancels. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentTest {
    /**
     * The application cast to AppContext, so a test can set its city field and pass it to
     * Backend.signIn and SPUtils.
     */
    private AppContext app;
    /**
     * A patient name unique per test: nanoTime mod 100000000 keeps at most eight digits, e.g.
     * 12345678901234 gives "u78901234". The success screen is expected to echo this name.
     */
    private String name;
    /**
     * The value Backend.signUp returns, used as the cookie for direct Backend.call requests such
     * as users/g-reglist.
     */
    private String patient;
    /**
     * Today's date as yyyy-MM-dd, computed once per test instance, so the slot openToday posts,
     * the day picked in the grid and the success text all use the same string.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @Before
    public void setUp() throws Exception {
        Backend.start();
        app = (AppContext) RuntimeEnvironment.getApplication();
        name = "u" + System.nanoTime() % 100000000;
        patient = Backend.signUp(name);
        // Signing in through the app context makes the screens act for this patient;
        // hospitalOffersBookingSites later clears the "login" flag to see the logged-out path.
        Backend.signIn(app, name, "123456");
    }

    /** doctor1 opens booking at the hospital today: morning slots for one patient, as a special number at 50. */
    private String openToday(String hospital) throws Exception {
        // Logs in as doctor1 with no cookie; Backend.cookie then holds doctor1's session, and it
        // is captured into doc before any other login can replace it.
        Backend.call(null, "login/login", "name", "doctor1", "pwd", "123456");
        String doc = Backend.cookie;
        // Booking is switched on for the doctor before any schedule is posted.
        Backend.call(doc, "doc/s-isopen", "is_open", "1");
        // visit_time is a JSON array of days, each with periods. Here there is one day (today) and
        // one period (上午) with person 1, is_special 1 and money 50. That is why bookDoctor expects
        // the special-number text with 50 and a stored price of "50", although the posted
        // department price is 20. The returned data.id names this schedule and is later matched
        // against OrderSetHospital ids.
        return Backend.call(doc, "doc/s-register", "hos_name", hospital, "depart_name", "心内科", "price", "20", "visit_time",
                "[{\"time\":\"" + today + "\",\"detail\":[{\"time\":\"上午\",\"person\":\"1\",\"is_special\":1,\"money\":\"50\"}]}]")
                .getJSONObject("data").getString("id");
    }

    /** Typing in the search box lists the matching hospital and tapping it opens its page; picking a city lists that city's, 全国 every city's. */
    @Test
    public void searchOpensHospital() throws Exception {
        AppointmentActivity host = Robolectric.buildActivity(AppointmentActivity.class).setup().get();
        ListView list = (ListView) host.findViewById(R.id.order_hospital_list);
        ((EditText) host.findViewById(R.id.order_edit)).setText("朝阳");
        // The list reloads after the text change, so the test waits until exactly one hospital
        // matches before clicking row 0.
        Backend.idleUntil(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        // The started intent must target the hospital page and carry the tapped Hospital as a
        // Serializable under "hospital".
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(AppointmentHospitalActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("北京朝阳医院", ((Hospital) next.getSerializableExtra("hospital")).getHos_name());

        ((EditText) host.findViewById(R.id.order_edit)).setText("");
        // The tap starts the city picker, which is never built. Instead its answer is delivered
        // with receiveResult, using result code 1 and a Place under "place".
        host.findViewById(R.id.order_location).performClick();
        Place city = new Place();
        city.setId(2);
        city.setName("上海");
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivity(), 1, new Intent().putExtra("place", city));
        // Waiting for both the count and the first name makes sure the list shows the new city's
        // result and not the old search's one row.
        Backend.idleUntil(() -> list.getAdapter().getCount() == 1 && "上海瑞金医院".equals(((Hospital) list.getAdapter().getItem(0)).getHos_name()));
        assertEquals("上海", ((TextView) host.findViewById(R.id.order_location_text)).getText().toString());

        host.findViewById(R.id.order_location).performClick();
        // The same Place is reused with id 0 and name 全国, and four hospitals are then expected.
        city.setId(0);
        city.setName("全国");
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivity(), 1, new Intent().putExtra("place", city));
        Backend.idleUntil(() -> list.getAdapter().getCount() == 4);
    }

    /** A patient whose city is known is first shown that city's hospitals. */
    @Test
    public void listsOwnCityFirst() throws Exception {
        // The city is set before the activity is built, so the first load already uses it. The
        // value has the 市 suffix that the picker's "上海" lacks, yet the same single hospital is
        // expected.
        app.city = "上海市";
        AppointmentActivity host = Robolectric.buildActivity(AppointmentActivity.class).setup().get();
        ListView list = (ListView) host.findViewById(R.id.order_hospital_list);
        Backend.idleUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("上海瑞金医院", ((Hospital) list.getAdapter().getItem(0)).getHos_name());
    }

    /** A pull-down refresh that fails (no network) is ended, on the hospital list and on a hospital's doctors. */
    @Test
    public void failedRefreshEndsPull() throws Exception {
        AppointmentActivity host = Robolectric.buildActivity(AppointmentActivity.class).setup().get();
        AppointmentListActivity doctors = Robolectric.buildActivity(AppointmentListActivity.class,
                new Intent(app, AppointmentListActivity.class).putExtra("id", "3")).setup().get();
        // Both screens finish their first load before the network is dropped, so the failure seen
        // comes from the pull gesture and not from the initial request.
        Backend.settle(1000);
        Backend.networkDown();
        try {
            for (View view : new View[]{host.findViewById(R.id.order_ptrl), doctors.findViewById(R.id.appointment_list_ptrl)}) {
                // CheckOrderTest.pull drags each layout by 300 and returns a TextView, which must
                // come to read 刷新失败.
                TextView head = CheckOrderTest.pull((PullToRefreshLayout) view, 300);
                Backend.idleUntil(() -> "刷新失败".equals(head.getText().toString()));
            }
        } finally {
            // Restores the backend in finally, so a failed wait cannot leave later tests with the
            // network down.
            Backend.start();
        }
    }

    /** A hospital with bookable doctors offers in-app booking (after login), and the booking sites that know it open their pages. */
    @Test
    public void hospitalOffersBookingSites() throws Exception {
        // doctor1 needs an open schedule at this hospital for the page to offer in-app booking.
        openToday("北京协和医院");
        Hospital hospital = new Hospital();
        // The id set here is the one the in-app booking tap must forward as the "id" extra.
        hospital.setId("1");
        hospital.setHos_name("北京协和医院");
        hospital.setHos_img("0");
        AppointmentHospitalActivity page = Robolectric.buildActivity(AppointmentHospitalActivity.class,
                new Intent(app, AppointmentHospitalActivity.class).putExtra("hospital", hospital)).setup().get();
        // Both rows become visible only after the page's loads return, so both are awaited
        // together.
        Backend.idleUntil(() -> page.findViewById(R.id.appointment_hospital_weiyi_ll).isShown()
                && page.findViewById(R.id.appointment_hospital_this).isShown());
        page.findViewById(R.id.appointment_hospital_this).performClick();
        assertEquals("1", shadowOf(page).getNextStartedActivity().getStringExtra("id"));
        // With the "login" flag cleared, the same tap must start LoginFirstActivity instead, so
        // the flag is checked on each tap.
        SPUtils.put(app, "login", false);
        page.findViewById(R.id.appointment_hospital_this).performClick();
        assertEquals(LoginFirstActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        page.findViewById(R.id.appointment_hospital_weiyi).performClick();
        // Each booking-site screen is built from the intent the tap recorded, and its WebView's
        // last requested URL is compared.
        AppointmentWeiyiActivity site = Robolectric.buildActivity(AppointmentWeiyiActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        assertEquals("http://wy.guahao.com/hospital/hos-pumch",
                shadowOf((WebView) site.findViewById(R.id.appointment_weiyi_web)).getLastLoadedUrl());

        page.findViewById(R.id.appointment_hospital_114).performClick();
        AppointmentBeijingActivity beijing = Robolectric.buildActivity(AppointmentBeijingActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        assertEquals("http://www.bjguahao.gov.cn/",
                shadowOf((WebView) beijing.findViewById(R.id.appointment_beijing_web)).getLastLoadedUrl());

        page.findViewById(R.id.appointment_hospital_baidu_ll).performClick();
        AppointmentBaiduActivity baidu = Robolectric.buildActivity(AppointmentBaiduActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        // This site's URL is the Urls constant with the hospital name appended, and its screen
        // uses the appointment_beijing_web view id.
        assertEquals(Urls.APPOINT_BAIDU + "北京协和医院",
                shadowOf((WebView) baidu.findViewById(R.id.appointment_beijing_web)).getLastLoadedUrl());
    }

    /** From the hospital's doctors the patient picks doctor1, today's morning slot (the only period open), and sees the booking confirmed. */
    @Test
    public void bookDoctor() throws Exception {
        // sid is the id of the schedule just posted. The doctor screen may list several hospitals
        // for doctor1, and only the row with this id is selected.
        String sid = openToday("北京朝阳医院");
        AppointmentListActivity doctors = Robolectric.buildActivity(AppointmentListActivity.class,
                new Intent(app, AppointmentListActivity.class).putExtra("id", "3")).setup().get();
        ListView list = (ListView) doctors.findViewById(R.id.appointment_list);
        Backend.idleUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals("1", ((AppointmentDoctor) list.getAdapter().getItem(0)).getDoc_id());
        list.performItemClick(null, 0, 0);
        AppointmentDoctorActivity doctor = Robolectric.buildActivity(AppointmentDoctorActivity.class,
                shadowOf(doctors).getNextStartedActivity()).setup().get();
        ListView hospitals = (ListView) doctor.findViewById(R.id.appointment_doctor_list);
        // Waits until an adapter has been set at all before reading its count.
        Backend.idleUntil(() -> hospitals.getAdapter() != null);
        for (int i = 0; i < hospitals.getAdapter().getCount(); i++) {
            if (sid.equals(((OrderSetHospital) hospitals.getAdapter().getItem(i)).getId())) {
                // The radio is clicked on a row freshly bound by getView, not on a laid-out child
                // of the list.
                hospitals.getAdapter().getView(i, null, hospitals).findViewById(R.id.appointment_doctor_hospital_radio).performClick();
            }
        }
        // After settling, the first fragment in the support manager is taken to hold the day grid.
        Backend.settle(300);
        GridView days = (GridView) doctor.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.appointment_time_grid);
        for (int i = 0; i < days.getAdapter().getCount(); i++) {
            // Days are matched by getData() against today, so the click lands on today's cell
            // wherever it sits in the grid.
            if (today.equals(((AppointmentTime) days.getAdapter().getItem(i)).getData())) days.performItemClick(null, i, i);
        }
        // The period choice appears as a popup window, read through the application shadow.
        View pop = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("特需号50元", ((TextView) pop.findViewById(R.id.appointment_mor_special)).getText().toString());
        // Only a morning period was posted, so the noon button must be disabled.
        assertFalse(pop.findViewById(R.id.appointment_noon_btn).isEnabled());
        pop.findViewById(R.id.appointment_mor_btn).performClick();
        // Booking goes through a request, so the test peeks until an activity start is recorded,
        // then takes it.
        Backend.idleUntil(() -> shadowOf(doctor).peekNextStartedActivity() != null);
        AppointmentSuccessActivity done = Robolectric.buildActivity(AppointmentSuccessActivity.class,
                shadowOf(doctor).getNextStartedActivity()).setup().get();
        assertEquals("就诊时间： " + today + " 上午", ((TextView) done.findViewById(R.id.appointment_success_date)).getText().toString());
        assertEquals("就诊人： " + name, ((TextView) done.findViewById(R.id.appointment_success_user_name)).getText().toString());
        done.findViewById(R.id.appointment_success_btn).performClick();
        assertEquals(MyAppointmentActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        // Entry 0 of the patient's list is the booking just made, since the patient is new. It
        // must store the special price 50, not the department price 20.
        JSONObject mine = Backend.call(patient, "users/g-reglist").getJSONObject("data").getJSONArray("list").getJSONObject(0);
        assertEquals("50", mine.getString("price"));
    }

    /** The patient cancels a waiting appointment from the list; the row and the stand-in show it cancelled. */
    @Test
    public void cancelAppointment() throws Exception {
        String sid = openToday("北京大学第一医院");
        // The booking is made directly on the backend, so the list screen opens with one waiting
        // entry for today's morning.
        Backend.call(patient, "users/a-user-reg", "id", sid, "reg_data", today, "reg_time_str", "上午");
        MyAppointmentActivity mine = Robolectric.buildActivity(MyAppointmentActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) mine.findViewById(R.id.my_appointment_list);
        // Waiting on both the adapter count and the child count makes sure a row view is laid out
        // before getChildAt(0).
        Backend.idleUntil(() -> rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1);
        TextView cancel = (TextView) rows.getChildAt(0).findViewById(R.id.my_appointment_cancel);
        assertEquals("取消预约", cancel.getText().toString());
        // Cancelling asks for confirmation in a MaterialDialog, and its positive button is pressed
        // next.
        cancel.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The same TextView is kept, so the row must change its text in place.
        Backend.idleUntil(() -> cancel.getText().toString().equals("已取消"));
        assertFalse(mine.loadingDialog.isShowing());
        // The backend must record the cancellation on the entry as user_cancel 1.
        assertEquals(1, Backend.call(patient, "users/g-reglist").getJSONObject("data").getJSONArray("list").getJSONObject(0).getInt("user_cancel"));
    }
}
