/*
 * Shows a grid of the device's image files, newest first, with an optional camera tile at position
 * 0, and finishes with the chosen file paths as its result. The adapter reads the shared images
 * and selected lists. Each tap changes selected, then refreshes the commit button and the grid.
 * Images load only after storage permission is granted, and the camera starts only after camera
 * permission, writing into cameraFile under the app's files directory. In multi mode a new photo
 * is returned together with the current selection.
 */
package com.elvalia.yiban.view.multiimage;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalia.yiban.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's images, newest first, with a camera tile first when asked. In single mode a
 * tap returns that image; in multi mode up to the given count are ticked and returned by 完成.
 * The paths go back in the EXTRA_RESULT string list.
 */
public class MultiImageSelectorActivity extends AppCompatActivity {

    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_RESULT = "select_result";
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    /**
     * The two permission codes keep the answers in onRequestPermissionsResult apart, and
     * REQUEST_CAMERA matches the photo result in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 100;
    private static final int PERMISSION_STORAGE = 101;
    private static final int PERMISSION_CAMERA = 102;

    private boolean showCamera;
    private int maxCount;
    private int mode;
    /**
     * These are paths of existing image files in query order; the adapter reads them shifted by
     * one when the camera tile is shown.
     */
    private List<String> images = new ArrayList<>();
    /**
     * Ticked paths are kept in tap order, which is the order the commit button returns.
     */
    private ArrayList<String> selected = new ArrayList<>();
    /**
     * This is the file the camera app writes to, kept across recreation so the photo result can
     * still be read.
     */
    private File cameraFile;

