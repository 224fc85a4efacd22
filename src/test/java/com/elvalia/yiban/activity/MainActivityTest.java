/*
 * Covers MainActivity's start-up and exit, plus the push handler and update download it relies on.
 * The start-up test binds a weixin account on the Backend before signing in and clears the static
 * MainActivity.list, so the single entry it waits for comes from this start. The other tests drive
 * dialogs through ShadowDialog and feed CustomNotificationHandler a UMessage whose custom JSON
 * names an activity and its extras. The last one forces a different version name with external
 * storage unmounted, so the offered update downloads into the app's files and fails.
 */
package com.elvalia.yiban.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elvalia.yiban.Backend;
import com.elvalia.yiban.app.AppContext;
import com.elvalia.yiban.push.CustomNotificationHandler;
import com.umeng.message.entity.UMessage;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    /** At start the app checks the version on offer (the same as its own) and loads the user's bound accounts. */
    @Test
    public void startChecksVersionAndLoadsBoundAccounts() throws Exception {
        String name = "w" + System.nanoTime() % 100000000;
        // signUp returns the new user's session cookie, which binds a weixin account through the
        // server before the app signs in.
        Backend.call(Backend.signUp(name), "users/s-th", "ttype", "weixin", "tusid", "wx" + name, "tname", "微信昵称");
        Backend.signIn((AppContext) RuntimeEnvironment.getApplication(), name, "123456");
        // list is static and outlives activities, so entries from earlier tests would otherwise be
        // counted.
        MainActivity.list.clear();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Both conditions are awaited together because the version check and the account load
        // complete separately.
        Backend.idleUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()) && MainActivity.list.size() == 1);
        assertEquals("weixin", MainActivity.list.get(0).getTtype());
    }

    /** Back asks first; the app closes only once confirmed. */
    @Test
    public void backAsksBeforeClosing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first back only opens the confirmation dialog, so the activity is still running
        // afterwards.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(main.isFinishing());
    }

    /** A push opens the screen it names, its params as extras; one naming no screen of the app opens the app. */
    @Test
    public void pushOpensItsScreenOrTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        UMessage msg = new UMessage();
        // Each param entry's key and value become a string extra, here id with the value 7.
        msg.custom = "{\"url\":\"TopicDetailActivity\",\"param\":[{\"key\":\"id\",\"value\":\"7\"}]}";
        new CustomNotificationHandler().handleMessage(app, msg);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("7", opened.getStringExtra("id"));
        // No param array this time; an unknown activity name must start GuideActivity instead.
        msg.custom = "{\"url\":\"NoSuchActivity\"}";
        new CustomNotificationHandler().handleMessage(app, msg);
        assertEquals(GuideActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** A failed update download (no external storage, so into the app's files) removes its own partial file only. */
    @Test
    public void failedUpdateKeepsTheAppsFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With external storage unmounted, the download goes to the app's files directory, where
        // the kept file also lives.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // A version name that differs from the one the backend offers, so the update dialog
        // appears.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.0";
        // A file the failed download's cleanup must leave in place.
        File kept = new File(app.getFilesDir(), "kept.txt");
        assertTrue(kept.createNewFile());
        Robolectric.buildActivity(MainActivity.class).setup();
        Backend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Backend.idleUntil(() -> "下载文件失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(kept.exists());
    }
}
