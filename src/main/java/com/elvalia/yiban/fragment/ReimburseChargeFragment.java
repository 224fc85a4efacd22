/*
 * Lets the user attach one charge-slip photo and uploads it, keeping the server's file record so
 * the hosting screen can validate it and send its id. Tapping the hint or the button runs
 * pickImage, which first makes sure READ_EXTERNAL_STORAGE is granted, asking with request code 101
 * if it is not. It then opens a single-select picker with request code 9. The chosen image is
 * compressed, saved to a new file and uploaded with message code 8. The handler then stores the
 * returned record in image, shows a preview and hides the hint. setParam reads image, so call it
 * only after checkParam has returned true.
 */
package com.elvalia.yiban.fragment;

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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elvalia.yiban.R;
import com.elvalia.yiban.base.BaseFragment;
import com.elvalia.yiban.model.FileImage;
import com.elvalia.yiban.utils.ImageUtils;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.multiimage.MultiImageSelector;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Class: ReimburseChargeFragment
 */

public class ReimburseChargeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Root view inflated in onCreateView; initView looks up all child views from it.
     */
    private View view;

    private LinearLayout ll_hint;
    private Button btn;
    private ImageView iv_charge;//收费单

    /**
     * Server record of the uploaded slip. It stays null until a message 8 arrives, and checkParam
     * treats null as nothing uploaded.
     */
    private FileImage image;
    /**
     * Local path of the last picked image, set in onActivityResult before the upload. The handler
     * rebuilds the preview from it, and tapping the preview passes it to the popup.
     */
    public String uri;//收费单地址

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_reimburse_charge, container,
                false);
        initHandler();
        initView();
        return view;
    }

    /*********************************************** Handler ********************************************************/

    private void initHandler() {
        // Every reply to a request from this fragment lands here. The loading dialog is dismissed
        // first for each message, whether it is a success, an error or a timeout.
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (baseActivity.loadingDialog != null) baseActivity.loadingDialog.dismiss();
                switch (msg.what) {
                    case -3:
                        ToastUtil.showShort(application, "请求超时，请重试！");
                        break;
                    case -1:
                        // For -1 the error text is carried in msg.obj as a String.
                        ToastUtil.showShort(application, (String) msg.obj);
                        break;
                    /*********************************************** 处理请求结果 ********************************************************/
                    case 8://上传收费单
                        // Code 8 matches the code passed to uploadImage in onActivityResult, and
                        // obj holds the FileImage. The preview is decoded again from the local
                        // uri, not from the uploaded file.
                        image = (FileImage) msg.obj;
                        Bitmap bitmap = ImageUtils.compressPath(uri);
                        iv_charge.setImageBitmap(bitmap);
                        // Once an image is attached, the hint is replaced by the preview and the
                        // button stays visible so the user can pick again.
                        ll_hint.setVisibility(View.GONE);
                        iv_charge.setVisibility(View.VISIBLE);
                        btn.setVisibility(View.VISIBLE);
                        break;
                }
            }
        };

    }

    /*********************************************** 初始化View ********************************************************/

    private void initView() {
        iv_charge = (ImageView) view.findViewById(R.id.reimburse_charge_img);
        ll_hint = (LinearLayout) view.findViewById(R.id.reimburse_charge_hint);
        btn = (Button) view.findViewById(R.id.reimburse_charge_btn);
        btn.setOnClickListener(this);
        ll_hint.setOnClickListener(this);
        iv_charge.setOnClickListener(this);
    }

    /*********************************************** 检测参数 ********************************************************/

    public boolean checkParam() {
        // Fails and shows a toast only when no upload has completed yet.
        boolean flag = true;
        if (image == null) {
            ToastUtil.showShort(application, "请上传收费单！");
            flag = false;
        }
        return flag;
    }

    /*********************************************** 设置参数 ********************************************************/

    public void setParam(Map<String, String> params) {
        // Only the file id goes into the request, under "prove"; image must be non-null here.
        params.put("prove", image.getFile_id());
    }

    /*********************************************** 逻辑方法 ********************************************************/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 9 is the request code passed to start in pickImage.
            case 9://拍照结果
                if (resultCode == getActivity().RESULT_OK) {
                    // The picker runs in single mode, so the first entry of the result list is the
                    // one chosen image.
                    List<String> path = data.getStringArrayListExtra("select_result");
                    uri = path.get(0);
                    // Decode, compress and save to a new file, so the upload sends the compressed
                    // copy rather than the original photo.
                    Bitmap bitmap = ImageUtils.bitmapFromUrl(uri);
                    bitmap = ImageUtils.compressBitmap(bitmap);
                    File f = ImageUtils.saveBitmapFile(application, bitmap);
                    // The dialog shown here is dismissed by the handler when the reply for code 8,
                    // an error or a timeout arrives.
                    baseActivity.showLoadingDialog();
                    uploadImage("files/up-file", "img", f, null, 8);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The hint and the button both fall through to the same picker.
            case R.id.reimburse_charge_hint://上传图片
            case R.id.reimburse_charge_btn:
                pickImage();
                break;
            case R.id.reimburse_charge_img:
                PopupWindow popupWindow = mPopUtils.initPopPhotoSingle(uri);
                popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    /**
     * 调起选择图片
     */
    private void pickImage() {
        // Returns without opening the picker when permission is missing.
        // onRequestPermissionsResult calls pickImage again once code 101 is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {//如果 API level 是大于等于 16 的，先检查是否有android.permission.READ_EXTERNAL_STORAGE权限
            boolean isGranted = ActivityCompat.checkSelfPermission(baseActivity, Manifest.permission
                    .READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (!isGranted) {
                requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string
                        .permission_rationale), 101);
                return;
            }
        }
        // Started from the fragment, so the result comes back to this fragment's onActivityResult
        // under code 9.
        MultiImageSelector.create(application)
                .showCamera(true) // 是否显示相机
                .single() // 单选模式
                .start(this, 9);
    }

    /**
     * 申请权限，如果用户之前拒绝过此权限申请，显示一个对话框，向用户说明该权限的作用；如果是初次申请，直接申请权限
     *
     * @param permission 权限名
     * @param rationale  对话框内容
     * @param requestId  权限请求码
     */
    private void requestPermission(final String permission, String rationale, final int requestId) {
        // Uses the fragment's requestPermissions in both branches, so the answer reaches this
        // fragment's onRequestPermissionsResult. Cancel in the dialog does nothing, so the picker
        // stays closed.
        if (ActivityCompat.shouldShowRequestPermissionRationale(baseActivity, permission)) {
            new AlertDialog.Builder(baseActivity)
                    .setTitle(R.string.permission_dialog_title)
                    .setMessage(rationale)
                    .setPositiveButton(R.string.permission_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(new String[]{permission}, requestId);
                        }
                    }).setNegativeButton(R.string.permission_dialog_cancel, null).create().show();
        } else {
            requestPermissions(new String[]{permission}, requestId);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case 101:
                // An empty result array, as with a cancelled request, counts as denied, and
                // nothing further happens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//已授权
                    pickImage();
                }
                break;
            default:
                // Request codes other than 101 are passed to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
