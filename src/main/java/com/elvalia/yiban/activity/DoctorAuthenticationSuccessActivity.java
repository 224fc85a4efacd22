/*
 * Shows a single button that fetches the current user's details from users/ginfo. Once they
 * arrive, it opens DoctorAuthenticationNewActivity at step 0 with that user and sets result code 1
 * for this screen's caller.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.elvalia.yiban.R;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.TaskType;
import com.elvalia.yiban.model.User;
import com.elvalia.yiban.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class DoctorAuthenticationSuccessActivity extends BaseActivity {
    private Button btn;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_authentication_success);
        initHandler();
        initView();
    }

    private void initHandler() {
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                switch (msg.what) {
                    // On error no screen is opened, and the button can be pressed again to retry.
                    case TaskType.ERROR:
                        ToastUtil.showShort(application, (String) msg.obj);
                        break;
                    case TaskType.USER_GINFO:
                        // The reply body is parsed into the User handed to the authentication
                        // screen.
                        user = User.getDetail((String) msg.obj);
                        // falls through to open the authentication screen
                    case TaskType.NULL:
                        Intent intent = new Intent(DoctorAuthenticationSuccessActivity.this, DoctorAuthenticationNewActivity.class);
                        intent.putExtra("position", 0);
                        intent.putExtra("user", user);
                        startActivity(intent);
                        setResult(1);
                        break;
                }
            }
        };
    }

    private void initView() {
        btn = (Button) findViewById(R.id.doctor_authentication_success_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getInfo();
            }
        });
    }

    private void getInfo() {
        showLoadingDialog();
        // The request carries no parameters of its own.
        Map<String, String> params = new HashMap<>();
        getStringVolley("users/ginfo", params, TaskType.USER_GINFO);
    }

    @Override
    public void refresh(Object... param) {

    }
}
