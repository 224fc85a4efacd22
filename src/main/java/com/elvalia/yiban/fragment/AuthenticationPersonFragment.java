/*
 * Collects a person's identity details for authentication (a photo, name, gender, ID number and
 * optional invite code), prefilled from a User passed in the arguments. Tapping the add prompt or
 * the photo checks storage permission, opens a single-image selector, crops the chosen image
 * square, compresses it and uploads it. The handler keeps the file id from the upload reply and
 * shows the image in place of the prompt. img_id is the state shared by prefill, upload and
 * validation. checkParam stops at the first missing field and returns false; setParam copies the
 * fields into a caller's map without checking them.
 */
package com.elvalia.yiban.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elvalia.yiban.R;
import com.elvalia.yiban.base.BaseFragment;
import com.elvalia.yiban.base.Urls;
import com.elvalia.yiban.model.FileImage;
import com.elvalia.yiban.model.User;
import com.elvalia.yiban.utils.ImageUtils;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.multiimage.MultiImageSelector;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.List;
import java.util.Map;

public class AuthenticationPersonFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request code for the storage permission, matched in onRequestPermissionsResult; it is
     * separate from code 9, which the image selector uses.
     */
    private static final int PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 101;

    private TextView tv_add;
    private ImageView iv_img;
    private EditText et_name;
    private TextView tv_gender;
    private EditText et_id;
    private EditText et_invite;

    private View view;
    /**
     * Upload reply object; only its file id is read afterwards.
     */
    private FileImage image;
    /**
     * Cropped and compressed image kept between the upload request and its reply, so the reply
     * handler can show it without downloading it again.
     */
    private Bitmap bitmap;
    private User user;
    /**
     * File id of the current photo, from prefill or from an upload reply; null means no photo yet,
     * which checkParam rejects.
     */
    private String img_id;

    /**
     * Stores the user under the "user" key, the same key onCreate reads, so the prefill data lives
     * in the fragment arguments.
     */
    public static AuthenticationPersonFragment instance(User user) {
        AuthenticationPersonFragment fragment = new AuthenticationPersonFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, user stays null and initView leaves every field empty.
        if (getArguments() != null) {
            user = (User) getArguments().getSerializable("user");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_authentication_person, container, false);
        // view must be inflated before initView, because every findViewById there runs against it.
        initHandler();
        initView();
        return view;
    }

    private void initHandler() {
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The loading dialog is dismissed on every reply, both for a successful upload and
                // for a -1 message.
                if (baseActivity.loadingDialog != null) {
                    baseActivity.loadingDialog.dismiss();
                }
                switch (msg.what) {
                    case 8:
                        // Code 8 is the one passed to uploadImage in onActivityResult; the reply's
                        // file id replaces any prefilled one, so the new photo is what gets
                        // submitted.
                        image = (FileImage) msg.obj;
                        img_id = image.getFile_id();
                        iv_img.setImageBitmap(bitmap);
                        iv_img.setVisibility(View.VISIBLE);
                        tv_add.setVisibility(View.GONE);
                        break;
                    case -1:
                        // A -1 reply carries a String that is shown as a toast; img_id and the
                        // view stay unchanged.
                        ToastUtil.showShort(application, (String) msg.obj);
                        break;
                }
            }
        };
    }

    private void initView() {
        tv_add = (TextView) view.findViewById(R.id.authentication_person_add);
        iv_img = (ImageView) view.findViewById(R.id.authentication_person_img);
        et_name = (EditText) view.findViewById(R.id.authentication_person_name);
        tv_gender = (TextView) view.findViewById(R.id.authentication_person_gender);
        et_id = (EditText) view.findViewById(R.id.authentication_person_id);
        et_invite = (EditText) view.findViewById(R.id.authentication_person_invite);
        tv_add.setOnClickListener(this);
        iv_img.setOnClickListener(this);
        tv_gender.setOnClickListener(this);
        if (user != null) {
            et_name.setText(user.getReal_name());
            tv_gender.setText(user.getGender());
            et_id.setText(user.getId_num());
            // A photo counts as present only when the file id is neither null nor empty; then it
            // loads from the URL built from that id and the add prompt is hidden.
            if (user.getFile_id()!=null&&!user.getFile_id().equals("")){
                img_id = user.getFile_id();
                ImageLoader.getInstance().displayImage(Urls.getImgUrlNormal(img_id), iv_img);
                iv_img.setVisibility(View.VISIBLE);
                tv_add.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks photo, name, gender and ID number in that order and returns false at the first gap.
     * Name and ID are trimmed, so whitespace alone counts as empty; gender is compared untrimmed.
     * The invite code is never checked.
     */
    public boolean checkParam() {
        if (img_id == null) {
            ToastUtil.showShort(application, "请上传头像！");
            return false;
        }
        if (et_name.getText().toString().trim().equals("")) {
            ToastUtil.showShort(application, "请填写姓名！");
            // The field is made focusable before requestFocus so that the call can move the cursor
            // there.
            et_name.setFocusable(true);
            et_name.setFocusableInTouchMode(true);
            et_name.requestFocus();
            return false;
        }
        if (tv_gender.getText().toString().equals("")) {
            ToastUtil.showShort(application, "请选择性别！");
            // Reopens the gender picker so the missing value can be chosen straight away.
            selectGender();
            return false;
        }
        if (et_id.getText().toString().trim().equals("")) {
            ToastUtil.showShort(application, "请填写身份证号码！");
            et_id.setFocusable(true);
            et_id.setFocusableInTouchMode(true);
            et_id.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Empty fields are sent as empty strings. img_id is put as is, so it is null unless checkParam
     * passed or a photo was set.
     */
    public void setParam(Map<String, String> params) {
        params.put("file_id", img_id);
        params.put("real_name", et_name.getText().toString().trim());
        params.put("id_num", et_id.getText().toString().trim());
        params.put("gender", tv_gender.getText().toString().trim());
        params.put("invite_code", et_invite.getText().toString().trim());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 9 comes back from the selector started in pickImage; Crop.REQUEST_CROP comes back
        // from the crop started below.
        switch (requestCode) {
            case 9:
                if (resultCode == Activity.RESULT_OK) {
                    // The selector runs in single mode, so only the first path is used.
                    List<String> mSelectPath = data.getStringArrayListExtra("select_result");
                    Uri source = Uri.fromFile(new File(mSelectPath.get(0)));
                    // The crop always writes to the same "cropped" file in the cache directory, so
                    // each new crop overwrites the last one.
                    Uri destination = Uri.fromFile(new File(getActivity().getCacheDir(), "cropped"));
                    // Started with this fragment, so the crop result returns to this fragment's
                    // onActivityResult.
                    Crop.of(source, destination).asSquare().start(application, this);
                }
                break;
            case Crop.REQUEST_CROP:
                if (resultCode == Activity.RESULT_OK) {
                    // Load the crop output, compress it, save it to a file and upload it with
                    // reply code 8. The loading dialog shown here is closed by the handler.
                    bitmap = ImageUtils.bitmapFromUrl(Crop.getOutput(data).getPath());
                    bitmap = ImageUtils.compressBitmap(bitmap);
                    baseActivity.showLoadingDialog();
                    File bitmapFile = ImageUtils.saveBitmapFile(application, bitmap);
                    uploadImage("files/up-file", "img", bitmapFile, null, 8);
                } else if (resultCode == Crop.RESULT_ERROR) {
                    Toast.makeText(getActivity(), Crop.getError(data).getMessage(), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.authentication_person_add:
            // Both the prompt and the shown image open the picker, so a photo can be replaced
            // after upload.
            case R.id.authentication_person_img:
                pickImage();
                break;
            case R.id.authentication_person_gender:
                selectGender();
                break;
        }
    }

    /**
     * The chosen item's text goes straight into tv_gender, and that text is what setParam sends as
     * gender.
     */
    private void selectGender() {
        new MaterialDialog.Builder(getActivity())
                .items(new String[]{"男", "女"})
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        tv_gender.setText(text);
                    }
                })
                .show();
    }

    private void pickImage() {
        // The runtime check runs only from Jelly Bean on, the first level that has
        // READ_EXTERNAL_STORAGE; older devices open the picker directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (ActivityCompat.checkSelfPermission(baseActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Without the permission the picker is not opened here; onRequestPermissionsResult
                // calls pickImage again once access is granted.
                requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.permission_rationale), PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            } else {
                MultiImageSelector.create(application)
                        .showCamera(true)
                        .single()
                        .start(AuthenticationPersonFragment.this, 9);
            }
        } else {
            MultiImageSelector.create(application)
                    .showCamera(true)
                    .single()
                    .start(AuthenticationPersonFragment.this, 9);
        }
    }

    private void requestPermission(final String permission, String rationale, final int requestCode) {
        // The explanation dialog appears only when the system reports that a rationale should be
        // shown. OK asks again; Cancel just closes it.
        if (ActivityCompat.shouldShowRequestPermissionRationale(baseActivity, permission)) {
            AlertDialog alertDialog = new AlertDialog.Builder(baseActivity)
                    .setTitle(R.string.permission_dialog_title)
                    .setMessage(rationale)
                    .setPositiveButton(R.string.permission_dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The fragment's own requestPermissions is used so the result reaches
                            // this fragment's onRequestPermissionsResult.
                            requestPermissions(new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton(R.string.permission_dialog_cancel, null)
                    .create();
            alertDialog.show();
        } else {
            requestPermissions(new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE) {
            // An empty result array or a denial does nothing, and the picker stays closed.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImage();
            }
        } else {
            // Other request codes go to the superclass unchanged.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
