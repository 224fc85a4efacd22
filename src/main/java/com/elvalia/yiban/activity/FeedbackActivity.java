/*
 * Collects feedback text and an optional image and posts them to the server. Tapping the image
 * goes through a storage-permission check to a single-image picker. The chosen picture is
 * compressed, saved to a file and uploaded at once, and the handler keeps the returned file
 * record. Submitting sends the trimmed text, plus that file's id once an upload has answered, and
 * closes the screen on success. The loading dialog shown before either request is closed by
 * whatever message the handler gets next.
 */
package com.elvalia.yiban.activity;

import android.Manifest;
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.TaskType;
import com.elvalia.yiban.model.FileImage;
import com.elvalia.yiban.utils.ImageUtils;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.multiimage.MultiImageSelector;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * description:意见反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_content;
    private ImageView iv_img;
    private Button btn_feedback;

    private String uri;  //图片uri
    /**
     * Set by the upload response. Until then feedback is sent without imgs.
     */
    private FileImage image;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initHandler();
        initView();
    }

    private void initHandler()
    {
        requestHandler=new MyHandler(this)
        {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Every reply, errors included, ends the wait dialog, so no single case has to
                // close it.
                if(loadingDialog!=null)loadingDialog.dismiss();
                switch (msg.what)
                {
                    case TaskType.ERROR:
                        // Errors from the upload and from the feedback request land here alike,
                        // and the screen stays open.
                        ToastUtil.showShort(application, (String) msg.obj);
                        break;
                    case TaskType.UPLOAD_IMAGE:  //图片上传
                        // A later pick replaces this record once its own upload answers.
                        image = (FileImage) msg.obj;
                        break;
                    case TaskType.USER_S_OPINION:  //意见反馈
                        ToastUtil.showShort(application,"反馈成功");
                        finish();
                        break;
                }
            }
        };
    }

    private void initView()
    {
        et_content=(EditText) findViewById(R.id.feedback_content);
        iv_img=(ImageView) findViewById(R.id.feedback_img);
        btn_feedback=(Button) findViewById(R.id.feedback_btn);
        iv_img.setOnClickListener(this);
        btn_feedback.setOnClickListener(this);
    }

    private void feedback()
    {
        // Blank or whitespace-only text is refused before any request is sent.
        if(et_content.getText().toString().trim().equals(""))
        {
            ToastUtil.showShort(application,"请填写反馈内容");
        }
        else
        {
            showLoadingDialog();
            Map<String,String> params=new HashMap<>();
            params.put("info",et_content.getText().toString().trim());
            if(image!=null)
            {
                // Only the id of the uploaded file goes into the feedback request, not the file
                // itself.
                params.put("imgs",image.getFile_id());
            }
            getStringVolley("users/s-opinion",params,TaskType.USER_S_OPINION);
        }
    }

    @Override
    public void refresh(Object... param) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.feedback_img:
                pickImage();
                break;
            case R.id.feedback_btn:
                feedback();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case TaskType.REQUEST_IMAGE:
                if(resultCode == RESULT_OK)
                {
                    // The picker was started in single mode, so only the first path in
                    // select_result is read.
                    Bitmap bitmap = ImageUtils.bitmapFromUrl(data.getStringArrayListExtra("select_result").get(0));
                    bitmap = ImageUtils.compressBitmap(bitmap);
                    File file = ImageUtils.saveBitmapFile(application,bitmap);
                    showLoadingDialog();
                    // The upload starts before the preview is set. The preview shows the
                    // compressed bitmap, the same one that was saved to the file.
                    uploadImage("files/up-file","img",file, null,TaskType.UPLOAD_IMAGE);
                    iv_img.setImageBitmap(bitmap);
                }
                break;
        }
    }

    private void pickImage()
    {
        // Below API 16 the picker opens without a permission check.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
        {
            //检查是否有读取sd卡的权限
            if(ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                // Request code 101 must match the case in onRequestPermissionsResult, which calls
                // pickImage again once permission is granted.
                requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                        getString(R.string.permission_rationale),101);
            }
            else
            {
                MultiImageSelector.create(application).showCamera(true).single().start(this,TaskType.REQUEST_IMAGE);
            }
        }
        else
        {
            MultiImageSelector.create(application).showCamera(true).single().start(this,TaskType.REQUEST_IMAGE);
        }
    }

    private void requestPermission(final String permission, String rationale, final int requestCode)
    {
        // When the user has denied the permission before, a dialog explains why first. Its OK
        // button asks again, and cancel does nothing.
        if(ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
        {
            new AlertDialog.Builder(this).setTitle(R.string.permission_dialog_title)
                    .setMessage(rationale).setPositiveButton(R.string.permission_dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(FeedbackActivity.this, new String[] {permission}, requestCode);
                }
            }).setNegativeButton(R.string.permission_dialog_cancel,null).create().show();
        }
        else
        {
            ActivityCompat.requestPermissions(this,new String[] {permission},requestCode);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode)
        {
            case 101:
                // A denial or an empty result does nothing, and the user has to tap the image
                // again.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    pickImage();
                }
                break;
            default:
                // Any other request code goes to the base class.
                super.onRequestPermissionsResult(requestCode,permissions,grantResults);
                break;
        }
    }
}
