/*
 * Lets the user type a new password twice and sends it to the server; the screen is opened by
 * PasswordRecoveryActivity once the code check succeeds. Two text watchers keep the finish button
 * enabled only while both fields have the same length of at least six characters. The click
 * handler then compares the actual text, so equal lengths alone never send a request. The shared
 * request handler closes the loading dialog, toasts any error, and on success opens LoginActivity.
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
import com.elvalia.yiban.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class PasswordSetActivity extends BaseActivity {

    private EditText et_password1, et_password2;
    private Button btn_finish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_set);

        initHandler();
        initView();
    }

    private void initHandler() {
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Closes the dialog opened by setPassword, whatever the outcome.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                switch (msg.what) {
                    case -1:
                        String err_info = (String) msg.obj;
                        ToastUtil.showShort(application, err_info);
                        break;

                    case 14:
                        ToastUtil.showShort(application, "修改成功");
                        // Password changed, so send the user back to the login screen.
                        Intent intent = new Intent(PasswordSetActivity.this, LoginActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        };
    }

    private void initView() {
        et_password1 = (EditText) findViewById(R.id.password_set_et1);
        et_password2 = (EditText) findViewById(R.id.password_set_et2);
        btn_finish = (Button) findViewById(R.id.password_set_btn);

        et_password1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // s is this field's new text, and the other field is read directly, so both
                // watchers apply the same rule from either side. For example, "abc123" against an
                // empty second field disables the button; once the second field also has six
                // characters the button is enabled, even if the text differs.
                if (s.length() < 6 || s.length() != et_password2.getText().toString().length()) {
                    btn_finish.setEnabled(false);
                } else {
                    btn_finish.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et_password2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the first watcher, with the roles of the two fields swapped.
                if (s.length() < 6 || s.length() != et_password1.getText().toString().length()) {
                    btn_finish.setEnabled(false);
                } else {
                    btn_finish.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btn_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Equal lengths let the click through, so the real content comparison happens
                // here. "abcdef" and "abcdeg" both reach this line and get the mismatch toast.
                if (et_password1.getText().toString().equals(et_password2.getText().toString())) {
                    setPassword();
                } else {
                    ToastUtil.showShort(application, "两次输入的密码不相同");
                }
            }
        });

    }

    //设置密码
    private void setPassword() {
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        // Only the new password is sent; both fields hold the same text at this point, so either
        // one could be read.
        params.put("pwd", et_password1.getText().toString());

        // 14 is the value the handler treats as success.
        getStringVolley("login/npwd", params, 14);
    }

    @Override
    public void refresh(Object... param) {

    }
}
