/*
 * Scans a barcode with the camera, or decodes one from a single picture chosen from the album, and
 * looks up the decoded text on the server as the "gtin" parameter. Both the camera and the album
 * decode report to OnScannerCompletion, which sends the lookup. The answer is tagged 61 and lands
 * in the handler from createHandler, which builds a Medicine from it. The "from" extra decides
 * what follows: 0 opens ScanInfoActivity with the medicine, and 1 hands it back to the caller and
 * closes. A non-null scanResult makes a tap on the preview or Back restart scanning instead of
 * leaving.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalia.yiban.R;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.model.Medicine;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.multiimage.MultiImageSelector;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.mylhyl.zxing.scanner.OnScannerCompletionListener;
import com.mylhyl.zxing.scanner.ScannerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述 扫一扫
 */
public class ScanCodeActivity extends BaseActivity implements View.OnClickListener, OnScannerCompletionListener {

    private ScannerView scannerView;
    /**
     * Last decode handed to OnScannerCompletion. Non-null means a result is held, so a tap on the
     * preview or Back restarts scanning. It is cleared on every resume and every restart.
     */
    private Result scanResult;
    private TextView pictureButton;
    private ImageView photoView;

    /**
     * Read from the "from" extra. A value other than 0 or 1 makes message 61 build the Medicine
     * but neither open a screen nor finish.
     */
    private int sourceType = 0;//0 扫一扫 1返回数据
    /**
     * Built from the text of message 61 and passed on as the "medicine" extra.
     */
    private Medicine medicine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_scanner);
        sourceType = getIntent().getIntExtra("from", 0);
        // Camera permission is checked from API 16 on but requested only from API 23. The answer
        // comes back to onRequestPermissionsResult under code 103.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            if (android.support.v4.app.ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 103);
                }
            }
        }
        // The handler is built before the views. initViews must run before onResume, which calls
        // scannerView.
        createHandler();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the preview again after onPause stopped it. Dropping the old result means a new
        // scan is needed before a tap or Back restarts.
        scannerView.onResume();
        clearScanResult();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scannerView.onPause();
    }

    @Override
    public void refresh(Object... args) {

    }

    private void createHandler() {
        // Replaces the requestHandler field shared with the base class. Every message first
        // dismisses the loading dialog, including the one shown while an album picture is decoded.
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (loadingDialog != null) loadingDialog.dismiss();
                switch (msg.what) {
                    // Answer to queryMedicine, which sends tag 61; msg.obj holds the response text
                    // that Medicine.getDetail parses.
                    case 61:
                        medicine = Medicine.getDetail((String) msg.obj);
                        switch (sourceType) {
                            case 0:
                                // Request code 1. When ScanInfoActivity answers with result 1,
                                // onActivityResult shows the reward tip.
                                startActivityForResult(new Intent(ScanCodeActivity.this, ScanInfoActivity.class).putExtra("medicine", medicine), 1);
                                break;
                            case 1:
                                // Result code 1 with the "medicine" extra gives the scanned
                                // product to the screen that opened this one with from=1.
                                setResult(1, new Intent().putExtra("medicine", medicine));
                                finish();
                                break;
                        }
                        break;

                    // msg.obj carries the text shown in the toast.
                    case -1:
                        ToastUtil.showShort(application, (String) msg.obj);
                        break;
                    case -2:
                        // Restarts the preview with no delay so the user can scan again.
                        restartScan(0);
                        break;

                }
            }
        };
    }

    /**
     * Binds the views, routes their taps to onClick and decode results to OnScannerCompletion,
     * then styles the scan frame, its hint text and the beep.
     */
    private void initViews() {
        pictureButton = (TextView) findViewById(R.id.scanner_picture);
        photoView = (ImageView) findViewById(R.id.scanner_photo);
        scannerView = (ScannerView) findViewById(R.id.scanner_view);
        pictureButton.setOnClickListener(this);
        photoView.setOnClickListener(this);
        scannerView.setOnClickListener(this);
        scannerView.setOnScannerCompletionListener(this);
        scannerView.setMediaResId(R.raw.beep);
        scannerView.setLaserLineResId(R.mipmap.icon_scan_line);//设置扫描线图片
        scannerView.setLaserFrameBoundColor(getResources().getColor(R.color.blue_8d));//扫描框边角颜色
        scannerView.setLaserFrameCornerLength(16);//扫描框边角长度
        scannerView.setLaserFrameCornerWidth(2);//扫描框边角线宽
        scannerView.setLaserFrameSize(222, 222);//设置扫描框宽高
        scannerView.setLaserFrameTopMargin(173);//扫描框与屏幕上方距离

        scannerView.setDrawText("将药品条码放入框内，即可自动扫描", 14, getResources().getColor(R.color.white), true, 30);//扫描框下文字
    }

    /**
     * Tag 61 routes the server answer to case 61 of the handler built in createHandler.
     */
    private void queryMedicine(String gtin) {
        Map<String, String> map = new HashMap<>();
        map.put("gtin", gtin);
        getStringVolley("users/g-medicine", map, 61);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is the ScanInfoActivity request and code 9 is the image picker request from
        // openImagePicker.
        switch (requestCode) {
            case 1:
                if (resultCode == 1) {
                    // data is read only for result 1, the result whose intent is expected to carry
                    // "money".
                    mDialogUtils.showOneButtonTips("reward", data.getStringExtra("money"), "确定");
                }
                break;
            //相册
            case 9:
                // The picker was opened in single mode, so only the first path is decoded.
                if (resultCode == RESULT_OK) {
                    List<String> paths = data.getStringArrayListExtra("select_result");
                    loadingDialog.setMessage("识别中...");
                    showLoadingDialog();
                    // The album decode reports through OnScannerCompletion, the same path as a
                    // camera scan, and that path dismisses the dialog shown here.
                    com.mylhyl.zxing.scanner.decode.QRDecode.decodeQR(paths.get(0), this);
                }
                break;
        }
    }

    @Override
    public void OnScannerCompletion(Result scanResult, ParsedResult parsedResult, Bitmap scanBitmap) {
        this.scanResult = scanResult;
        if (loadingDialog != null) loadingDialog.dismiss();
        if (scanResult == null) {
            Toast.makeText(ScanCodeActivity.this, "未发现二维码", Toast.LENGTH_SHORT).show();
        } else {
            queryMedicine(scanResult.getText());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scanner_view:
                // Taps restart scanning only once a result is held; taps during live scanning do
                // nothing.
                if (scanResult != null) {
                    restartScan(0);
                }
                break;
            case R.id.scanner_picture:
                pickImage();
                break;
            case R.id.scanner_photo:
                photoView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with a held result restarts scanning and consumes the key. Otherwise, and for every
        // other key, the superclass decides.
        boolean onKeyDown = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (scanResult != null) {
                    restartScan(0);
                } else {
                    onKeyDown = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                onKeyDown = super.onKeyDown(keyCode, event);
                break;
        }
        return onKeyDown;
    }

    /**
     * 扫描后延时重置
     */
    private void restartScan(long delayMillis) {
        // The result is cleared at once, not after the delay, so a tap or Back during the delay is
        // not treated as a held result.
        scannerView.restartPreviewAfterDelay(delayMillis);
        clearScanResult();
    }

    /**
     * 清除扫描结果
     */
    private void clearScanResult() {
        this.scanResult = null;
    }

    /**
     * From API 16 on, the album needs the storage permission. If it is missing, requestPermission
     * asks under code 101, and a grant calls pickImage again through onRequestPermissionsResult.
     */
    private void pickImage() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.permission_rationale), 101);
            } else {
                openImagePicker();
            }
        } else {
            openImagePicker();
        }
    }

    private void openImagePicker() {
        // Single selection with no camera tile. Request code 9 brings the chosen path back to
        // onActivityResult.
        MultiImageSelector.create(application).showCamera(false).single().start(this, 9);
    }


    /**
     * After an earlier denial, a rationale dialog asks only when OK is pressed, and Cancel asks
     * nothing. Without an earlier denial, the system prompt appears straight away.
     */
    private void requestPermission(final String permission, String rationale, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.permission_dialog_title)
                    .setMessage(rationale)
                    .setPositiveButton(R.string.permission_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(ScanCodeActivity.this,
                                    new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton(R.string.permission_dialog_cancel, null)
                    .create()
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 101:
                // An empty results array counts as no grant; only a grant retries pickImage.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImage();
                }
                break;
            case 103:
                // The permission dialog paused this screen; the onResume that follows this answer
                // starts the camera preview, so nothing is resumed here.
                break;
            // Codes this screen did not send go to the base class.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
