/*
 * Shows the user's identity details (real name, gender, ID number and social security number) and
 * lets the missing ones be filled in and submitted. onCreate sets up the response handler and
 * views, then requests the stored details. The USER_GINFO response fills the fields and locks
 * those that already have a value. Tapping gender opens a choice dialog and tapping the button
 * opens a confirmation tip, and refresh handles both with the flags "gender" and "set". Confirming
 * runs checkInfo, which calls setInfo only when every field passes, and the USER_SINFO response
 * sets result 1 and closes the screen.
 */
package com.elvalia.yiban.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.TaskType;
import com.elvalia.yiban.model.User;
import com.elvalia.yiban.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人资料
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_name;
    private TextView tv_sex;
    private EditText et_id;
    private EditText et_shebao;
    private Button btn_complete;

    /**
     * Choices for the gender dialog. refresh indexes into this array with the position it
     * receives, so 0 gives 男 and 1 gives 女. setInfo later sends that label text as the gender
     * parameter.
     */
    private String[] genders = new String[]{"男", "女"};

    /**
     * Details parsed from the USER_GINFO response. The field is null until that response arrives,
     * and initData reads it only after it is set.
     */
    private User user;

    private LinearLayout ll_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
        // The handler is created before getInfo sends its request, so the USER_GINFO reply can be
        // handled.
        initHandler();
        initView();
        getInfo();
    }

    private void initHandler() {
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Both success and error messages close the loading dialog that getInfo or setInfo
                // opened.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                switch (msg.what) {
                    case TaskType.ERROR:
                        ToastUtil.showShort(application, (String) msg.obj);
                        break;

                    case TaskType.USER_GINFO:
                        user = User.getDetail((String) msg.obj);
                        initData();
                        break;

                    case TaskType.USER_SINFO:
                        ToastUtil.showShort(application, "身份信息已完善");
                        // Result code 1 tells the calling screen that the details were saved.
                        setResult(1);
                        finish();
                        break;
                }
            }
        };
    }

    private void initView() {
        et_name = (EditText) findViewById(R.id.my_info_name);
        tv_sex = (TextView) findViewById(R.id.my_info_sex);
        et_id = (EditText) findViewById(R.id.my_info_id);
        et_shebao = (EditText) findViewById(R.id.my_info_shebao);
        btn_complete = (Button) findViewById(R.id.my_info_btn);
        ll_btn = (LinearLayout) findViewById(R.id.my_info_btn_ll);

        tv_sex.setOnClickListener(this);
        btn_complete.setOnClickListener(this);
    }

    /**
     * Each field that already has a server value is shown and made read-only. A null value leaves
     * the field editable. The submit bar's visibility depends only on the real name: it is hidden
     * once a name exists, whatever the other fields hold.
     */
    private void initData() {
        if (user.getReal_name() != null) {
            et_name.setText(user.getReal_name());
            et_name.setFocusable(false);
            et_name.setFocusableInTouchMode(false);
            ll_btn.setVisibility(View.GONE);
        } else {
            et_name.setFocusable(true);
            et_name.setFocusableInTouchMode(true);
            ll_btn.setVisibility(View.VISIBLE);
        }
        if (user.getGender() != null) {
            tv_sex.setText(user.getGender());
            tv_sex.setClickable(false);
        } else {
            tv_sex.setClickable(true);
        }
        if (user.getId_num() != null) {
            et_id.setText(user.getId_num());
            et_id.setFocusable(false);
            et_id.setFocusableInTouchMode(false);
        } else {
            et_id.setFocusable(true);
            et_id.setFocusableInTouchMode(true);
        }
        if (user.getNssf_num() != null) {
            et_shebao.setText(user.getNssf_num());
            et_shebao.setFocusable(false);
            et_shebao.setFocusableInTouchMode(false);
        } else {
            et_shebao.setFocusable(true);
            et_shebao.setFocusableInTouchMode(true);
        }
    }

    private void getInfo() {
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        getStringVolley("users/ginfo", params, TaskType.USER_GINFO);
    }

    /**
     * Sends the trimmed text of all four fields. The gender value is the label taken from genders.
     */
    private void setInfo() {
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        params.put("real_name", et_name.getText().toString().trim());
        params.put("id_num", et_id.getText().toString().trim());
        params.put("gender", tv_sex.getText().toString().trim());
        params.put("nssf_num", et_shebao.getText().toString().trim());

        getStringVolley("users/sinfo", params, TaskType.USER_SINFO);
    }

    /**
     * Checks the fields in order and stops at the first failure. It shows a toast and moves focus
     * back to that field, or reopens the gender dialog. The ID number needs at least 18 characters
     * after trimming. The social security number may be empty, but if it is filled in it needs at
     * least 12 characters: 8 characters fails, while 0 or 12 passes. setInfo runs only when every
     * check passes.
     */
    private void checkInfo() {
        if (et_name.getText().toString().trim().equals("")) {
            ToastUtil.showShort(application, "请填写真实姓名");
            // Focus is turned back on because initData may have made this field read-only.
            et_name.setFocusable(true);
            et_name.setFocusableInTouchMode(true);
            et_name.requestFocus();
        } else if (tv_sex.getText().toString().trim().equals("")) {
            ToastUtil.showShort(application, "请选择性别");
            mDialogUtils.showChoose("gender", genders);
        } else if (et_id.getText().toString().trim().length() < 18) {
            ToastUtil.showShort(application, "身份证号格式不正确");
            et_id.setFocusable(true);
            et_id.setFocusableInTouchMode(true);
            et_id.requestFocus();
        } else if (et_shebao.getText().toString().trim().length() < 12 && et_shebao.getText().toString().trim().length() > 0) {
            ToastUtil.showShort(application, "社保号长度不正确");
            et_shebao.setFocusable(true);
            et_shebao.setFocusableInTouchMode(true);
            et_shebao.requestFocus();
        } else {
            setInfo();
        }
    }

    /**
     * The flags match the tags passed to mDialogUtils in onClick and checkInfo. For "gender",
     * param[1] is the index into genders. "set" runs the validation.
     */
    @Override
    public void refresh(Object... param) {
        String flag = (String) param[0];
        switch (flag) {
            case "gender":
                tv_sex.setText(genders[(int) param[1]]);
                break;
            case "set":
                checkInfo();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_info_sex:
                mDialogUtils.showChoose("gender", genders);
                break;
            case R.id.my_info_btn:
                // The confirmation says submitted information cannot be changed. Its "set" flag
                // reaches checkInfo through refresh.
                mDialogUtils.showTips("set", "是否确定提交", "信息提交后不能修改", "提交", "再看看");
                break;
        }
    }
}
