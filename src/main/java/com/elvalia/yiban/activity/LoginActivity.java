/*
 * Signs in with a name and a password. login stores both fields, then posts them together with the
 * Umeng push registration id. On success the handler parses the reply into a Login object and
 * saves it through the application. It marks the user as logged in, both in the stored values and
 * in MainActivity.login_flag, then replaces this screen with MainActivity. An error only shows a
 * toast and leaves the form as it was.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.TaskType;
import com.elvalia.yiban.base.Urls;
import com.elvalia.yiban.model.Login;
import com.elvalia.yiban.utils.SPUtils;
import com.elvalia.yiban.utils.ToastUtil;
import com.umeng.message.UmengRegistrar;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号密码登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_back;
    private EditText et_name, et_password;
    private TextView tv_forget;
    private Button btn_login;
    private Login login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initHandler();
        initView();
    }

    private void initHandler() {
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The dialog is closed for every message before the switch, so both the error and
                // the success paths dismiss it.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                switch (msg.what) {
                    case TaskType.ERROR:
                        ToastUtil.showShort(application, (String) msg.obj);
                        break;
                    case TaskType.LOGIN_LOGIN:
                        ToastUtil.showShort(application, "登录成功");
                        login = Login.getLogin((String) msg.obj);
                        Log.v("login1", login.toString());
                        application.saveLoginInfo(login);
                        SPUtils.put(application, "login", true);
                        // The static flag reaches MainActivity directly, while the stored "login"
                        // value persists apart from this process.
                        MainActivity.login_flag = 1;
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        // Finishing removes the login screen from the back stack, so Back from the
                        // main screen does not return to it.
                        finish();
                        break;
                }
            }
        };
    }

    private void initView() {
        tv_back = (TextView) findViewById(R.id.login_back);
        et_name = (EditText) findViewById(R.id.login_name);
        et_password = (EditText) findViewById(R.id.login_password);
        tv_forget = (TextView) findViewById(R.id.login_forget);
        btn_login = (Button) findViewById(R.id.login_btn);

        tv_back.setOnClickListener(this);
        tv_forget.setOnClickListener(this);
        btn_login.setOnClickListener(this);
    }

    private void login() {
        // The name and password are stored before the request goes out, so they are kept even when
        // the login then fails.
        SPUtils.put(this, "login_name", et_name.getText().toString());
        SPUtils.put(this, "login_password", et_password.getText().toString());
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        params.put("name", et_name.getText().toString());
        params.put("pwd", et_password.getText().toString());
        params.put("token", UmengRegistrar.getRegistrationId(application));
        // The handler matches the reply by TaskType.LOGIN_LOGIN. Any other code only closes the
        // dialog.
        getStringVolley(Urls.LOGIN, params, TaskType.LOGIN_LOGIN);
    }

    @Override
    public void refresh(Object... param) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_back:
                finish();
                break;
            case R.id.login_forget://忘记密码
                Intent intent = new Intent(this, PasswordRecoveryActivity.class);
                startActivity(intent);
                break;
            case R.id.login_btn:
                login();
                break;
        }
    }
}
