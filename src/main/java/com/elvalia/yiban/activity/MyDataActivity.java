/*
 * Shows the signed-in user's avatar and name, and lets the user replace the avatar with an
 * uploaded, cropped photo. A tap on the avatar checks the stored user type, then the storage
 * permission, then opens a single-image selector. The selector's result goes to a square crop, and
 * the crop's result is decoded, compressed, saved and uploaded. The reply comes back through
 * requestHandler, which reloads the avatar from the server. initHandler has to run before any
 * request, and initView has to run before a reply arrives, because the handler reads login and
 * iv_img.
 */
package com.elvalia.yiban.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalia.yiban.R;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.TaskType;
import com.elvalia.yiban.base.Urls;
import com.elvalia.yiban.model.Login;
import com.elvalia.yiban.utils.ImageUtils;
import com.elvalia.yiban.utils.SPUtils;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.multiimage.MultiImageSelector;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.List;

public class MyDataActivity extends BaseActivity implements View.OnClickListener {
    private SimpleDraweeView iv_img;  //头像
    private TextView tv_name;   //用户名
    /**
     * Holds the cropped image from decode until it is compressed and saved to a file for upload.
     */
    private Bitmap bitmap;
    /**
     * Read once in initView; the upload reply uses its user id to rebuild the head URL.
     */
    private Login login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_data);
        // The handler is created first so that requestHandler exists before any request can be
        // sent.
        initHandler();
        initView();
    }

    private void initHandler() {
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Every reply dismisses the dialog that showLoadingDialog opened before the
                // upload.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                switch (msg.what) {
                    case TaskType.ERROR:
                        //错误信息
                        ToastUtil.showShort(application, (String) msg.obj);

                        break;
                    case TaskType.UPLOAD_IMAGE:
                        // The head URL is built from the same user id as in initView, so without
                        // clearing Fresco's caches the view could keep showing the old cached
                        // picture.
                        ImagePipeline imagePipeline = Fresco.getImagePipeline();
                        imagePipeline.clearCaches();
                        iv_img.setImageURI(Uri.parse(Urls.getHeadUrl(login.getUser_id())));
                        // Result code 1 tells the caller that the avatar changed.
                        setResult(1);
                        break;
                }
            }
        };
    }

    private void initView() {
        iv_img = (SimpleDraweeView) findViewById(R.id.my_data_img);
        tv_name = (TextView) findViewById(R.id.my_data_name);

        iv_img.setOnClickListener(this);
        tv_name.setOnClickListener(this);
        login = application.getLoginInfo();
        iv_img.setImageURI(Uri.parse(Urls.getHeadUrl(login.getUser_id())));
        tv_name.setText(login.getUser_name());
    }

    @Override
    public void refresh(Object... param) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case TaskType.REQUEST_IMAGE://相册选择返回
                if (resultCode == RESULT_OK) {
                    // The selector runs in single mode, so only the first path is used.
                    List<String> path = data.getStringArrayListExtra("select_result");
                    // Every crop writes to the same cache file, replacing the previous one.
                    Uri destination = Uri.fromFile(new File(this.getCacheDir(), "cropped"));
                    // The crop's result returns here with Crop.REQUEST_CROP.
                    Crop.of(Uri.fromFile(new File(path.get(0))), destination).asSquare().start(this);
                }
                break;
            case Crop.REQUEST_CROP://剪裁返回
                if (resultCode == RESULT_OK) {
                    // Crop.getOutput gives the destination URI chosen above, so this reads the
                    // cropped cache file.
                    bitmap = BitmapFactory.decodeFile(Crop.getOutput(data).getPath());
                    bitmap = ImageUtils.compressBitmap(bitmap);
                    // The dialog stays open until the handler receives UPLOAD_IMAGE or ERROR.
                    showLoadingDialog();
                    File file = ImageUtils.saveBitmapFile(application, bitmap);
                    uploadImage("files/u-user-head", "img", file, null, TaskType.UPLOAD_IMAGE);
                } else if (resultCode == Crop.RESULT_ERROR) {
                    Toast.makeText(application, Crop.getError(data).getMessage(), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_data_img:
                // A missing stored value defaults to "", so only an explicit "1" blocks the
                // change.
                if (((String) SPUtils.get(application, "login_user_type", "")).equals("1")) {
                    ToastUtil.showShort(application, "医生身份请在医生资格认证中修改头像并重新提交审核！");
                } else {
                    pickImage();
                }
                break;
            case R.id.my_data_name:
                ToastUtil.showShort(application, "用户名不可修改！");
                break;
        }
    }

    private void pickImage() {
        // READ_EXTERNAL_STORAGE exists only from Jelly Bean on, so older devices go straight to
        // the selector; code 101 is matched in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
            String rationale = getString(R.string.permission_rationale);
            requestPermission(permission, rationale, 101);
        } else {
            MultiImageSelector.create(application)
                    .showCamera(true)
                    .single()
                    .start(this, TaskType.REQUEST_IMAGE);
        }
    }

    private void requestPermission(final String permission, String rationale, final int requestCode) {
        // When the system says a rationale should be shown, the request waits for the dialog's OK
        // button, and the cancel button does nothing; otherwise the request is made at once.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new AlertDialog.Builder(this).
                    setTitle(R.string.permission_dialog_title).setMessage(rationale)
                    .setPositiveButton(R.string.permission_dialog_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(MyDataActivity.this, new String[]{permission}, requestCode);
                        }
                    }).setNegativeButton(R.string.permission_dialog_cancel, null)
                    .create().show();
        } else {
            ActivityCompat.requestPermissions(MyDataActivity.this, new String[]{permission}, requestCode);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 101:
                // On grant, pickImage runs again, passes the check and opens the selector; on
                // denial nothing happens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImage();
                }
                break;
            default:
                // Codes other than 101 are passed to BaseActivity.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
