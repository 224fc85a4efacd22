/*
 * Tests the "my" tab in MainActivity against the test backend, with a fresh user name for each
 * test. The first test checks the entries while logged out, then signs in, sets
 * MainActivity.login_flag and pauses and resumes so the tab reads the login again. Setting
 * login_flag to 2 brings back the logged-out name. The second test submits the user as a doctor
 * under review and replaces the saved cookie with a dead session. It then checks that the reload
 * clears the status, that the tab logs in again and shows "审核中" with a new cookie, and that the
 * entry refuses edits.
 */
package com.elvalia.yiban.fragment;

import android.widget.TextView;

import com.elvalia.yiban.Backend;
import com.elvalia.yiban.R;
import com.elvalia.yiban.activity.InviteActivity;
import com.elvalia.yiban.activity.LoginFirstActivity;
import com.elvalia.yiban.activity.MainActivity;
import com.elvalia.yiban.activity.SetActivity;
import com.elvalia.yiban.app.AppContext;
import com.elvalia.yiban.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** The "my" tab, inside MainActivity as the app shows it. */
@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {
    private AppContext app;
    /**
     * A fresh name per test, built from nanoTime, used for signUp and signIn.
     */
    private String name;

    @Before
    public void setUp() {
        Backend.start();
        app = (AppContext) RuntimeEnvironment.getApplication();
        name = "m" + System.nanoTime() % 100000000;
    }

    /**
     * Clicks the entry and returns the class name of the activity it started.
     */
    private String started(MainActivity main, int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    /** Logged out, every entry but settings asks for a login; after a login the tab shows the user and opens the entries. */
    @Test
    public void entriesNeedALoginAndTheTabFollowsIt() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // settle and clearNextStartedActivities drop whatever the startup launched, so started()
        // reads only what the click opened.
        Backend.settle(300);
        shadowOf(main).clearNextStartedActivities();
        assertEquals(LoginFirstActivity.class.getName(), started(main, R.id.my_invite));
        assertEquals(SetActivity.class.getName(), started(main, R.id.my_set));

        Backend.signUp(name);
        Backend.signIn(app, name, "123456");
        // With login_flag at 1 before pause().resume(), the tab shows the signed-in user's name.
        MainActivity.login_flag = 1;
        controller.pause().resume();
        assertEquals(name, ((TextView) main.findViewById(R.id.my_name)).getText().toString());
        assertEquals(InviteActivity.class.getName(), started(main, R.id.my_invite));

        MainActivity.login_flag = 2;
        controller.pause().resume();
        assertEquals("未登录", ((TextView) main.findViewById(R.id.my_name)).getText().toString());
    }

    /** BaseFragment: a lost session (0001) logs in again with the saved name and password, repeats the call and shows its reply. */
    @Test
    public void lostSessionLogsInAgainAndRepeatsTheCall() throws Exception {
        // users/s-doc submits doctor details, which leaves the account's authentication under
        // review as "审核中".
        Backend.call(Backend.signUp(name), "users/s-doc", "hos_name", "北京协和医院", "depart_name", "心内科", "title", "主治医师");
        Backend.signIn(app, name, "123456");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TextView status = (TextView) main.findViewById(R.id.my_authentication_text);
        Backend.idleUntil(() -> status.getText().toString().equals("审核中"));
        // Replacing the saved cookie with an unknown session makes the next call come back as a
        // lost session.
        SPUtils.put(app, "cookie", "YBSESSION=gone");
        MyFragment.login_flag = 1;
        controller.pause().resume();
        // The status is cleared as soon as the tab reloads, before the repeated call answers.
        assertEquals("", status.getText().toString());
        Backend.idleUntil(() -> status.getText().toString().equals("审核中"));
        assertNotEquals("YBSESSION=gone", SPUtils.get(app, "cookie", ""));
        main.findViewById(R.id.my_authentication).performClick();
        // An account under review cannot be edited, so the click only shows a toast.
        assertEquals("审核中信息不可修改", ShadowToast.getTextOfLatestToast());
    }
}
