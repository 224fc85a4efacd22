/*
 * Tests the service tab in MainActivity against the test backend. main() builds the activity, lets
 * its startup requests settle and clears any activities they started. next() waits for the next
 * started activity and returns its class name. The claim test takes a new patient through
 * ReimburseFirstActivity and MyInfoActivity into ReimburseActivity, then saves a real name and
 * calls earn so the tab opens the wizard directly. The login test checks the scan entry while
 * logged out and the doctor's version of the tab.
 */
package com.elvalia.yiban.fragment;

import android.content.Intent;
import android.view.View;

import com.elvalia.yiban.Backend;
import com.elvalia.yiban.R;
import com.elvalia.yiban.activity.CheckReimburseActivity;
import com.elvalia.yiban.activity.LoginFirstActivity;
import com.elvalia.yiban.activity.MainActivity;
import com.elvalia.yiban.activity.MyAccountActivityTest;
import com.elvalia.yiban.activity.MyInfoActivity;
import com.elvalia.yiban.activity.ReimburseActivity;
import com.elvalia.yiban.activity.ReimburseFirstActivity;
import com.elvalia.yiban.app.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The service tab, inside MainActivity as the app shows it. */
@RunWith(RobolectricTestRunner.class)
public class ServiceFragmentTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    private static MainActivity main() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without clearing, an activity launched during startup would be read as the target of the
        // first click.
        Backend.settle(300);
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    private static String next(android.app.Activity a) throws Exception {
        // Activities can start after an asynchronous check, so the wait lasts until one is queued.
        Backend.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** A first claim goes through the profile first; once the user has claimed, the wizard opens at once. */
    @Test
    public void reimburseOpensFirstTimeFlowThenWizard() throws Exception {
        String cookie = MyAccountActivityTest.patient();
        MainActivity main = main();
        main.findViewById(R.id.service_reimburse).performClick();
        // A new patient has no claim yet, so the tab opens the first-time screen.
        assertEquals(ReimburseFirstActivity.class.getName(), next(main));

        ReimburseFirstActivity first = Robolectric.buildActivity(ReimburseFirstActivity.class).setup().get();
        first.findViewById(R.id.reimburse_first_btn).performClick();
        Backend.idleUntil(() -> shadowOf(first).peekNextStartedActivity() != null);
        Intent info = shadowOf(first).getNextStartedActivity();
        assertEquals(MyInfoActivity.class.getName(), info.getComponent().getClassName());
        // Result code 1 from the profile screen lets the first-time screen go on to the wizard.
        shadowOf(first).receiveResult(info, 1, new Intent());
        assertEquals(ReimburseActivity.class.getName(), next(first));

        // Once a real name and gender are saved and earn is called with 0, the tab goes straight
        // to the wizard.
        Backend.call(cookie, "users/sinfo", "real_name", "王小明", "gender", "男");
        MyAccountActivityTest.earn(cookie, 0);
        main.findViewById(R.id.service_reimburse).performClick();
        assertEquals(ReimburseActivity.class.getName(), next(main));
    }

    /** Logged out every entry asks for a login; a doctor gets the claim review instead of the scan and claim entries. */
    @Test
    public void entriesFollowTheLogin() throws Exception {
        MainActivity out = main();
        out.findViewById(R.id.service_code).performClick();
        assertEquals(LoginFirstActivity.class.getName(), next(out));

        // Signing in as doctor1 before main() builds the tab with the doctor's entries.
        Backend.signIn((AppContext) RuntimeEnvironment.getApplication(), "doctor1", "123456");
        MainActivity doc = main();
        // A doctor does not get the scan entry.
        assertEquals(View.GONE, doc.findViewById(R.id.service_code).getVisibility());
        doc.findViewById(R.id.service_reimburse_check).performClick();
        assertEquals(CheckReimburseActivity.class.getName(), next(doc));
    }
}
