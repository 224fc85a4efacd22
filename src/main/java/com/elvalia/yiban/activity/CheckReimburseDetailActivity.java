/*
 * Shows one reimbursement claim and lets a reviewer approve it. The claim id arrives in the intent
 * as "id" and drives two requests. The first loads the detail, which initData then renders into
 * the views, including a list of drug entries and a proof image. The second, sent from the approve
 * control, approves the claim; on success the approve control is hidden. Both replies come back
 * through the handler built in initHandler, which must exist before getDetail runs.
 */
package com.elvalia.yiban.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.ListCommonAdapter;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.TaskType;
import com.elvalia.yiban.base.Urls;
import com.elvalia.yiban.model.ReimburseDetail;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.MyMesureListView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.Map;

/**
 * 检查报销单据详情
 */
public class CheckReimburseDetailActivity extends BaseActivity implements View.OnClickListener {

    private String id;

    private TextView tv_approve, tv_time, tv_hospital, tv_department, tv_doctor, tv_name, tv_price;
    private SimpleDraweeView iv_img;
    private MyMesureListView lv_drugs;

    private ReimburseDetail detail;
    private ListCommonAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_reimburse_detail);
        id = getIntent().getStringExtra("id");

        initHandler();
        initView();
        getDetail();
    }

    private void initHandler() {
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Every reply, whether success or error, closes the loading dialog that setApprove
                // opened.
                if (loadingDialog != null)
                    loadingDialog.dismiss();

                switch (msg.what) {
                    case TaskType.ERROR:// 失败
                        ToastUtil.showShort(application, (String) msg.obj);
                        break;

                    case TaskType.USER_G_D_REFUND:// 报销详情
                        detail = ReimburseDetail.getDetail((String) msg.obj);
                        initData();
                        break;
                    // The approval succeeded, so the control is hidden to stop a second approval
                    // of the same claim.
                    case TaskType.DOC_P_REFUND:// 审核通过
                        tv_approve.setVisibility(View.GONE);
                        break;

                }
            }
        };
    }

    private void initView() {
        tv_approve = (TextView) findViewById(R.id.check_reimburse_detail_approve);
        tv_time = (TextView) findViewById(R.id.check_reimburse_detail_time);
        tv_hospital = (TextView) findViewById(R.id.check_reimburse_detail_hospital);
        tv_department = (TextView) findViewById(R.id.check_reimburse_detail_department);
        tv_doctor = (TextView) findViewById(R.id.check_reimburse_detail_doctor);
        tv_name = (TextView) findViewById(R.id.check_reimburse_detail_name);
        iv_img = (SimpleDraweeView) findViewById(R.id.check_reimburse_detail_img);
        lv_drugs = (MyMesureListView) findViewById(R.id.check_reimburse_detail_drugs);
        tv_price = (TextView) findViewById(R.id.check_reimburse_detail_price);

        tv_approve.setOnClickListener(this);
    }

    @Override
    public void refresh(Object... param) {

    }

    /**
     * Must only run after detail has been parsed from the server reply, because every view is
     * filled from it.
     */
    private void initData() {

        tv_time.setText("\u5c31\u8bca\u65f6\u95f4\uff1a" + detail.getHos_time());
        tv_hospital.setText("\u5c31\u8bca\u533b\u9662\uff1a" + detail.getHos_name());
        tv_department.setText("\u5c31\u8bca\u79d1\u5ba4\uff1a" + detail.getHos_depart());
        tv_doctor.setText("\u51fa\u8bca\u533b\u751f\uff1a" + detail.getHos_doc());
        tv_name.setText("\u5c31\u8bca\u60a3\u8005\uff1a" + detail.getUser_real_name());
        // The price is shown with a fixed ".00" and a unit appended. For example, a price of 120
        // displays as 120.00 followed by the unit.
        tv_price.setText(detail.getPrice() + ".00\u5143");
        // The proof image URL is built from the stored path by Urls.getImgUrlNormal and loaded
        // into the drawee view.
        iv_img.setImageURI(Uri.parse(Urls.getImgUrlNormal(detail.getProve())));

        adapter = new ListCommonAdapter<String>(CheckReimburseDetailActivity.this, R.layout.item_string, detail.getDrug_info()) {
            @Override
            public void convert(ViewHolder holder, String string) {
                holder.setText(R.id.item_string, string);
            }
        };
        lv_drugs.setAdapter(adapter);

        // Status 2 means the claim is already approved, so the approve control is shown only for
        // any other status.
        if (detail.getRefund_status() == 2) {// 2为已审批
            tv_approve.setVisibility(View.GONE);
        } else {
            tv_approve.setVisibility(View.VISIBLE);
        }
    }

    private void getDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        getStringVolley("users/g-d-refund", params, TaskType.USER_G_D_REFUND);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_reimburse_detail_approve:
                setApprove();
                break;
        }
    }

    /**
     * Sends the stored claim id to doc/p-refund. The dialog stays up until the handler receives a
     * reply.
     */
    private void setApprove() {
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        getStringVolley("doc/p-refund", params, TaskType.DOC_P_REFUND);
    }
}
