/*
 * Collects the license part of the doctor authentication form: up to two license photos and a
 * practice certificate number. list_url holds the chosen image paths, followed by an empty string
 * for the add cell while there is room. list_img holds one FileImage per path at the same index,
 * and its file id stays empty until its upload succeeds. After images are picked, upimg uploads
 * the first one without an id; the reply stores the returned FileImage at up_position and calls
 * upimg again, so uploads run one at a time. checkParam must pass before setParam sends the joined
 * ids and the number.
 */
package com.elvalia.yiban.fragment;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.ListCommonAdapter;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.base.BaseFragment;
import com.elvalia.yiban.model.FileImage;
import com.elvalia.yiban.utils.ImageUtils;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.MyMesureGridView;
import com.elvalia.yiban.view.multiimage.MultiImageSelector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 医生认证：上传医生执照
 */
public class AuthenticationLicenseFragment extends BaseFragment {
    private View view;
    /**
     * Paths shown in the grid. The trailing empty string is the add cell, removed once two images
     * are chosen.
     */
    private List<String> list_url = new ArrayList<String>();
    private List<FileImage> list_img = new ArrayList<FileImage>();
    private MyMesureGridView gv_img;
    private ListCommonAdapter adapter;
    private EditText et_zhiye;
    /**
     * Index in both lists of the image being uploaded, or -1 after a deletion, so a late reply is
     * not stored at an index that has since shifted.
     */
    private int up_position;
    /** True while an upload is in flight; any reply to it (success or failure) clears it. */
    private boolean uploading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_authentication_license, container, false);
        initHandler();
        initView();
        return view;
    }

    private void initHandler() {
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Every reply closes the dialog and clears uploading first, so after a failure
                // (what -1) the pending images wait for checkParam to restart them.
                if (baseActivity.loadingDialog != null) baseActivity.loadingDialog.dismiss();
                uploading = false;
                switch (msg.what) {
                    case -1:
                        ToastUtil.showShort(application, (String) msg.obj);
                        break;
                    case 8:
                        // With up_position at -1 the returned image is dropped; upimg then
                        // re-uploads whatever still has an empty id, including a photo whose reply
                        // was dropped.
                        if (up_position != -1) list_img.set(up_position, (FileImage) msg.obj);
                        upimg();
                        break;
                }
            }
        };
    }

    private void initView() {
        gv_img = (MyMesureGridView) view.findViewById(R.id.authentication_licence_img_grid);
        et_zhiye = (EditText) view.findViewById(R.id.authentication_licence_zhiye);
        list_url.add("");
        adapter = new ListCommonAdapter<String>(baseActivity, R.layout.item_publish_img, list_url) {
            @Override
            public void convert(ViewHolder holder, String path) {
                if (path.equals("")) {
                    holder.setImageResource(R.id.publish_img_item, R.mipmap.icon_img_add);
                    holder.setVisible(R.id.publish_img_del, false);
                } else {
                    Bitmap bitmap = ImageUtils.compressPath(path);
                    holder.setImageBitmap(R.id.publish_img_item, bitmap);
                    holder.setVisible(R.id.publish_img_del, true);
                }
                holder.setOnClickListener(R.id.publish_img_del, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When the grid is full (last entry is an image), the add cell is put back
                        // first so a slot opens again. Both lists are then trimmed at the same
                        // position to stay parallel.
                        if (!list_url.get(list_url.size() - 1).equals("")) {
                            list_url.add("");
                        }
                        list_url.remove(holder.getItemPosition());
                        list_img.remove(holder.getItemPosition());
                        up_position = -1;
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        };
        gv_img.setAdapter(adapter);
        gv_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the add cell reacts to a tap; image cells change only through their delete
                // button.
                if (list_url.get(position).equals("")) {
                    pickImage();
                }
            }
        });
    }

    private void upimg() {
        // Images that already have a file id are skipped. The loop starts a single upload and
        // returns, and the next upload starts from the handler's reply.
        for (int i = 0; i < list_img.size(); i++) {
            if (!list_img.get(i).getFile_id().equals("")) {
                continue;
            }
            up_position = i;
            uploading = true;
            // The picked file is reloaded, compressed and written to a new file before upload; 8
            // is the what value the handler treats as a finished upload.
            Bitmap bitmap = ImageUtils.bitmapFromUrl(list_url.get(i));
            bitmap = ImageUtils.compressBitmap(bitmap);
            File file = ImageUtils.saveBitmapFile(application, bitmap);
            uploadImage("files/up-file", "img", file, null, 8);
            return;
        }
        // Reached only when no image is pending, so the loading dialog from onActivityResult or
        // checkParam is closed here.
        if (baseActivity.loadingDialog != null) baseActivity.loadingDialog.dismiss();
    }

    /**
     * Blocks and keeps the loading dialog up while any upload is pending; when none is in flight
     * (a failed upload) the pending ones start again. A size of 1 means only the add cell is left,
     * so no image is chosen.
     */
    public boolean checkParam() {
        for (int i = 0; i < list_img.size(); i++) {
            if (list_img.get(i).getFile_id().equals("")) {
                baseActivity.showLoadingDialog();
                ToastUtil.showShort(application, "正在上传医生执照，请稍候！");
                if (!uploading) upimg();
                return false;
            }
        }
        if (list_url.size() == 1) {
            ToastUtil.showShort(application, "请上传医生执照！");
            return false;
        } else if (et_zhiye.getText().toString().equals("")) {
            ToastUtil.showShort(application, "请填写执业证编码！");
            et_zhiye.setFocusable(true);
            et_zhiye.setFocusableInTouchMode(true);
            et_zhiye.requestFocus();
            return false;
        }
        return true;
    }

    public void setParam(Map<String, String> params) {
        // Joins ids without a trailing comma. For example, ids "11" and "12" give "11,12", and one
        // image gives just its id.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list_img.size(); i++) {
            if (i < list_img.size() - 1) {
                sb.append(list_img.get(i).getFile_id() + ",");
            } else {
                sb.append(list_img.get(i).getFile_id());
            }
        }
        params.put("certfi_ids", sb.toString());
        params.put("zy_certfi_num", et_zhiye.getText().toString().trim());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_IMAGE:
                if (resultCode == Activity.RESULT_OK) {
                    List<String> path = data.getStringArrayListExtra("select_result");
                    // Each new path is inserted just before the add cell and gets a new FileImage
                    // at the same index. For example, [""] plus two picks gives ["a", "b", ""],
                    // and a size of 3 then drops the add cell.
                    for (int i = 0; i < path.size(); i++) {
                        list_url.add(list_url.size() - 1, path.get(i));
                        list_img.add(new FileImage());
                    }
                    if (list_url.size() == 3) {
                        list_url.remove(list_url.size() - 1);
                    }
                    adapter.notifyDataSetChanged();
                    baseActivity.showLoadingDialog();
                    upimg();
                }
                break;
        }
    }

    private static final int REQUEST_IMAGE = 9;

    private void pickImage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && ActivityCompat.checkSelfPermission(baseActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            String rationale = getString(R.string.permission_rationale);
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, rationale, 101);
        } else {
            // 3 minus the list size is the number of free slots: 2 with only the add cell, 1 with
            // one image chosen.
            MultiImageSelector.create(application).showCamera(true).count(3 - list_url.size()).start(this, REQUEST_IMAGE);
        }
    }

    private void requestPermission(final String permission, String rationale, final int requestCode) {
        // If the user declined before, a dialog explains the reason first; Cancel closes it
        // without asking again.
        if (ActivityCompat.shouldShowRequestPermissionRationale(baseActivity, permission)) {
            new AlertDialog.Builder(baseActivity).setTitle(R.string.permission_dialog_title).setMessage(rationale).setPositiveButton(R.string.permission_dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    requestPermissions(new String[]{permission}, requestCode);
                }
            }).setNegativeButton(R.string.permission_dialog_cancel, null).create().show();
        } else {
            requestPermissions(new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 101) {
            // A grant reruns pickImage, which now reaches the selector; a denial does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImage();
            }
        } else super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