    private GridView grid;
    private Button btn_commit;
    private ImageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multiimage_activity);
        Intent intent = getIntent();
        showCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true);
        // These defaults match MultiImageSelector's, so an intent without extras behaves like the
        // builder's defaults.
        maxCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
        mode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
        // Restores the pending camera file, since the camera result may arrive at a recreated
        // instance.
        if (savedInstanceState != null && savedInstanceState.getString("camera_file") != null) {
            cameraFile = new File(savedInstanceState.getString("camera_file"));
        }

        grid = (GridView) findViewById(R.id.multiimage_grid);
        btn_commit = (Button) findViewById(R.id.multiimage_commit);
        findViewById(R.id.multiimage_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // Single mode returns on the first tap, so it needs no commit button.
        btn_commit.setVisibility(mode == MODE_MULTI ? View.VISIBLE : View.GONE);
        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult(selected);
            }
        });
        // Sets the button text to 完成(0/max) and keeps it disabled until something is ticked.
        updateCommit();

        adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the camera tile only when showCamera is set; otherwise it is an
                // image.
                if (showCamera && position == 0) {
                    // In multi mode a full selection blocks the camera, because a photo is
                    // returned in addition to the selection.
                    if (mode == MODE_MULTI && selected.size() >= maxCount) {
                        showLimit();
                    } else if (hasPermission(Manifest.permission.CAMERA)) {
                        openCamera();
                    } else {
                        ActivityCompat.requestPermissions(MultiImageSelectorActivity.this,
                                new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);
                    }
                    return;
                }
                // getItem accounts for the camera offset, so the position maps directly to a path.
                String path = (String) adapter.getItem(position);
                if (mode == MODE_SINGLE) {
                    ArrayList<String> result = new ArrayList<>();
                    result.add(path);
                    returnResult(result);
                } else if (selected.contains(path)) {
                    selected.remove(path);
                } else if (selected.size() >= maxCount) {
                    showLimit();
                } else {
                    selected.add(path);
                }
                updateCommit();
                adapter.notifyDataSetChanged();
            }
        });

        // Until images load, the grid shows only the camera tile, if it is enabled.
        if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            loadImages();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_STORAGE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString("camera_file", cameraFile.getAbsolutePath());
        }
    }

    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == PERMISSION_STORAGE) {
            if (granted) {
                loadImages();
            } else {
                Toast.makeText(this, "没有读取图片的权限", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == PERMISSION_CAMERA) {
            if (granted) {
                openCamera();
            } else {
                Toast.makeText(this, "没有使用相机的权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void loadImages() {
        images.clear();
        // Asks the media store for the file paths of non-empty images, newest added first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA},
                MediaStore.Images.Media.SIZE + ">0", null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with no path, or whose file is no longer on disk, are skipped.
                if (path != null && new File(path).exists()) {
                    images.add(path);
                }
            }
            cursor.close();
        }
        // Called after each load, including the load after permission is granted, so the grid
        // shows the new list.
        adapter.notifyDataSetChanged();
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no app to handle the capture intent, nothing starts and cameraFile is left as it
        // was.
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
            return;
        }
        File dir = new File(getFilesDir(), "multiimage");
        dir.mkdirs();
        // Millisecond timestamps in the name keep successive photos apart.
        cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        // The camera app gets a content Uri for a file in private storage, and the authority must
        // match a provider declared under this package name plus the suffix.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".multiimage.provider", cameraFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Before Lollipop the grant flags on the intent do not extend to the EXTRA_OUTPUT Uri, so
        // access is granted to each app that can handle the intent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            for (ResolveInfo info : getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                grantUriPermission(info.activityInfo.packageName, uri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && cameraFile != null) {
            // A photo counts only if the camera reports success and the file is non-empty;
            // otherwise the file is deleted and the reference cleared.
            if (resultCode == RESULT_OK && cameraFile.length() > 0) {
                ArrayList<String> result = new ArrayList<>();
                // In multi mode the photo is appended after the ticked images; in single mode it
                // is returned alone.
                if (mode == MODE_MULTI) {
                    result.addAll(selected);
                }
                result.add(cameraFile.getAbsolutePath());
                returnResult(result);
            } else {
                cameraFile.delete();
                cameraFile = null;
            }
        }
    }

    private void showLimit() {
        Toast.makeText(this, "最多只能选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
    }

    private void updateCommit() {
        // Shows picked over allowed, for example 完成(2/9).
        btn_commit.setText("完成(" + selected.size() + "/" + maxCount + ")");
        btn_commit.setEnabled(selected.size() > 0);
    }

    /**
     * The commit button, a single-mode tap and a kept photo all finish through here, with
     * RESULT_OK and the paths under EXTRA_RESULT.
     */
    private void returnResult(ArrayList<String> paths) {
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, paths);
        setResult(RESULT_OK, data);
        finish();
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra cell holds the camera tile when it is shown.
            return images.size() + (showCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            // Returns null for the camera tile, which is how getView recognises it.
            return showCamera ? (position == 0 ? null : images.get(position - 1)) : images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.multiimage_item, parent, false);
                SimpleDraweeView image = (SimpleDraweeView) convertView.findViewById(R.id.multiimage_image);
                // The scale type is set only when a cell is inflated, because recycled cells keep
                // it.
                image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            }
            // Each cell is a third of the grid's width tall.
            int size = parent.getWidth() / 3;
            // Layout params are set on every call, so a change in grid width also reaches recycled
            // cells.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
            SimpleDraweeView image = (SimpleDraweeView) convertView.findViewById(R.id.multiimage_image);
            TextView camera = (TextView) convertView.findViewById(R.id.multiimage_camera);
            TextView check = (TextView) convertView.findViewById(R.id.multiimage_check);
            String path = (String) getItem(position);
            if (path == null) {
                camera.setVisibility(View.VISIBLE);
                image.setVisibility(View.GONE);
                check.setVisibility(View.GONE);
                return convertView;
            }
            camera.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            // The decoded image is limited to the cell height, but never below 100 px square.
            int thumb = Math.max(size, 100);
            // Passing the old controller lets Fresco reuse it in a recycled cell.
            image.setController(Fresco.newDraweeControllerBuilder()
                    .setOldController(image.getController())
                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(path)))
                            .setResizeOptions(new ResizeOptions(thumb, thumb)).build())
                    .build());
            // A ticked image gets a ✓ on a coloured badge and is dimmed; an unticked one gets an
            // empty translucent badge.
            if (mode == MODE_MULTI) {
                boolean isSelected = selected.contains(path);
                check.setVisibility(View.VISIBLE);
                check.setText(isSelected ? "✓" : "");
                check.setBackgroundColor(isSelected ? 0xff2fa87c : 0x88000000);
                image.setAlpha(isSelected ? 0.6f : 1f);
            } else {
                check.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
