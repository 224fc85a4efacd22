/*
 * Shows one reimbursement record, fetched by id from "users/g-d-refund", and offers actions that
 * depend on its state. A record with refund_status 2 gets a share button and an entry to
 * BigMoneyActivity. A record with a status reason gets a resubmit button and a new proof upload,
 * and a record with neither gets no actions. An upload goes through a permission check, a
 * single-image picker, compression to a file and "files/up-file". The returned file id replaces
 * the record's proof, so a later resubmit to "users/s-refund" sends the new image. All replies
 * arrive through requestHandler, keyed by the tag given to each request.
 */
package com.elvalia.yiban.activity;

import android.Manifest;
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
import android.view.View;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.ListCommonAdapter;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.Urls;
import com.elvalia.yiban.model.FileImage;
import com.elvalia.yiban.model.ReimburseDetail;
import com.elvalia.yiban.utils.ImageUtils;
import com.elvalia.yiban.utils.SPUtils;
import com.elvalia.yiban.utils.StringUtils;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.MyMesureListView;
import com.elvalia.yiban.view.multiimage.MultiImageSelector;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReimburseDetailActivity extends BaseActivity implements View.OnClickListener {

    private String id;
    private TextView tv_again;
    private SimpleDraweeView iv_img;
    private TextView tv_status;
    private TextView tv_money;
    private TextView tv_reason;
    private TextView tv_time;
    private TextView tv_hospital;
    private TextView tv_department;
    private TextView tv_doctor;
    private TextView tv_name;
    private TextView tv_upload;
    /**
     * detail stays null until the tag-50 reply arrives. onClick, reimburse() and the tag-8 handler
     * all read it, so they rely on the detail having loaded first.
     */
    private ReimburseDetail detail;
    private MyMesureListView lv_drugs;
    private TextView tv_price;
    private ListCommonAdapter adapter;
    /**
     * image holds the last upload reply; only its file id is used.
     */
    private FileImage image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reimburse_detail);
        // The record's id; a resubmit sends the record's own ticket_id.
        id = getIntent().getStringExtra("id");
        initHandler();
        initView();
        // getDetail() runs after initHandler() so that the reply has a handler to land in.
        getDetail();
    }

    private void initHandler() {
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                switch (msg.what) {
                    case -1:
                        ToastUtil.showShort(application, (String) msg.obj);
                        break;
                    case 50:
                        // The reply string is parsed into a ReimburseDetail, and initData() then
                        // fills every view from it.
                        detail = ReimburseDetail.getDetail((String) msg.obj);
                        initData();
                        break;
                    case 48:
                        ToastUtil.showShort(application, "提交成功");
                        // Result code 1 tells the calling screen that the resubmission succeeded
                        // before this screen closes.
                        setResult(1);
                        finish();
                        break;
                    case 8:
                        image = (FileImage) msg.obj;
                        // The new file id is written into detail, so the next reimburse() sends it
                        // as "prove". The image view then shows the uploaded picture.
                        detail.setProve(image.getFile_id());
                        iv_img.setImageURI(Uri.parse(Urls.getImgUrlNormal(image.getFile_id())));
                        break;
                }
            }
        };
    }

    private void initView() {
        tv_again = (TextView) findViewById(R.id.reimburse_detail_again);
        tv_status = (TextView) findViewById(R.id.reimburse_detail_status);
        tv_money = (TextView) findViewById(R.id.reimburse_detail_money);
        tv_reason = (TextView) findViewById(R.id.reimburse_detail_reason);
        tv_time = (TextView) findViewById(R.id.reimburse_detail_time);
        tv_hospital = (TextView) findViewById(R.id.reimburse_detail_hospital);
        tv_department = (TextView) findViewById(R.id.reimburse_detail_department);
        tv_doctor = (TextView) findViewById(R.id.reimburse_detail_doctor);
        tv_name = (TextView) findViewById(R.id.reimburse_detail_name);
        tv_upload = (TextView) findViewById(R.id.reimburse_detail_upload);
        iv_img = (SimpleDraweeView) findViewById(R.id.reimburse_detail_img);
        lv_drugs = (MyMesureListView) findViewById(R.id.reimburse_detail_drugs);
        tv_price = (TextView) findViewById(R.id.reimburse_detail_price);
        tv_again.setOnClickListener(this);
        tv_money.setOnClickListener(this);
        tv_upload.setOnClickListener(this);
    }

    private void initData() {
        tv_status.setText("当前进度：" + detail.getStatus());
        tv_time.setText("就诊时间：" + detail.getHos_time());
        tv_hospital.setText("就诊医院：" + detail.getHos_name());
        tv_department.setText("就诊科室：" + detail.getHos_depart());
        tv_doctor.setText("出诊医生：" + detail.getHos_doc());
        tv_name.setText("就诊患者：" + detail.getUser_real_name());
        // ".00元" is appended to whatever getPrice() returns, so a price of 120 is shown as
        // "120.00元".
        tv_price.setText(detail.getPrice() + ".00元");
        iv_img.setImageURI(Uri.parse(Urls.getImgUrlNormal(detail.getProve())));
        // Each drug_info string becomes one row, with its text set on R.id.item_string.
        adapter = new ListCommonAdapter<String>(this, R.layout.item_string, detail.getDrug_info()) {
            @Override
            public void convert(ViewHolder holder, String string) {
                holder.setText(R.id.item_string, string);
            }
        };
        lv_drugs.setAdapter(adapter);
        // When refund_status is 2, tv_again turns into a share button, the money entry is shown,
        // and the upload and reason views are hidden. Any other status hides the money entry and
        // then depends on the status reason.
        if (detail.getRefund_status() == 2) {
            tv_again.setText("分享");
            tv_money.setVisibility(View.VISIBLE);
            tv_upload.setVisibility(View.GONE);
            tv_reason.setVisibility(View.GONE);
        } else {
            tv_money.setVisibility(View.GONE);
            // An empty status reason hides every action. Otherwise the reason is shown, and
            // resubmit and upload are offered.
            if (detail.getStatus_reson().equals("")) {
                tv_again.setVisibility(View.GONE);
                tv_upload.setVisibility(View.GONE);
                tv_reason.setVisibility(View.GONE);
            } else {
                tv_again.setText("重新审核");
                tv_again.setVisibility(View.VISIBLE);
                tv_upload.setVisibility(View.VISIBLE);
                tv_reason.setText(detail.getStatus_reson());
            }
        }
    }

    private void getDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        getStringVolley("users/g-d-refund", params, 50);
    }

    /**
     * Resubmits the record's visit fields exactly as loaded, except that "prove" may have been
     * replaced by an upload. The drug list is joined into one string by StringUtils.list2str. The
     * reply comes back under tag 48.
     */
    private void reimburse() {
        Map<String, String> params = new HashMap<>();
        showLoadingDialog();
        params.put("hos_time", detail.getHos_time());
        params.put("hos_real_time", detail.getHos_real_time());
        params.put("hos_name", detail.getHos_name());
        params.put("hos_id", detail.getHos_id());
        params.put("depart_name", detail.getHos_depart());
        params.put("depart_id", detail.getDepart_id());
        params.put("doc_name", detail.getHos_doc());
        params.put("drug_info", StringUtils.list2str(detail.getDrug_info()));
        params.put("prove", detail.getProve());
        params.put("ticket_id", detail.getTicket_id());
        getStringVolley("users/s-refund", params, 48);
    }

    @Override
    public void refresh(Object... param) {

    }

    /**
     * uri holds the path of the image picked most recently.
     */
    public String uri;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 9 is the one pickImage() passes to the image selector.
            case 9:
                if (resultCode == RESULT_OK) {
                    // The selector runs in single mode, so the first entry is the chosen image.
                    List<String> path = data.getStringArrayListExtra("select_result");
                    uri = path.get(0);
                    // The image is loaded, compressed and written to a file, and that file is what
                    // gets uploaded.
                    Bitmap bitmap = ImageUtils.bitmapFromUrl(uri);
                    bitmap = ImageUtils.compressBitmap(bitmap);
                    File file = ImageUtils.saveBitmapFile(application, bitmap);
                    showLoadingDialog();
                    // Tag 8 routes the upload reply to the handler case that swaps in the new
                    // proof id.
                    uploadImage("files/up-file", "img", file, null, 8);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reimburse_detail_again:
                // The same button has two roles, chosen by refund_status just as in initData(): it
                // shares on status 2 and resubmits otherwise.
                if (detail.getRefund_status() == 2) {
                    UMImage umImage = new UMImage(this, R.mipmap.ic_launcher);
                    // The share uses the launcher icon as its image and a link that carries the
                    // invite code stored under "login_invite_code", which defaults to an empty
                    // string.
                    shareUm("医瓣分享", "我在［医瓣app］报销成功，给医瓣点个赞！", umImage, "http://share.example/frontend/web/invite/share?code=" + (String) SPUtils.get(application, "login_invite_code", ""));
                } else {
                    reimburse();
                }
                break;
            case R.id.reimburse_detail_money:
                Intent intent = new Intent(this, BigMoneyActivity.class);
                startActivity(intent);
                break;
            case R.id.reimburse_detail_upload:
                pickImage();
                break;
        }
    }

    private void pickImage() {
        // Storage permission is checked only on API level 16 and above. On older versions the
        // picker opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Request code 101 is the one onRequestPermissionsResult waits for before reopening
            // the picker.
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                    getString(R.string.permission_rationale), 101);
        } else {
            MultiImageSelector.create(application)
                    .showCamera(true)
                    .single()
                    .start(this, 9);
        }
    }

    private void requestPermission(final String permission, String rationale, final int requestCode) {
        // When the system says a rationale should be shown, a dialog explains the request first.
        // OK asks for the permission, and cancel does nothing.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.permission_dialog_title)
                    .setMessage(rationale)
                    .setPositiveButton(R.string.permission_dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(ReimburseDetailActivity.this,
                                    new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton(R.string.permission_dialog_cancel, null)
                    .create().show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 101:
                // On a grant, pickImage() runs again, now passes the check and opens the picker. A
                // denial or an empty result leaves the screen as it was.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImage();
                }
                break;
            default:
                // Other request codes are passed to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
