/*
 * Checks that a case record with two pictures, the second picked while the first may still be
 * uploading, is published exactly once and carries both pictures. The test signs in as doctor1,
 * sets case tags by handing a CaseTag list back as the picker's result, adds two PNGs through the
 * grid's last cell, taps publish, and then scans up to 100 posts of user_id 1 for its unique
 * symptom text.
 */
package com.elvalia.yiban.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.GridView;

import com.elvalia.yiban.Backend;
import com.elvalia.yiban.R;
import com.elvalia.yiban.app.AppContext;
import com.elvalia.yiban.model.CaseTag;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A doctor publishes a case record with pictures under case tags. */
@RunWith(RobolectricTestRunner.class)
public class PublishCaseActivityTest {
    /**
     * Application under test, used for its cache dir and for granting permissions.
     */
    private AppContext app;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        app = (AppContext) RuntimeEnvironment.getApplication();
        Backend.signIn(app, "doctor1", "123456");
        // Read permission is granted for every test here, since each one picks photos.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Picks one photo through the grid's add cell, as the image selector hands it back. */
    private void pickPhoto(PublishCaseActivity a) throws Exception {
        GridView grid = (GridView) a.findViewById(R.id.publish_case_grid);
        // The count is read again on each call, so the click always lands on the current last
        // cell, the add cell.
        shadowOf(grid).performItemClick(grid.getAdapter().getCount() - 1);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // createTempFile gives each call its own name, so the two picks are two distinct files
        // rather than one overwritten path.
        File png = File.createTempFile("photo", ".png", app.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(png.getPath());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
    }

    /** A second picture picked while the first still uploads joins the same uploads: the case goes out once. */
    @Test
    public void pictureAddedDuringAnUploadGoesOutOnce() throws Exception {
        PublishCaseActivity a = Robolectric.buildActivity(PublishCaseActivity.class).setup().get();
        String text = "case" + System.nanoTime();
        ((EditText) a.findViewById(R.id.publish_case_symptom)).setText(text);
        a.findViewById(R.id.publish_case_add).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        CaseTag tag = new CaseTag();
        tag.setId("1");
        tag.setName("高血压");
        ArrayList<CaseTag> tags = new ArrayList<>();
        tags.add(tag);
        // The tag result is delivered with result code 1 and a tags extra holding an ArrayList of
        // CaseTag, built by hand instead of through the picker screen.
        shadowOf(a).receiveResult(picker.intent, 1, new Intent().putExtra("tags", tags));
        pickPhoto(a);
        // Picked right after the first, while its upload may still be running, which is the case
        // under test.
        pickPhoto(a);
        a.findViewById(R.id.publish_case_btn).performClick();
        Backend.idleUntil(a::isFinishing);
        // Waits another 1.5 s after finishing so that a second publish, if one were sent, would
        // reach the server before the count.
        Backend.settle(1500);
        JSONArray list = Backend.call(null, "users/g-doc-index", "user_id", "1", "page_size", "100")
                .getJSONObject("data").getJSONObject("twitter_list").getJSONArray("list");
        int found = 0;
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("info").contains(text)) {
                found++;
                // Each matching post must list two comma-separated ids, one per picture.
                assertEquals(2, list.getJSONObject(i).getString("imgs").split(",").length);
            }
        }
        // Exactly one matching post: the case was published once.
        assertEquals(1, found);
    }
}
