/*
 * Checks the profile screen's avatar change, from picking a picture to the upload. setUp signs in
 * a new user, and headStatus fetches that user's avatar URL through the HTTP proxy set in system
 * properties, giving 404 before and 200 after. The test plays both outside activities itself. It
 * writes a 64x48 PNG and returns its path as the picker's result, writes a 48x48 PNG to the output
 * URI the crop intent names and returns that, then waits for the activity's result code to become
 * 1.
 */
package com.elvalia.yiban.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.elvalia.yiban.Backend;
import com.elvalia.yiban.R;
import com.elvalia.yiban.app.AppContext;
import com.elvalia.yiban.base.Urls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyDataActivityTest {
    /**
     * Set in setUp; both fields refer to the user signed in for the current test.
     */
    private AppContext app;
    private String name;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        app = (AppContext) RuntimeEnvironment.getApplication();
        name = "d" + System.nanoTime() % 100000000;
        Backend.signUp(name);
        Backend.signIn(app, name, "123456");
    }

    /** HTTP status of a GET of the user's avatar from the stand-in. */
    private static int headStatus(String uid) throws Exception {
        // Needs the http.proxyHost and http.proxyPort system properties; the request goes through
        // that proxy.
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(System.getProperty("http.proxyHost"), Integer.getInteger("http.proxyPort")));
        // getResponseCode returns a 404 status without throwing, so a missing avatar reads as a
        // plain number.
        return ((HttpURLConnection) new URL(Urls.getHeadUrl(uid)).openConnection(proxy)).getResponseCode();
    }

    /** A picked picture, cropped square, is uploaded as the user's avatar. */
    @Test
    public void pickedPictureBecomesTheAvatar() throws Exception {
        String uid = app.getLoginInfo().getUser_id();
        assertEquals(404, headStatus(uid));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With checkActivities on, starting an intent no activity resolves throws, so the picker
        // and crop intents must match declared activities.
        shadowOf(app).checkActivities(true);
        MyDataActivity activity = Robolectric.buildActivity(MyDataActivity.class).setup().get();
        assertEquals(name, ((TextView) activity.findViewById(R.id.my_data_name)).getText().toString());

        File picture = new File(app.getFilesDir(), "picked.png");
        // Not square, so that the crop step is what produces the square image.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture);
        activity.findViewById(R.id.my_data_img).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture.getPath());
        // The picker answers with a list of paths under select_result; receiving it makes the
        // activity start the crop.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(6709, crop.requestCode);
        // The crop intent names where the cropped file goes, and the test writes the 48x48 square
        // there itself.
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB), "png", new File(cropped.getPath()));
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        // The avatar is checked only after the activity sets result code 1 once the upload is
        // done.
        Backend.idleUntil(() -> shadow.getResultCode() == 1);
        assertEquals(200, headStatus(uid));
    }
}
