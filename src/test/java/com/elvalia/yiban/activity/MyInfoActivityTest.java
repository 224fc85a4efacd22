/*
 * Tests MyInfoActivity's personal-info screen and the request plumbing it shares with other
 * screens, using Robolectric and the Backend helper. setUp starts Backend, registers a new user,
 * keeps the returned cookie and signs the app in as that user, so each test begins with an account
 * that holds no identity info. Tests press real views and wait for replies with Backend.idleUntil.
 * They then read what was stored with Backend.call under the kept cookie, which does not go
 * through the app's saved session.
 */
package com.elvalia.yiban.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.NetworkDispatcher;
import com.elvalia.yiban.Backend;
import com.elvalia.yiban.R;
import com.elvalia.yiban.app.AppContext;
import com.elvalia.yiban.base.Task;
import com.elvalia.yiban.base.VolleyUtil;
import com.elvalia.yiban.utils.SPUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyInfoActivityTest {
    private AppContext app;
    private String name;
    private String cookie;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        app = (AppContext) RuntimeEnvironment.getApplication();
        // The name is "i" plus the last eight digits of System.nanoTime(): 1234567890123 %
        // 100000000 = 67890123 gives "i67890123", so reruns do not collide with accounts made
        // earlier.
        name = "i" + System.nanoTime() % 100000000;
        cookie = Backend.signUp(name);
        // Signing in after sign-up puts this user's session in the app, and every screen built
        // later uses it.
        Backend.signIn(app, name, "123456");
    }

    private MyInfoActivity open() throws Exception {
        MyInfoActivity activity = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        // Waits until the loading dialog closes, meaning the screen's first fetch is answered,
        // before a test touches its fields.
        Backend.idleUntil(() -> !activity.loadingDialog.isShowing());
        return activity;
    }

    /** A user without identity info fills it in, picks a gender, confirms, and the stand-in holds it. */
    @Test
    public void identityInfoIsSubmitted() throws Exception {
        MyInfoActivity activity = open();
        ((EditText) activity.findViewById(R.id.my_info_name)).setText("王小明");
        activity.findViewById(R.id.my_info_sex).performClick();
        MaterialDialog choose = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Running the main looper lets the chooser's RecyclerView lay out its rows; without it
        // findViewHolderForAdapterPosition can return null.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Position 1 is the chooser's second item, which the next line checks is "女".
        choose.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("女", ((TextView) activity.findViewById(R.id.my_info_sex)).getText().toString());
        ((EditText) activity.findViewById(R.id.my_info_id)).setText("110101199001011234");
        activity.findViewById(R.id.my_info_btn).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The activity finishes itself once the reply arrives and sets result code 1, which the
        // next line checks.
        Backend.idleUntil(activity::isFinishing);
        assertEquals(1, shadowOf(activity).getResultCode());
        JSONObject info = Backend.call(cookie, "users/ginfo").getJSONObject("data");
        assertEquals("王小明", info.getString("real_name"));
        assertEquals("女", info.getString("gender"));
    }

    /** An identity number shorter than 18 is refused before anything is sent. */
    @Test
    public void shortIdNumberIsRefused() throws Exception {
        MyInfoActivity activity = open();
        ((EditText) activity.findViewById(R.id.my_info_name)).setText("王小明");
        ((TextView) activity.findViewById(R.id.my_info_sex)).setText("男");
        ((EditText) activity.findViewById(R.id.my_info_id)).setText("11010119900101");
        activity.findViewById(R.id.my_info_btn).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Nothing should be sent, so there is no event to wait for; settle(300) lets queued work
        // run before the checks.
        Backend.settle(300);
        assertEquals("身份证号格式不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // An account without identity info gets an empty JSON array as its data, so this shows
        // nothing was saved.
        assertEquals("[]", Backend.call(cookie, "users/ginfo").get("data").toString());
    }

    /** BaseActivity: a lost session (0001) logs in again with the saved name and password, repeats the call and shows its reply. */
    @Test
    public void lostSessionLogsInAgainAndRepeatsTheCall() throws Exception {
        // Stores identity info first, so the screen has a known name to show once it loads.
        Backend.call(cookie, "users/sinfo", "real_name", "赵六", "gender", "男", "id_num", "110101199001011234");
        // The first request then carries a session cookie that is not signed in, which leads
        // BaseActivity into the 0001 path.
        SPUtils.put(app, "cookie", "YBSESSION=gone");
        MyInfoActivity activity = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        EditText et = (EditText) activity.findViewById(R.id.my_info_name);
        // The name appears only after the new login succeeded and the repeated request was
        // answered.
        Backend.idleUntil(() -> et.getText().toString().equals("赵六"));
        // The saved cookie must have been replaced by the one from the new login, and the login
        // flag must still be set.
        assertNotEquals("YBSESSION=gone", SPUtils.get(app, "cookie", ""));
        assertEquals(true, SPUtils.get(app, "login", false));
    }

    /** BaseActivity: every screen sends through the app's one request queue, so opening and closing screens starts no request threads. */
    @Test
    public void screensShareTheAppsRequestQueue() {
        // Volley starts NetworkDispatcher threads when a RequestQueue starts. Threads left by
        // earlier tests are counted here too, so only a change in the count matters.
        long before = requestThreads();
        for (int i = 0; i < 3; i++) {
            // setup() followed by destroy() runs a screen through its whole lifecycle, three times
            // over.
            Robolectric.buildActivity(MyInfoActivity.class).setup().destroy();
        }
        assertEquals(before, requestThreads());
    }

    private static long requestThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    /** VolleyUtil hands the reply's data, or the server's error, to the caller's handler. */
    @Test
    public void volleyUtilHandsTheReplyToTheCaller() throws Exception {
        List<Message> got = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override public void handleMessage(Message msg) {
                // Message.obtain(msg) copies the message, because the Looper recycles the original
                // after handleMessage returns.
                got.add(Message.obtain(msg));
            }
        };
        // One right and one wrong password are sent. The replies may come back in either order, so
        // the checks below tell them apart by what.
        for (String pwd : new String[]{"123456", "000000"}) {
            Map<String, String> params = new HashMap<>();
            params.put("name", name);
            params.put("pwd", pwd);
            // 13 is the what given for a good reply; the failed login comes back with what -1, as
            // the last check shows.
            VolleyUtil.getStringVolley("login/login", params, 13, 0, new Task("login/login", params, 13, 0), handler);
        }
        Backend.idleUntil(() -> got.size() == 2);
        // The message with what 13 is the successful login; its obj is the reply's data as a JSON
        // string.
        Message ok = got.get(0).what == 13 ? got.get(0) : got.get(1);
        assertEquals(name, new JSONObject((String) ok.obj).getString("user_name"));
        assertEquals(-1, (got.get(0) == ok ? got.get(1) : got.get(0)).what);
    }
}
