/*
 * Runs the first registration step: it sends an SMS code to a valid mobile number, verifies the
 * entered code, and on success opens RegisterSecondActivity. The code request uses result code 10
 * and the check uses 11, and one handler serves both. A 60-second countdown ticking every second
 * keeps the get-code control disabled and shows the seconds left. An error reply to either request
 * cancels the countdown early and re-enables the control.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.utils.StringUtils;
import com.elvalia.yiban.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;


public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private MyCount myCount;
    private TextView tv_code, tv_xieyi;
    private Button btn_next;
    private EditText et_phone, et_code;
    private String phone_num;
    /**
     * Formats the remaining milliseconds with the seconds pattern, so 45300 ms shows as "45".
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // 60000 ms in total with a tick every 1000 ms. It is created once and restarted each time
        // a code is requested.
        myCount = new MyCount(60000, 1000);
        initHandler();
        initView();
    }

    private void initHandler() {
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Every reply closes the dialog shown by getCode or checkCode. Message -1 carries
                // an error text in msg.obj, whichever request failed.
                if (loadingDialog != null) loadingDialog.dismiss();
                switch (msg.what) {
                    case -1:
                        myCount.cancel();
                        // 倒计时被取消时不会回调onFinish，需手动恢复获取按钮
                        tv_code.setText("重新获取");
                        tv_code.setEnabled(true);
                        ToastUtil.showShort(application, (String) msg.obj);
                        break;
                    case 10:
                        ToastUtil.showShort(application, "发送成功");
                        break;
                    case 11:
                        Intent intent = new Intent(RegisterActivity.this, RegisterSecondActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        };
    }

    private void initView() {
        et_phone = (EditText) findViewById(R.id.register_phone);
        et_code = (EditText) findViewById(R.id.register_code);
        tv_code = (TextView) findViewById(R.id.register_get);
        btn_next = (Button) findViewById(R.id.register_next);
        tv_xieyi = (TextView) findViewById(R.id.register_xieyi);
        tv_code.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        tv_xieyi.setOnClickListener(this);
        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Next is enabled only at exactly six characters; both 5 and 7 characters disable
                // it.
                if (s.length() == 6) {
                    btn_next.setEnabled(true);
                } else {
                    btn_next.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void getCode() {
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        // The number is read again from the field, untrimmed, rather than taken from phone_num.
        params.put("tel", et_phone.getText().toString());
        params.put("type", "reg");
        getStringVolley("login/gcode", params, 10);
    }

    private void checkCode() {
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        params.put("tel", et_phone.getText().toString());
        params.put("code", et_code.getText().toString());
        getStringVolley("login/ccode", params, 11);
    }

    @Override
    public void refresh(Object... param) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_get:
                // The number is validated after trimming. A valid one is remembered, the request
                // is sent, and the countdown starts; the control stays disabled until onFinish or
                // an error reply.
                if (StringUtils.isMobileNumber(et_phone.getText().toString().trim())) {
                    phone_num = et_phone.getText().toString().trim();
                    getCode();
                    myCount.start();
                    tv_code.setEnabled(false);
                } else {
                    ToastUtil.showShort(application, "手机号格式错误！");
                    et_phone.setFocusable(true);
                    et_phone.setFocusableInTouchMode(true);
                    et_phone.requestFocus();
                }
                break;
            case R.id.register_next:
                // phone_num is non-null only once a valid number has been submitted for a code.
                // checkCode reads the phone field again, so any later edits to it go into the
                // check.
                if (phone_num == null) {
                    ToastUtil.showShort(application, "请先获取验证码");
                    et_phone.setFocusable(true);
                    et_phone.setFocusableInTouchMode(true);
                    et_phone.requestFocus();
                } else {
                    checkCode();
                }
                break;
            case R.id.register_xieyi:
                Intent intent = new Intent(this, AgreementUserActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Countdown that writes straight into tv_code. onFinish restores the retry label and
     * re-enables the control.
     */
    class MyCount extends CountDownTimer {

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            tv_code.setText("重新获取");
            tv_code.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // With 45300 ms left, the label reads the retry text followed by "（45s)".
            tv_code.setText("重新获取（" + sdf.format(millisUntilFinished) + "s)");
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Cancelling the timer here stops further ticks or onFinish from writing to the views
        // after the screen closes.
        myCount.cancel();
    }
}
