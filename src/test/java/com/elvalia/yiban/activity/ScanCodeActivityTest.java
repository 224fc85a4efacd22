/*
 * Checks the medicine scanner with a real EAN-13 picture. ZXing draws the bar code, and the file
 * is handed back to the screen as if picked from the album. Each test signs up a fresh user in
 * setUp. A known code opens the info screen. When the screen is started with "from" 1, it instead
 * returns the medicine to its caller, while an unknown code only raises a toast. One test counts
 * lifecycle resumes, so that granting the camera does not start the preview twice.
 */
package com.elvalia.yiban.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.elvalia.yiban.Backend;
import com.elvalia.yiban.R;
import com.elvalia.yiban.app.AppContext;
import com.elvalia.yiban.model.Medicine;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The medicine scan: a picture's bar code is read for real, looked up, then shown or handed back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanCodeActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // The remainder keeps at most 8 digits, so names stay short and mostly distinct across
        // tests. For example, 123456789012 % 100000000 gives 56789012, and the name is
        // "s56789012".
        String name = "s" + System.nanoTime() % 100000000;
        Backend.signUp(name);
        Backend.signIn((AppContext) RuntimeEnvironment.getApplication(), name, "123456");
        // The album path needs storage access and the preview needs the camera. Both are granted
        // unless a test denies one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Picks a photo of the code from the album, as the user does. */
    static void scanPicture(Activity scanner, String gtin) throws Exception {
        // EAN13Writer checks a 13-digit code's check digit. For 6901234567892, the odd positions
        // sum to 26 and the even ones to 34, so 26 + 3×34 = 128, and the check digit is 10 − 8 =
        // 2. The 10-module margin leaves quiet zones for the decoder.
        BitMatrix m = new EAN13Writer().encode(gtin, BarcodeFormat.EAN_13, 330, 150, Collections.singletonMap(EncodeHintType.MARGIN, 10));
        Bitmap b = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) {
                // Each matrix cell becomes one black or white pixel, so the bitmap matches the
                // matrix size exactly.
                b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File f = File.createTempFile("code", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        scanner.findViewById(R.id.scanner_picture).performClick();
        // The picker intent is popped here so that it can be answered. It also stays out of the
        // way of later checks on started activities.
        Intent picker = shadowOf(scanner).getNextStartedActivity();
        shadowOf(scanner).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(f.getPath()))));
    }

    /** The camera granted on first launch: the answer and the resume after the system dialog start the preview once. */
    @Test
    public void grantedCameraResumesOnce() {
        // The camera starts denied, so the first launch asks for it, as on a fresh install.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        ActivityController<ScanCodeActivity> c = Robolectric.buildActivity(ScanCodeActivity.class).setup();
        final int[] resumes = {0};
        // The callbacks are registered after setup(), so the first launch's own resume is not
        // counted.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity a) { resumes[0]++; }
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityStarted(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        c.pause();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The grant reaches the activity while it is paused, the way the system dialog delivers
        // it. The resume follows separately.
        c.get().onRequestPermissionsResult(103, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        c.resume();
        // Only the resume that follows the dialog may count. A second resume triggered by the
        // permission answer would make this 2.
        assertEquals(1, resumes[0]);
    }

    @Test
    public void scannedMedicineIsShown() throws Exception {
        ScanCodeActivity scanner = Robolectric.buildActivity(ScanCodeActivity.class).setup().get();
        scanPicture(scanner, "6901234567892");
        // The bar-code lookup is asynchronous, so the test waits until the scanner has started its
        // next screen.
        Backend.idleUntil(() -> shadowOf(scanner).peekNextStartedActivity() != null);
        Intent next = shadowOf(scanner).getNextStartedActivity();
        assertEquals(ScanInfoActivity.class.getName(), next.getComponent().getClassName());
        ScanInfoActivity info = Robolectric.buildActivity(ScanInfoActivity.class, next).setup().get();
        assertEquals("阿莫西林胶囊", ((TextView) info.findViewById(R.id.scan_info_name)).getText().toString());
        assertEquals("6901234567892", ((TextView) info.findViewById(R.id.scan_info_code)).getText().toString());
    }

    /** From the drug step ("from" 1) the medicine goes back to the caller; an unknown code only tells the user. */
    @Test
    public void scanForCallerReturnsMedicineAndUnknownCodeIsRefused() throws Exception {
        Intent from = new Intent(RuntimeEnvironment.getApplication(), ScanCodeActivity.class).putExtra("from", 1);
        ScanCodeActivity scanner = Robolectric.buildActivity(ScanCodeActivity.class, from).setup().get();
        // This code is expected to be unknown to the server.
        scanPicture(scanner, "6920000000029");
        // String.valueOf turns a missing toast into "null", so the wait does not throw before the
        // first toast arrives.
        Backend.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("未查到该药品"));
        // A refused code leaves the scanner open, so the same screen can scan again.
        assertTrue(!scanner.isFinishing());

        scanPicture(scanner, "6920000000012");
        Backend.idleUntil(scanner::isFinishing);
        // The result code is 1 rather than RESULT_OK. The medicine comes back as a serializable
        // extra.
        assertEquals(1, shadowOf(scanner).getResultCode());
        Medicine m = (Medicine) shadowOf(scanner).getResultIntent().getSerializableExtra("medicine");
        assertEquals("硝苯地平缓释片", m.getName());
    }
}
