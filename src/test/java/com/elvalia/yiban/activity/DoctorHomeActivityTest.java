/*
 * Tests DoctorHomeActivity, a doctor's public page, under Robolectric against the backend:
 * following, booking, collecting a post, sharing, and a load-more whose request fails. open()
 * starts the page for a doctor id and returns once the name field has text. The class also holds
 * helpers used by other test classes: choose taps a labelled item of the latest menu dialog, row
 * binds a fresh list row, and failedPullUp pulls past the last post while requests to one path
 * fail, then restores the default ProxySelector.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elvalia.yiban.Backend;
import com.elvalia.yiban.R;
import com.elvalia.yiban.app.AppContext;
import com.elvalia.yiban.model.AppointmentDoctor;
import com.elvalia.yiban.view.refresh.PullToRefreshLayout;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ProxySelector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DoctorHomeActivityTest {
    private AppContext app;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        app = (AppContext) RuntimeEnvironment.getApplication();
    }

    /**
     * The id extra picks the doctor; non-empty text in the name field marks the profile as bound.
     */
    private DoctorHomeActivity open(String id) throws Exception {
        Intent intent = new Intent(app, DoctorHomeActivity.class).putExtra("id", id);
        DoctorHomeActivity home = Robolectric.buildActivity(DoctorHomeActivity.class, intent).setup().get();
        TextView name = (TextView) home.findViewById(R.id.doctor_home_name);
        Backend.idleUntil(() -> name.getText().length() > 0);
        return home;
    }

    /** A patient follows a doctor from the doctor's page, sees it in the stand-in, and unfollows. */
    @Test
    public void followAndUnfollow() throws Exception {
        String name = "u" + System.nanoTime() % 100000000;
        String cookie = Backend.signUp(name);
        Backend.signIn(app, name, "123456");
        DoctorHomeActivity home = open("1");
        assertEquals("张医生", ((TextView) home.findViewById(R.id.doctor_home_name)).getText().toString());
        TextView follow = (TextView) home.findViewById(R.id.doctor_home_follow);
        TextView fans = (TextView) home.findViewById(R.id.doctor_home_fans);
        // Skips the three-character label in front of the count, so 粉丝：12 parses as 12.
        int before = Integer.parseInt(fans.getText().toString().substring(3));
        follow.performClick();
        Backend.idleUntil(() -> follow.getText().toString().equals("已关注"));
        // The fan count on screen must rise by exactly one along with the label.
        assertEquals("粉丝：" + (before + 1), fans.getText().toString());
        JSONArray mine = Backend.call(cookie, "users/g-m-attention").getJSONObject("data").getJSONArray("list");
        // A fresh patient follows no one else, so the first attention entry must be doctor 1.
        assertEquals("1", mine.getJSONObject(0).getString("doc_id"));
        follow.performClick();
        Backend.idleUntil(() -> follow.getText().toString().equals("+关注"));
        // Unfollowing must leave the attention list empty again.
        assertEquals(0, Backend.call(cookie, "users/g-m-attention").getJSONObject("data").getJSONArray("list").length());
    }

    /** Booking from a doctor's page whose booking is open hands the booking screen the doctor it shows. */
    @Test
    public void bookOpensBookingForThisDoctor() throws Exception {
        // Backend.cookie is read right after this call as doctor2's cookie, while the app itself
        // is signed in as a patient further down.
        Backend.call(null, "login/login", "name", "doctor2", "pwd", "123456");
        String doc = Backend.cookie;
        // An empty visit_time array is enough for the registration; is_open 1 then opens booking.
        Backend.call(doc, "doc/s-register", "hos_name", "北京大学第一医院", "price", "20", "visit_time", "[]");
        Backend.call(doc, "doc/s-isopen", "is_open", "1");
        ArticleActivityTest.patient();
        DoctorHomeActivity home = open("2");
        home.findViewById(R.id.doctor_home_order).performClick();
        // The intent is taken without waiting, so the click must start the booking screen at once.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AppointmentDoctorActivity.class.getName(), next.getComponent().getClassName());
        // The doctor travels as a serialized AppointmentDoctor under the doc key.
        assertEquals("2", ((AppointmentDoctor) next.getSerializableExtra("doc")).getDoc_id());
        AppointmentDoctorActivity booking = Robolectric.buildActivity(AppointmentDoctorActivity.class, next).setup().get();
        TextView doctor = (TextView) booking.findViewById(R.id.appointment_doctor_name);
        // The booking screen loads the name by itself, and it must match doctor 2.
        Backend.idleUntil(() -> doctor.getText().toString().equals("李医生"));
    }

    /** Taps the item of the menu dialog shown last. */
    public static void choose(String item) {
        MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Finds the index by label and calls the dialog's selection callback directly; an unknown
        // label gives index -1.
        menu.onItemSelected(menu, new View(menu.getContext()), menu.getItems().indexOf(item), item, false);
    }

    /** The view of row i of a list, as the adapter binds it. */
    public static View row(ListView list, int i) {
        // A null convertView forces a fresh inflate, so the row reflects its current item.
        return list.getAdapter().getView(i, null, list);
    }

    /** Another doctor collects a post from the author's page. */
    @Test
    public void doctorCollectsPost() throws Exception {
        Backend.call(null, "login/login", "name", "doctor1", "pwd", "123456");
        // doctor1 posts with the cookie that login/login leaves in Backend.cookie; the reply's id
        // is matched at the end.
        String id = Backend.call(Backend.cookie, "doc/p-twitter", "text", "秋季注意预防流感").getJSONObject("data").getString("id");
        Backend.signIn(app, "doctor2", "123456");
        DoctorHomeActivity home = open("1");
        ListView list = (ListView) home.findViewById(R.id.doctor_home_article_list);
        Backend.idleUntil(() -> list.getAdapter().getCount() > 0);
        // The more button on the first row opens the menu whose 收藏 item collects the post.
        row(list, 0).findViewById(R.id.home_follow_more).performClick();
        choose("收藏");
        Backend.idleUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // Backend.cookie now holds doctor2's session from signIn; index 0 of doctor1's post list
        // must be the new post, with is_collect 1.
        JSONArray posts = Backend.call(Backend.cookie, "users/g-doc-index", "user_id", "1").getJSONObject("data")
                .getJSONObject("twitter_list").getJSONArray("list");
        assertEquals(id, posts.getJSONObject(0).getString("id"));
        assertEquals(1, posts.getJSONObject(0).getInt("is_collect"));
    }

    /** The header's share choice shares the doctor's page instead of opening the report screen. */
    @Test
    public void headerShareSharesThePage() throws Exception {
        ArticleActivityTest.patient();
        DoctorHomeActivity home = open("1");
        home.findViewById(R.id.doctor_home_share1).performClick();
        choose("分享给朋友");
        // No activity may start; the share sheet is an AlertDialog, and its first item is clicked.
        assertNull(shadowOf(home).getNextStartedActivity());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Backend.idleUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Pulls the page up past the last post while the next page fails; returns the footer's text view. */
    static TextView failedPullUp(android.app.Activity a, int scroll, int ptrl, String path) throws Exception {
        // The selector returned by Backend.failing is restored in finally, even if a step throws,
        // so later tests reach the backend again.
        ProxySelector normal = Backend.failing(path);
        try {
            // A large scroll reaches the bottom of the page, which the pull-up needs.
            a.findViewById(scroll).scrollTo(0, 100000);
            PullToRefreshLayout layout = (PullToRefreshLayout) a.findViewById(ptrl);
            CheckOrderTest.pull(layout, -200);
            Backend.settle(500);
            // Child 1 of the layout is the footer, read after 500 ms of settling.
            return (TextView) layout.getChildAt(1);
        } finally {
            ProxySelector.setDefault(normal);
        }
    }

    /** A next page of the doctor's posts that fails ends the load-more as failed instead of spinning on. */
    @Test
    public void failedNextPageEnds() throws Exception {
        // Eleven posts mean the first load shows at least ten with more left over, so a pull-up
        // asks for another page.
        for (int i = 0; i < 11; i++) {
            ArticleActivityTest.newPost("page" + i);
        }
        DoctorHomeActivity home = open("1");
        ListView list = (ListView) home.findViewById(R.id.doctor_home_article_list);
        Backend.idleUntil(() -> list.getAdapter().getCount() >= 10);
        // Only g-doc-index fails, the path that serves the next page of posts.
        assertEquals("加载失败", failedPullUp(home, R.id.doctor_home_scroll, R.id.doctor_home_ptrl, "users/g-doc-index").getText().toString());
    }
}
