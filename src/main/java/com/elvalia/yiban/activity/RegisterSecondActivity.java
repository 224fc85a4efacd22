/*
 * Second registration screen: it collects a username and password, sends them to "login/reg", and
 * on success stores the returned login and opens MainActivity. The register button is enabled only
 * while the name is non-empty and the password has at least 6 characters, and both text watchers
 * enforce that rule. A click then checks the trimmed name with StringUtils before register() shows
 * a loading dialog and sends the request. The handler built in initHandler() receives the reply
 * under the tag passed to getStringVolley, so it has to exist before any request is made.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elvalia.yiban.R;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.model.Login;
import com.elvalia.yiban.utils.SPUtils;
import com.elvalia.yiban.utils.StringUtils;
import com.elvalia.yiban.utils.ToastUtil;
import com.umeng.message.UmengRegistrar;

import java.util.HashMap;
import java.util.Map;

public class RegisterSecondActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_name;
    private EditText et_password;
    private Button btn_login;
    private Login login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_second);
        // initHandler() runs before initView() so requestHandler is set before the button can fire
        // a request.
        initHandler();
        initView();
    }

    private void initHandler() {
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Every reply closes the loading dialog first, whether it is an error (-1) or a
                // success.
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                switch (msg.what) {
                    case -1:
                        // For -1, msg.obj carries the message text that is shown in the toast.
                        ToastUtil.showShort(application, (String) msg.obj);
                        break;
                    case 12:
                        ToastUtil.showShort(application, "注册成功");
                        // Case 12 matches the tag sent by register(). The reply string is parsed
                        // into a Login, saved on the application, and the persistent "login" flag
                        // is set to true before MainActivity is started with login_flag set to 1.
                        login = Login.getLogin((String) msg.obj);
                        application.saveLoginInfo(login);
                        SPUtils.put(application, "login", true);
                        MainActivity.login_flag=1;
                        Intent intent=new Intent(RegisterSecondActivity.this,MainActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        };
    }

    private void initView() {
        et_name = (EditText) findViewById(R.id.register_second_name);
        et_password = (EditText) findViewById(R.id.register_second_password);
        btn_login = (Button) findViewById(R.id.register_second_btn);
        btn_login.setOnClickListener(this);
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This watcher sees the new name text in s and reads the password's current text.
                // For example, name "ab" with password "12345" keeps the button disabled; typing
                // "6" into the password then enables it through the other watcher.
                if (s.length() > 0 && et_password.getText().toString().length() >= 6) {
                    btn_login.setEnabled(true);
                } else {
                    btn_login.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This is the mirror of the name watcher: s is the new password text, and the name
                // is read from its field. Both watchers must agree so that edits in either field
                // keep the button state right.
                if (s.length() >= 6 && et_name.getText().toString().length() > 0) {
                    btn_login.setEnabled(true);
                } else {
                    btn_login.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void register() {

        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        params.put("name", et_name.getText().toString());
        params.put("pwd", et_password.getText().toString());
        // trench comes from the application object, and token is the Umeng push registration id
        // for this install.
        params.put("trench", application.trench);
        params.put("token", UmengRegistrar.getRegistrationId(application));
        // The tag 12 is what the handler switches on to treat the reply as a successful
        // registration.
        getStringVolley("login/reg", params, 12);
    }

    @Override
    public void refresh(Object... param) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_second_btn:
                // The name must pass checkUsernameInput and must not be all digits, both checked
                // on the trimmed text. The toast states the rule: 3 to 16 characters and not
                // purely numeric.
                if (StringUtils.checkUsernameInput(et_name.getText().toString().trim()) && !StringUtils.isNumeric(et_name.getText().toString().trim()))
                    register();
                else {
                    ToastUtil.showShort(application,"用户名长度需为3到16个字符，且不能为纯数字！");
                    // When the name is rejected, focus returns to the name field so the user can
                    // correct it at once.
                    et_name.setFocusable(true);
                    et_name.setFocusableInTouchMode(true);
                    et_name.requestFocus();
                    return;
                }
                break;
        }
    }
}
