/*
 * Shows the doctor authentication screen and starts the new-authentication flow. Tapping the new
 * button fetches the user's profile. When the reply arrives, DoctorAuthenticationNewActivity is
 * opened with the rejection reason from the intent, position 0 and the user. Tapping the agreement
 * text opens AgreementDoctorActivity instead.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.TaskType;
import com.elvalia.yiban.model.User;
import com.elvalia.yiban.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class DoctorAuthenticationActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_xieyi;
    private TextView tv_1;
    private TextView tv_2;

    /**
     * Reason passed in by the caller under "reason"; it is forwarded unchanged to the next screen.
     */
    private String reason;
    private Button btn_new, btn_old;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_authentication);
        reason = getIntent().getStringExtra("reason");
        initHandler();
        initView();
    }

    private void initHandler() {
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                switch (msg.what) {
                    case TaskType.ERROR:// 失败
                        ToastUtil.showShort(application, (String) msg.obj);
                        break;

                    // Parses the profile and passes it to the next screen as the "user" extra, so
                    // the User model must be storable in an intent.
                    case TaskType.USER_GINFO:// 我的个人详情
                        user = User.getDetail((String) msg.obj);
                        Intent intent = new Intent(DoctorAuthenticationActivity.this, DoctorAuthenticationNewActivity.class);
                        intent.putExtra("reason", reason);
                        intent.putExtra("position", 0);
                        intent.putExtra("user", user);
                        startActivity(intent);

                        // Result code 1 tells the caller that the authentication flow has moved on
                        // to the next screen.
                        setResult(1);
                        break;
                    // When the reply carries no data, the next screen still opens, but with
                    // whatever user holds, which stays null if no profile reply has been parsed
                    // before.
                    case TaskType.NULL:
                        Intent intent2 = new Intent(DoctorAuthenticationActivity.this, DoctorAuthenticationNewActivity.class);
                        intent2.putExtra("reason", reason);
                        intent2.putExtra("position", 0);
                        intent2.putExtra("user", user);
                        startActivity(intent2);

                        setResult(1);
                        break;

                }
            }
        };
    }

    private void initView() {
        tv_1 = (TextView) findViewById(R.id.doctor_authentication_text1);
        // Sets the paint flags to underline only, so any flags set earlier on this paint are
        // replaced.
        tv_1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线样式标注
        tv_1.getPaint().setAntiAlias(true);//抗锯齿，防止字体显示时有锯齿

        tv_2 = (TextView) findViewById(R.id.doctor_authentication_text2);
        tv_2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线样式标注
        tv_2.getPaint().setAntiAlias(true);//抗锯齿，防止字体显示时有锯齿

        btn_new = (Button) findViewById(R.id.doctor_authentication_new);
        btn_old = (Button) findViewById(R.id.doctor_authentication_old);

        tv_xieyi = (TextView) findViewById(R.id.doctor_authentication_xieyi);
        tv_xieyi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线样式标注
        tv_xieyi.getPaint().setAntiAlias(true);//抗锯齿，防止字体显示时有锯齿
        btn_new.setOnClickListener(this);
        btn_old.setOnClickListener(this);
        tv_xieyi.setOnClickListener(this);
    }

    @Override
    public void refresh(Object... param) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.doctor_authentication_new:
                getInfo();
                break;
            case R.id.doctor_authentication_xieyi:
                Intent intent2 = new Intent(this, AgreementDoctorActivity.class);
                startActivity(intent2);
                break;
        }
    }

    /**
     * Sends an empty parameter map. The handler answers under USER_GINFO, or under ERROR or NULL.
     */
    private void getInfo() {
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        getStringVolley("users/ginfo", params, TaskType.USER_GINFO);
    }
}
