/*
 * Runs MultiImageSelectorActivity over three small files listed as MediaStore rows and checks
 * which grid taps it accepts and what result it returns. setUp grants the read permission, writes
 * the files and registers a provider whose every query returns the same three-row cursor. open
 * lets the builder start the picker from a plain activity, then builds the picker from the intent
 * the builder asked to start, so the picker gets exactly the extras the builder set.
 */
package com.elvalia.yiban.view.multiimage;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.elvalia.yiban.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The picker as PublishImgActivity (count) and ScanCodeActivity (single) start it, over three images in MediaStore. */
@RunWith(RobolectricTestRunner.class)
public class MultiImageSelectorTest {
    /**
     * paths[i] is the file of cursor row i; the expected result lists are built from it.
     */
    private final String[] paths = new String[3];
    private Activity caller;

    @Before
    public void setUp() throws Exception {
        // Granted before any activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A single column, DATA, holding each file's path.
        final MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        for (int i = 0; i < paths.length; i++) {
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                // Each file holds three bytes, so every path points to a file that exists.
                out.write(new byte[]{1, 2, 3});
            }
            paths[i] = f.getPath();
            rows.addRow(new Object[]{paths[i]});
        }
        // Any query on the MediaStore authority returns this same cursor, whatever its projection,
        // selection or order.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return rows; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues v) { return null; }
            public int delete(Uri uri, String s, String[] a) { return 0; }
            public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
        // A bare Activity as caller, so its shadow records the intent the builder starts.
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private MultiImageSelectorActivity open(MultiImageSelector selector) {
        selector.start(caller, 9);
        // Robolectric does not launch the requested activity, so the picker is built here from the
        // recorded intent.
        return Robolectric.buildActivity(MultiImageSelectorActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
    }

    /** count(2): a third tick, or the camera tile, is refused; an untick frees a place; 完成 returns the ticked two. */
    @Test
    public void countCapsTheTickedImages() {
        MultiImageSelectorActivity picker = open(MultiImageSelector.create(caller).showCamera(true).count(2));
        GridView grid = (GridView) picker.findViewById(R.id.multiimage_grid);
        // With showCamera(true), grid position 0 is the camera tile, so positions 1, 2 and 3 are
        // paths[0], paths[1] and paths[2].
        shadowOf(grid).performItemClick(1);
        shadowOf(grid).performItemClick(2);
        // Third tick with two already ticked: refused with a toast.
        shadowOf(grid).performItemClick(3);
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
        shadowOf(grid).performItemClick(0);
        // Two toasts so far: the refused third tick and the camera tile.
        assertEquals(2, ShadowToast.shownToastCount());
        // Unticking paths[1] frees a place, so the tap on position 3 now ticks paths[2].
        shadowOf(grid).performItemClick(2);
        shadowOf(grid).performItemClick(3);
        picker.findViewById(R.id.multiimage_commit).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Expected: the two images still ticked, paths[0] and paths[2].
        assertEquals(Arrays.asList(paths[0], paths[2]),
                shadowOf(picker).getResultIntent().getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT));
    }

    /** single(): no 完成 button, and one tap returns exactly that image. */
    @Test
    public void singleReturnsTheTappedImage() {
        // Without the camera tile, position 1 is paths[1].
        MultiImageSelectorActivity picker = open(MultiImageSelector.create(caller).showCamera(false).single());
        assertEquals(View.GONE, picker.findViewById(R.id.multiimage_commit).getVisibility());
        shadowOf((GridView) picker.findViewById(R.id.multiimage_grid)).performItemClick(1);
        assertTrue(picker.isFinishing());
        assertEquals(Arrays.asList(paths[1]),
                shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result"));
    }
}
