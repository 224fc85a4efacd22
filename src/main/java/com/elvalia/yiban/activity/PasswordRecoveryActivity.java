/*
 * Lets a user request a password-reset code for a phone number and then submit that code to the
 * server. Tapping the get-code text checks the number, sends a "lostpwd" request, starts a
 * 60-second countdown and disables itself until the countdown ends. The next button stays disabled
 * until the code field holds exactly six characters. Server replies arrive through the shared
 * request handler, which closes the loading dialog and then toasts an error, confirms the send, or
 * opens PasswordSetActivity once the code is accepted. phone_num must be set by a valid get-code
 * tap before the code check is sent.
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


public class PasswordRecoveryActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_phone, et_code;
    private TextView tv_code;
    private Button btn_next;

    /**
     * Countdown that locks the get-code control. It is created once in onCreate, and the control
     * stays disabled while it runs, so it is started again only after onFinish re-enables the
     * control.
     */
    private MyCount myCount;

    /**
     * Holds the number that passed validation when a code was last requested. It stays null until
     * then, and the next button treats null as "no code requested yet".
     */
    private String phone_num; //注册手机号

    /**
     * Shows only the seconds field of the remaining milliseconds as two digits: 42000 ms gives
     * "42" and 5000 ms gives "05". A full 60000 ms would wrap to "00".
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("ss"); //格式化显示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_recovery);

        // 60 seconds in total, with a tick every second.
        myCount = new MyCount(60000, 1000);

        initHandler();
        initView();
    }

    private void initHandler() {
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Every reply, success or error, ends the loading dialog opened by getCode or
                // checkCode.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                switch (msg.what) {
                    case -1:
                        // On -1 the message object carries the error text to show.
                        String err_info = (String) msg.obj;
                        ToastUtil.showShort(application, err_info);
                        break;

                    case 10:
                        ToastUtil.showShort(application, "发送成功");
                        break;

                    case 11:
                        //跳转密码设置界面
                        Intent intent = new Intent(PasswordRecoveryActivity.this, PasswordSetActivity.class);
                        startActivity(intent);

                        break;
                }
            }
        };
    }

    private void initView() {
        et_phone = (EditText) findViewById(R.id.password_recovery_phone);
        et_code = (EditText) findViewById(R.id.password_recovery_code);
        tv_code = (TextView) findViewById(R.id.password_recovery_get);
        btn_next = (Button) findViewById(R.id.password_recovery_next);

        tv_code.setOnClickListener(this);
        btn_next.setOnClickListener(this);

        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only an exact length of six enables the next button; five or seven characters
                // keep it disabled.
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

    //获取验证码
    private void getCode() {
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        params.put("tel", et_phone.getText().toString());
        params.put("type", "lostpwd");

        // 10 is the value matched by the handler's "发送成功" branch.
        getStringVolley("login/gcode", params, 10);
    }

    //验证验证码
    private void checkCode() {
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        params.put("tel", et_phone.getText().toString());
        params.put("code",et_code.getText().toString());

        // 11 is the value whose handler branch opens PasswordSetActivity.
        getStringVolley("login/ccode", params, 11);
    }

    @Override
    public void refresh(Object... param) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.password_recovery_get:
                // The trimmed number must pass StringUtils.isMobileNumber before anything is sent
                // or the timer starts. Otherwise focus goes back to the phone field so it can be
                // corrected.
                if (StringUtils.isMobileNumber(et_phone.getText().toString().trim())) {
                    phone_num = et_phone.getText().toString().trim();
                    getCode();
                    //开始计时
                    myCount.start();
                    tv_code.setEnabled(false);
                } else {
                    ToastUtil.showShort(application, "手机号格式错误！");
                    et_phone.setFocusable(true);
                    et_phone.setFocusableInTouchMode(true);
                    et_phone.requestFocus();
                }
                break;

            case R.id.password_recovery_next:
                // Null means no code was ever requested on this screen, so the check is refused
                // and the user is pointed back to the phone field.
                if (phone_num == null) {
                    ToastUtil.showShort(application, "请先获取验证码");
                    et_phone.setFocusable(true);
                    et_phone.setFocusableInTouchMode(true);
                    et_phone.requestFocus();
                } else {
                    checkCode();
                }
                break;

        }
    }

    @Override
    public void finish() {
        super.finish();
        // Stops the countdown so that onTick and onFinish no longer update views of a finished
        // activity.
        myCount.cancel();
    }

    //获取验证码倒计时类
    class MyCount extends CountDownTimer {

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {  //计时完成
            // Re-enables the get-code control with its resend label once the minute is over.
            tv_code.setText("重新获取");
            tv_code.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {  //计时过程
            // With 42000 ms left this shows 重新获取（42s).
            tv_code.setText("重新获取（" + sdf.format(millisUntilFinished) + "s)");
        }
    }

}
