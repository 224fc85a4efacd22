/*
 * Exercises the doctor's publishing screens for text, image, long and voice posts, signed in as
 * doctor1 before each test. A first tap on publish without a tag opens PublishTagActivity for a
 * result; pickTag drives that screen and feeds its result back to the caller, after which a second
 * tap publishes. Results are read back with doctorPost, matched by a nanoTime-based text unique to
 * the test. Pictures come from pickPhoto, which writes a small PNG and returns it as the
 * selector's result, and voice comes from record, a held touch on the recorder.
 */
package com.elvalia.yiban.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.elvalia.yiban.Backend;
import com.elvalia.yiban.R;
import com.elvalia.yiban.app.AppContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A doctor publishes text, image, long and voice posts, with tags picked in PublishTagActivity. */
@RunWith(RobolectricTestRunner.class)
public class PublishActivityTest {
    /**
     * Application cast to AppContext, as Backend.signIn takes it; tests also grant permissions on
     * it.
     */
    private AppContext app;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        app = (AppContext) RuntimeEnvironment.getApplication();
        // Must follow Backend.start, since signing in goes through Backend.
        Backend.signIn(app, "doctor1", "123456");
    }

    /** The doctor's post with this text, read back from the stand-in (null when there is none). */
    static JSONObject doctorPost(String text) throws Exception {
        // Reads up to 100 posts of user_id 1 and returns the first whose info contains the text. A
        // match by contains only works because each test's text carries a nanoTime suffix; on no
        // match it returns null, and a caller's getString then throws a NullPointerException.
        JSONArray list = Backend.call(null, "users/g-doc-index", "user_id", "1", "page_size", "100")
                .getJSONObject("data").getJSONObject("twitter_list").getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("info").contains(text)) return list.getJSONObject(i);
        }
        return null;
    }

    /** Picks the typed tag in the PublishTagActivity the screen started, and hands its result back. */
    private static void pickTag(Activity caller, String name) {
        // Takes the start-for-result the publish tap queued; asserting its class proves the tap
        // asked for a tag instead of publishing.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(PublishTagActivity.class.getName(), started.intent.getComponent().getClassName());
        PublishTagActivity tags = Robolectric.buildActivity(PublishTagActivity.class, started.intent).setup().get();
        ((EditText) tags.findViewById(R.id.publish_tag_edit)).setText(name);
        ListView suggestions = (ListView) tags.findViewById(R.id.publish_tag_list);
        // The typed name must come back as the first suggestion, so clicking row 0 selects exactly
        // that tag.
        assertEquals(name, suggestions.getAdapter().getItem(0));
        shadowOf(suggestions).performItemClick(0);
        tags.findViewById(R.id.publish_tag_btn).performClick();
        // The confirm button must finish the tag screen; its result code and intent are then
        // delivered to the caller the way a real return would.
        assertTrue(tags.isFinishing());
        shadowOf(caller).receiveResult(started.intent, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
    }

    @Test
    public void textPostNeedsATagThenGoesOut() throws Exception {
        PublishTextActivity a = Robolectric.buildActivity(PublishTextActivity.class).setup().get();
        String text = "text" + System.nanoTime();
        ((EditText) a.findViewById(R.id.publish_text_edit)).setText(text);
        // Without a tag, the tap only shows the add-tag toast, synchronously.
        a.findViewById(R.id.publish_text_btn).performClick();
        assertEquals("请添加标签", ShadowToast.getTextOfLatestToast());
        pickTag(a, "高血压");
        a.findViewById(R.id.publish_text_btn).performClick();
        // The screen finishes only after the asynchronous publish succeeds, so finishing is the
        // signal to check the toast and the server.
        Backend.idleUntil(a::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // The tags field must hold exactly the single picked name.
        assertEquals("高血压", doctorPost(text).getString("tags"));
    }

    @Test
    public void patientCannotPublish() throws Exception {
        // After ArticleActivityTest.patient(), the same steps must be refused by the server
        // instead of publishing.
        ArticleActivityTest.patient();
        PublishTextActivity a = Robolectric.buildActivity(PublishTextActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.publish_text_edit)).setText("hello");
        a.findViewById(R.id.publish_text_btn).performClick();
        pickTag(a, "儿科");
        a.findViewById(R.id.publish_text_btn).performClick();
        // The refusal shows up as a toast containing 0004, and the screen stays open so the user
        // can try again.
        Backend.idleUntil(() -> ShadowToast.getTextOfLatestToast().contains("0004"));
        assertFalse(a.isFinishing());
    }

    /** Picks one photo through the screen's grid, as the image selector hands it back. */
    private void pickPhoto(Activity a, int gridId) throws Exception {
        GridView grid = (GridView) a.findViewById(gridId);
        // The test relies on a click on cell 0 opening the image selector for a result.
        shadowOf(grid).performItemClick(0);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        File png = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A real 40x30 PNG in the cache dir gives the screen a readable file; every call
            // overwrites the same photo.png.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(png.getPath());
        // select_result carries the chosen paths as an ArrayList of strings, the form the screen
        // reads back.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        // After one pick the grid must report two cells.
        assertEquals(2, grid.getAdapter().getCount());
    }

    /** The picture uploads while the tag is picked, or, with the tag picked first by the link, once publish is tapped. */
    @Test
    public void imagePostUploadsThenGoesOut() throws Exception {
        // The read permission is granted before the screen is built, so picking a photo is not
        // held up by a permission check.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        PublishImgActivity a = Robolectric.buildActivity(PublishImgActivity.class).setup().get();
        String text = "img" + System.nanoTime();
        ((EditText) a.findViewById(R.id.publish_img_edit)).setText(text);
        pickPhoto(a, R.id.publish_img_grid);
        // This path taps publish before any tag: per the test's comment, the upload runs while
        // pickTag works the tag screen.
        a.findViewById(R.id.publish_img_btn).performClick();
        pickTag(a, "儿科");
        a.findViewById(R.id.publish_img_btn).performClick();
        Backend.idleUntil(a::isFinishing);
        // matches("\\d+") demands a single all-digit id, so one picture produced exactly one
        // uploaded file id.
        assertTrue(doctorPost(text).getString("imgs").matches("\\d+"));

        PublishImgActivity b = Robolectric.buildActivity(PublishImgActivity.class).setup().get();
        ((EditText) b.findViewById(R.id.publish_img_edit)).setText(text + "b");
        pickPhoto(b, R.id.publish_img_grid);
        // Second path: the add link picks the tag first, so the upload can only start on the
        // publish tap that follows.
        b.findViewById(R.id.publish_img_add).performClick();
        pickTag(b, "儿科");
        b.findViewById(R.id.publish_img_btn).performClick();
        Backend.idleUntil(b::isFinishing);
        assertTrue(doctorPost(text + "b").getString("imgs").matches("\\d+"));
    }

    @Test
    public void longPostNeedsTitleAndBody() throws Exception {
        PublishLongActivity a = Robolectric.buildActivity(PublishLongActivity.class).setup().get();
        // Checks run in a fixed order: an empty title is reported first, then an empty body, then
        // a missing tag.
        a.findViewById(R.id.publish_long_btn).performClick();
        assertEquals("请填写标题", ShadowToast.getTextOfLatestToast());
        String title = "title" + System.nanoTime();
        ((EditText) a.findViewById(R.id.publish_long_title)).setText(title);
        a.findViewById(R.id.publish_long_btn).performClick();
        assertEquals("请填写文章内容", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.publish_long_edit)).setText(title + " body");
        // With title and body filled, this tap only opens the tag picker.
        a.findViewById(R.id.publish_long_btn).performClick();
        pickTag(a, "糖尿病");
        a.findViewById(R.id.publish_long_btn).performClick();
        Backend.idleUntil(a::isFinishing);
        // The post is found by its body, and its title field must equal the typed title.
        assertEquals(title, doctorPost(title + " body").getString("title"));
    }

    /** With the tag picked first by the link, a long post's picture uploads once publish is tapped. */
    @Test
    public void longPostPictureUploadsWhenTagCameFirst() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        PublishLongActivity a = Robolectric.buildActivity(PublishLongActivity.class).setup().get();
        String title = "title" + System.nanoTime();
        ((EditText) a.findViewById(R.id.publish_long_title)).setText(title);
        ((EditText) a.findViewById(R.id.publish_long_edit)).setText(title + " body");
        pickPhoto(a, R.id.publish_long_grid);
        // Opens the tag picker through the add link before any publish tap, the case the test's
        // comment describes.
        a.findViewById(R.id.publish_long_add).performClick();
        pickTag(a, "糖尿病");
        a.findViewById(R.id.publish_long_btn).performClick();
        Backend.idleUntil(a::isFinishing);
        assertTrue(doctorPost(title + " body").getString("imgs").matches("\\d+"));
    }

    @Test
    public void voicePostIsRecordedUploadedAndSent() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        PublishVoiceActivity a = Robolectric.buildActivity(PublishVoiceActivity.class).setup().get();
        String title = "voice" + System.nanoTime();
        ((EditText) a.findViewById(R.id.publish_voice_edit)).setText(title);
        a.findViewById(R.id.publish_voice_btn).performClick();
        // Publishing with no recording is refused with a toast before any tag is asked for.
        assertEquals("请先录音", ShadowToast.getTextOfLatestToast());
        record(a);
        a.findViewById(R.id.publish_voice_btn).performClick();
        pickTag(a, "儿科");
        a.findViewById(R.id.publish_voice_btn).performClick();
        Backend.idleUntil(a::isFinishing);
        // The voice field must hold one all-digit id, showing the recording was uploaded before
        // the post went out.
        assertTrue(doctorPost(title).getString("voice").matches("\\d+"));
    }

    /** Holds the record button for a moment. */
    private static void record(PublishVoiceActivity a) throws Exception {
        View recorder = a.findViewById(R.id.publish_voice_recorder);
        // MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState; down at 0 and
        // up at 100 ms, with a real 100 ms sleep between, make a press of that length.
        recorder.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(100);
        recorder.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** A voice post the server refuses (a patient is no doctor) closes the loading dialog with the error. */
    @Test
    public void refusedVoicePostClosesTheLoadingDialog() throws Exception {
        ArticleActivityTest.patient();
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        PublishVoiceActivity a = Robolectric.buildActivity(PublishVoiceActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.publish_voice_edit)).setText("voice");
        record(a);
        a.findViewById(R.id.publish_voice_btn).performClick();
        pickTag(a, "儿科");
        a.findViewById(R.id.publish_voice_btn).performClick();
        // The dialog is checked right after the tap, before the refusal arrives, and again once
        // the 0004 toast shows, so it must open and then close on the error.
        assertTrue(a.loadingDialog.isShowing());
        Backend.idleUntil(() -> ShadowToast.getTextOfLatestToast().contains("0004"));
        assertFalse(a.loadingDialog.isShowing());
    }
}
