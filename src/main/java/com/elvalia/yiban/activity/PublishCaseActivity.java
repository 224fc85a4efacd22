/*
 * Lets the user compose a case from symptom text, treatment text, up to nine images and at least
 * one tag, then posts it to doc/add-bingli. Picked images are held in two parallel lists:
 * imagePaths feeds the grid and ends with a "" add cell, and imageFiles holds the upload results.
 * An upload loop, driven by handler messages, sends one image at a time until every FileImage has
 * a file id. Tags come back from PublishCaseTagActivity through onActivityResult and are mirrored
 * as names in the horizontal tag strip. When publish is pressed while uploads remain,
 * pendingSubmit makes the loop call submitCase once the last image has its id.
 */
package com.elvalia.yiban.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.RecyclerCommonAdapter;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.adapter.ListCommonAdapter;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.model.CaseTag;
import com.elvalia.yiban.model.FileImage;
import com.elvalia.yiban.utils.ImageUtils;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.MyMesureGridView;
import com.elvalia.yiban.view.multiimage.MultiImageSelector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发布病例页面
 */
public class PublishCaseActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView tagRecyclerView;
    private ListCommonAdapter imageAdapter;
    private EditText symptomEdit;
    private EditText treatEdit;
    private MyMesureGridView imageGrid;
    private Button addButton;
    private RecyclerCommonAdapter tagAdapter;
    /**
     * Grid source: one path per picked image, followed by a "" entry that draws the add cell. The
     * "" entry is dropped when nine images fill the grid, so index i here always matches index i
     * in imageFiles.
     */
    private List<String> imagePaths = new ArrayList<String>();
    /**
     * Upload results in the same order as the image entries of imagePaths; a FileImage whose file
     * id is empty still has to be uploaded.
     */
    private List<FileImage> imageFiles = new ArrayList<FileImage>();
    private TextView publishButton;
    /**
     * Set when publish is pressed while some image still lacks an id; uploadPendingImages then
     * calls submitCase once none are left.
     */
    private boolean pendingSubmit = false;
    /**
     * Set while an upload of the loop is in flight, so a second loop is not started beside it.
     */
    private boolean uploading = false;
    /**
     * Names shown in the tag strip, one per entry of tags, plus a trailing "" add cell.
     */
    private List<String> tagNames = new ArrayList<>();
    /**
     * Index in imageFiles of the image whose upload is in flight, or -1 after a deletion so that
     * the pending response is not stored.
     */
    private int editingImageIndex;
    /**
     * Tags returned by PublishCaseTagActivity; on publish they are sent as both names and ids.
     */
    private List<CaseTag> tags = new ArrayList<>();
    private int tagDelPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_case);
        initHandler();
        initViews();
    }

    private void initHandler() {
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    // 8: an image upload finished. The returned FileImage replaces the empty one
                    // at editingImageIndex, and the loop moves on to the next image without an id.
                    case 8:
                        if(editingImageIndex != -1){
                            imageFiles.set(editingImageIndex, (FileImage)msg.obj);
                        }
                        uploadPendingImages();
                        break;
                    // 112: the case was posted, so the page closes.
                    case 112:
                        if(loadingDialog != null){
                            loadingDialog.dismiss();
                        }
                        ToastUtil.showShort(application, "发布成功");
                        finish();
                        break;
                    case -1:
                        // A failed upload ends the loop; the next pick or publish starts it again.
                        uploading = false;
                        if(loadingDialog != null){
                            loadingDialog.dismiss();
                        }
                        ToastUtil.showShort(application, (String)msg.obj);
                        break;
                    // -3: the loop runs again, and because the current image still has an empty
                    // id, the same image is sent once more.
                    case -3:
                        uploadPendingImages();
                        break;
                }
            }
        };
    }

    private void initViews() {
        publishButton = (TextView) findViewById(R.id.publish_case_btn);
        symptomEdit = (EditText) findViewById(R.id.publish_case_symptom);
        treatEdit = (EditText) findViewById(R.id.publish_case_treat);
        imageGrid = (MyMesureGridView) findViewById(R.id.publish_case_grid);
        addButton = (Button) findViewById(R.id.publish_case_add);
        tagRecyclerView = (RecyclerView) findViewById(R.id.publish_case_tag);
        tagRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        publishButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        // The "" entry is the add cell; picked paths are inserted in front of it.
        imagePaths.add("");
        imageAdapter = new ListCommonAdapter<String>(this, R.layout.item_img, imagePaths) {
            @Override
            public void convert(final ViewHolder holder, String s) {
                // An empty path draws the add icon and hides the delete button.
                if (s.equals("")) {
                    holder.setImageResource(R.id.img_item, R.mipmap.icon_topic_img_add);
                    holder.setVisible(R.id.img_del, false);
                } else {
                    holder.setImageBitmap(R.id.img_item, ImageUtils.compressPath(s));
                    holder.setVisible(R.id.img_del, true);
                }
                holder.setOnClickListener(R.id.img_del, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With nine images in the grid the add cell is gone, so it is put back
                        // before the removal; without this, the grid would offer no way to add
                        // images again.
                        if (!imagePaths.get(imagePaths.size() - 1).equals("")) {
                            imagePaths.add("");
                        }
                        imagePaths.remove(holder.getItemPosition());
                        imageFiles.remove(holder.getItemPosition());
                        // Entries after the removed one shift down by one, so the upload still in
                        // flight must not be written back to its old index.
                        editingImageIndex = -1;
                        imageAdapter.notifyDataSetChanged();
                        updateSubmitEnabled();
                    }
                });
            }
        };
        imageGrid.setAdapter(imageAdapter);
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the add cell opens the picker; tapping an image does nothing.
                if (imagePaths.get(position).equals("")) {
                    requestImagePick();
                }
            }
        });
        // The trailing "" entry is the add cell of the tag strip.
        tagNames.add("");
        tagAdapter = new RecyclerCommonAdapter<String>(this, R.layout.item_publish_case_tag, tagNames) {
            @Override
            public void convert(final ViewHolder holder, String s) {
                if (s.equals("")) {
                    holder.setVisible(R.id.publish_case_tag_text, false);
                    holder.setVisible(R.id.publish_case_tag_num, false);
                    holder.setVisible(R.id.publish_case_tag_add, true);
                } else {
                    holder.setVisible(R.id.publish_case_tag_text, true);
                    holder.setVisible(R.id.publish_case_tag_num, true);
                    holder.setVisible(R.id.publish_case_tag_add, false);
                    holder.setText(R.id.publish_case_tag_text, s);
                    // Numbered from one, so the tag at position 0 is labelled 标签1.
                    holder.setText(R.id.publish_case_tag_num, "标签" + (holder.getItemPosition() + 1));
                }
                holder.setOnClickListener(R.id.publish_case_tag_ll, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is kept until the dialog is answered.
                        tagDelPosition = holder.getItemPosition();
                        // The answer arrives in refresh under the key "tag_del".
                        mDialogUtils.showTips("tag_del", "是否删除该标签");
                    }
                });
                holder.setOnClickListener(R.id.publish_case_tag_add, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openTagPicker();
                    }
                });
            }
        };
        tagRecyclerView.setAdapter(tagAdapter);
        treatEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitEnabled();
            }
        });
        symptomEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitEnabled();
            }
        });
    }

    /**
     * Uploads the first image whose FileImage has no id and then returns; handler messages 8 and
     * -3 call back in, so images go up one at a time in list order. For example, with three images
     * where only the second has an id, index 0 is sent, then index 2, and then a waiting publish
     * is submitted.
     */
    private void uploadPendingImages() {
        for (int i = 0; i < imageFiles.size(); i++) {
            if (imageFiles.get(i).getFile_id().equals("")) {
                editingImageIndex = i;
                // The image is read from its path, compressed and saved to a file before it is
                // uploaded.
                Bitmap bitmap = ImageUtils.compressBitmap(ImageUtils.bitmapFromUrl(imagePaths.get(i)));
                uploading = true;
                // The response comes back as message 8.
                uploadImage("files/up-file", "img", ImageUtils.saveBitmapFile(application, bitmap), null, 8);
                return;
            }
        }
        // No image lacks an id, so the loop ends here.
        uploading = false;
        if (pendingSubmit) {
            submitCase();
        }
    }

    /**
     * Empty symptom or treatment text is left out of the request. Image ids are joined with
     * commas, so ids a, b and c become "a,b,c". tags and tag_ids are built in the same order, so
     * the i-th name matches the i-th id; both keys are always sent, and are empty when there are
     * no tags.
     */
    private void submitCase() {
        Map<String, String> map = new HashMap<>();
        if (!symptomEdit.getText().toString().trim().equals("")) {
            map.put("bqzz", symptomEdit.getText().toString().trim());
        }
        if (!treatEdit.getText().toString().trim().equals("")) {
            map.put("zlfa", treatEdit.getText().toString().trim());
        }
        if (imageFiles.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < imageFiles.size(); i++) {
                if (i < imageFiles.size() - 1) {
                    builder.append(imageFiles.get(i).getFile_id()+",");
                } else {
                    builder.append(imageFiles.get(i).getFile_id());
                }
            }
            map.put("imgs", builder.toString());
        }
        StringBuilder builder1 = new StringBuilder();
        StringBuilder builder2 = new StringBuilder();
        for (int i = 0; i < tags.size(); i++) {
            if (i < tags.size()-1) {
                builder1.append(tags.get(i).getName()+",");
                builder2.append(tags.get(i).getId()+",");
            } else {
                builder1.append(tags.get(i).getName());
                builder2.append(tags.get(i).getId());
            }
        }
        map.put("tags", builder1.toString());
        map.put("tag_ids", builder2.toString());
        // Success arrives as message 112; a failure arrives as -1.
        getStringVolley("doc/add-bingli", map, 112);
    }

    private void openTagPicker() {
        Intent intent = new Intent(this, PublishCaseTagActivity.class);
        // The current tags are passed so the picker opens with them; its answer returns under
        // request code 1.
        intent.putExtra("tags", (Serializable) tags);
        startActivityForResult(intent, 1);
    }

    /**
     * Enables addButton when the symptom text, the treatment text or the image list holds
     * anything, and disables it when all three are empty.
     */
    private void updateSubmitEnabled() {
        if (symptomEdit.getText().toString().trim().equals("") &&
                treatEdit.getText().toString().trim().equals("") &&
                imageFiles.size() == 0) {
            addButton.setEnabled(false);
        } else {
            addButton.setEnabled(true);
        }
    }

    @Override
    public void refresh(Object... args) {
        // args are the dialog key and whether it was confirmed; the tag position is tagDelPosition.
        switch ((String)args[0]) {
            case "tag_del":
                if ((boolean)args[1]) {
                    // An int position selects remove(int index) rather than remove(Object).
                    tagNames.remove(tagDelPosition);
                    // The add cell is last in tagNames, so the same position names the same tag in
                    // tags and in tagNames.
                    tags.remove(tagDelPosition);
                    tagAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Result code 1 is what PublishCaseTagActivity sets on confirm; the list it
                // returns replaces tags.
                if (resultCode == 1) {
                    tags = (List<CaseTag>) data.getSerializableExtra("tags");
                    if (tags.size() > 0) {
                        tagNames.clear();
                        for (int i = 0; i < tags.size(); i++) {
                            tagNames.add(tags.get(i).getName());
                        }
                        // The add cell goes back at the end after the names are rebuilt.
                        tagNames.add("");
                        // Once tags are chosen, the strip takes the place of the add button.
                        addButton.setVisibility(View.GONE);
                        tagRecyclerView.setVisibility(View.VISIBLE);
                        tagAdapter.notifyDataSetChanged();
                    } else {
                        // With no tags, the button comes back with its required-tag label.
                        addButton.setText("点击添加标签（必填）");
                        addButton.setVisibility(View.VISIBLE);
                        tagRecyclerView.setVisibility(View.GONE);
                    }
                }
                break;
            case 9:
                if (resultCode == Activity.RESULT_OK) {
                    // Paths chosen in MultiImageSelector, in selection order.
                    List<String> paths = data.getStringArrayListExtra("select_result");
                    // Each path goes in front of the add cell and gets an empty FileImage, which
                    // marks it as not yet uploaded.
                    for (int i = 0; i < paths.size(); i++) {
                        imagePaths.add(imagePaths.size() - 1, paths.get(i));
                        imageFiles.add(new FileImage());
                    }
                    // Nine images plus the add cell make ten entries; the add cell is then
                    // removed, which caps the grid at nine images.
                    if (imagePaths.size() == 10) {
                        imagePaths.remove(imagePaths.size() - 1);
                    }
                    imageAdapter.notifyDataSetChanged();
                    // Uploading starts as soon as images are picked, not at publish, unless the
                    // loop is already running and will reach the new images.
                    if (!uploading) {
                        uploadPendingImages();
                    }
                    updateSubmitEnabled();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.publish_case_btn:
                // Without tags the case is not posted. Uploads are started and the tag picker
                // opens instead.
                if (tags.size() == 0) {
                    if (!uploading) {
                        uploadPendingImages();
                    }
                    openTagPicker();
                } else {
                    // At least one of symptom, treatment or images must be filled in.
                    if (!symptomEdit.getText().toString().trim().equals("") ||
                            !treatEdit.getText().toString().trim().equals("") ||
                            imageFiles.size() != 0) {
                        showLoadingDialog();
                        for (int i = 0; i < imageFiles.size(); i++) {
                            if (imageFiles.get(i).getFile_id().equals("")) {
                                // Waits for the upload loop, which calls submitCase after the last
                                // image gets its id. The loop starts here unless it is running.
                                pendingSubmit = true;
                                if (!uploading) {
                                    uploadPendingImages();
                                }
                                return;
                            }
                        }
                        // Every image already has an id, so the case is posted at once.
                        submitCase();
                    } else {
                        ToastUtil.showShort(application, "病情症状、治疗方案和图片请至少填写一项");
                    }
                }
                break;
            case R.id.publish_case_add:
                openTagPicker();
                break;
        }
    }

    private void requestImagePick() {
        // READ_EXTERNAL_STORAGE is only checked from API 16 onward; on older versions the picker
        // opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            String rationale = getString(R.string.permission_rationale);
            // After a grant, onRequestPermissionsResult calls requestImagePick again under request
            // code 101.
            requestPermissionWithRationale(Manifest.permission.READ_EXTERNAL_STORAGE, rationale,
                    101);
        } else {
            // count limits the pick to the free slots. The grid holds nine images plus the add
            // cell, so with three images (size 4), at most 10 - 4 = 6 more can be picked. The
            // result returns under request code 9.
            MultiImageSelector.create(application)
                    .showCamera(true)
                    .count(10 - imagePaths.size())
                    .start(this, 9);
        }
    }

    private void requestPermissionWithRationale(final String permission, final String rationale,
                                                final int requestCode) {
        // The explanation dialog appears only when the system reports that a rationale is due; its
        // OK button asks again, and cancel does nothing.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new AlertDialog.Builder(this).setTitle(R.string.permission_dialog_title)
                    .setMessage(rationale)
                    .setPositiveButton(R.string.permission_dialog_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat
                                            .requestPermissions(PublishCaseActivity.this,
                                                    new String[]{permission}, requestCode);
                                }
                            })
                    .setNegativeButton(R.string.permission_dialog_cancel, null)
                    .create()
                    .show();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Any other request code is passed to the base class.
        if (requestCode == 101) {
            // A denial leaves the picker closed.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestImagePick();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
