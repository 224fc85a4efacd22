/*
 * Screen opened with a LoginOther passed as "other". It shows that account's avatar and offers two
 * panels switched by tv_old and tv_new. One is an existing-account form (name, password, remember
 * option) that posts to login/login. The other is a phone form that requests a verification code
 * from login/gcode, checks it with login/ccode, and then opens RegisterSecondActivity. Replies
 * arrive through requestHandler, keyed by TaskType; a successful login stores the session and
 * opens MainActivity. MyCount blocks new code requests for 60 seconds, and any error reply cancels
 * it and re-enables the button. A layout listener shifts the whole form up while the soft keyboard
 * is open.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.TaskType;
import com.elvalia.yiban.model.Login;
import com.elvalia.yiban.model.LoginOther;
import com.elvalia.yiban.utils.SPUtils;
import com.elvalia.yiban.utils.StringUtils;
import com.elvalia.yiban.utils.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.message.UmengRegistrar;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;


public class LoginOtherActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_all;
    private SimpleDraweeView iv_head;
    private TextView tv_old, tv_new;
    private LinearLayout ll_old, ll_new;//老用户登录布局、新用户登陆布局
    private EditText et_name, et_password;
    private LinearLayout ll_check;
    private CheckBox cb_remember;
    private TextView tv_forget;
    private Button btn_login;
    private Login login;

    /**
     * Null until a code request passes the phone check; the next button uses it to require that a
     * code was requested first.
     */
    private String phone_num;
    private EditText et_phone, et_code;
    private TextView tv_code;
    private Button btn_next;
    private TextView tv_xieyi;
    /**
     * A single instance is created in onCreate and reused: it starts on each code request and is
     * cancelled by error replies and by finish.
     */
    private MyCount myCount;
    /**
     * Formats the remaining milliseconds as the seconds field only, which is enough because the
     * countdown never exceeds 60 s.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("ss");

    private LoginOther other;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_login_other);
        // Counts down 60000 ms in 1000 ms ticks, giving about 60 updates of the code button.
        myCount = new MyCount(60000, 1000);
        // The extra must be present, because initView reads its icon URL without a null check.
        other = (LoginOther) getIntent().getSerializableExtra("other");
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
                    case TaskType.ERROR:
                        // An error from any request, including a login, cancels the countdown and
                        // restores the code button, so the user can request a code again at once.
                        myCount.cancel();
                        tv_code.setText("重新获取");
                        tv_code.setEnabled(true);
                        ToastUtil.showShort(application, (String) msg.obj);
                        break;
                    case TaskType.LOGIN_GCODE:
                        ToastUtil.showShort(application, "发送成功");
                        break;
                    case TaskType.LOGIN_CCODE:
                        // A verified code moves on to RegisterSecondActivity, and no extras are
                        // passed with it.
                        Intent intent1 = new Intent(LoginOtherActivity.this, RegisterSecondActivity.class);
                        startActivity(intent1);
                        break;
                    case TaskType.LOGIN_LOGIN:
                        ToastUtil.showShort(application, "登录成功");
                        login = Login.getLogin((String) msg.obj);
                        Log.v("login1", login.toString());
                        application.saveLoginInfo(login);
                        SPUtils.put(application, "login", true);
                        MainActivity.login_flag = 1;
                        Intent intent = new Intent(LoginOtherActivity.this, MainActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        };
    }

    private void initView() {
        ll_all = (LinearLayout) findViewById(R.id.login_other_ll);
        iv_head = (SimpleDraweeView) findViewById(R.id.login_other_head);
        tv_new = (TextView) findViewById(R.id.login_other_new);
        tv_old = (TextView) findViewById(R.id.login_other_old);
        ll_old = (LinearLayout) findViewById(R.id.login_other_old_ll);
        ll_new = (LinearLayout) findViewById(R.id.login_other_new_ll);
        et_name = (EditText) findViewById(R.id.login_other_name);
        et_password = (EditText) findViewById(R.id.login_other_password);
        ll_check = (LinearLayout) findViewById(R.id.login_other_check_ll);
        cb_remember = (CheckBox) findViewById(R.id.login_other_check);
        tv_forget = (TextView) findViewById(R.id.login_other_forget);
        btn_login = (Button) findViewById(R.id.login_other_btn);

        et_phone = (EditText) findViewById(R.id.register_phone);
        et_code = (EditText) findViewById(R.id.register_code);
        tv_code = (TextView) findViewById(R.id.register_get);
        btn_next = (Button) findViewById(R.id.register_next);
        tv_xieyi = (TextView) findViewById(R.id.register_xieyi);

        tv_new.setOnClickListener(this);
        tv_old.setOnClickListener(this);
        tv_forget.setOnClickListener(this);
        ll_check.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        tv_code.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        tv_xieyi.setOnClickListener(this);

        // Runs on every layout pass, so the form moves up and back each time the keyboard opens or
        // closes.
        ll_all.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    public void onGlobalLayout() {

                        boolean isShown = isKeyboardShown(ll_all.getRootView());
                        if (isShown) {
                            // The shift scales with width: 1080 px wide gives -300 px, and 720 px
                            // gives 720*300/1080 = -200 px (integer division).
                            ll_all.setTranslationY(-(ll_all.getMeasuredWidth() * 300 / 1080));
                        } else {
                            ll_all.setTranslationY(0);
                        }
                    }
                });

        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each watcher receives only its own field's text, so it reads the other field to
                // apply the joint rule: a non-empty name and a password of at least 6 characters.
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
        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Next is enabled only at exactly 6 characters; 5 or 7 characters disable it.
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
        Log.v("url",other.getIconURL());
        // The avatar comes from the third-party profile gathered on the previous screen.
        iv_head.setImageURI(Uri.parse(other.getIconURL()));
    }


    /**
     * Sends the name and password, together with the push registration id as "token", and the
     * handler's LOGIN_LOGIN case handles the reply.
     */
    private void login() {
        // the name and password are kept (for logging in again) only when the user ticks 记住密码
        SPUtils.put(this, "login_name", cb_remember.isChecked() ? et_name.getText().toString() : "");
        SPUtils.put(this, "login_password", cb_remember.isChecked() ? et_password.getText().toString() : "");
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        params.put("name", et_name.getText().toString());
        params.put("pwd", et_password.getText().toString());
        params.put("token", UmengRegistrar.getRegistrationId(application));
        getStringVolley("login/login", params, TaskType.LOGIN_LOGIN);
    }


    private void getCode() {
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        params.put("tel", et_phone.getText().toString());
        // "reg" asks for a code meant for registration.
        params.put("type", "reg");
        getStringVolley("login/gcode", params, TaskType.LOGIN_GCODE);
    }

    /**
     * Reads the phone field as it is now, not phone_num, so a number edited after the request is
     * the one that gets checked.
     */
    private void checkCode() {
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        params.put("tel", et_phone.getText().toString());
        params.put("code", et_code.getText().toString());
        getStringVolley("login/ccode", params, TaskType.LOGIN_CCODE);

    }


    @Override
    public void refresh(Object... param) {

    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.login_other_new:
                ll_new.setVisibility(View.VISIBLE);
                ll_old.setVisibility(View.GONE);
                break;
            case R.id.login_other_old:
                ll_new.setVisibility(View.GONE);
                ll_old.setVisibility(View.VISIBLE);
                break;
            case R.id.login_other_check_ll:
                // Tapping the surrounding row toggles the checkbox, which login later reads to
                // decide whether to store the credentials.
                if (cb_remember.isChecked()) {
                    cb_remember.setChecked(false);
                } else {
                    cb_remember.setChecked(true);
                }
                break;
            case R.id.login_other_forget:
                intent = new Intent(this, PasswordRecoveryActivity.class);
                startActivity(intent);
                break;
            case R.id.login_other_btn:
                login();
                break;
            case R.id.register_get:
                // An invalid number only shows a message and moves focus to the phone field; no
                // request is sent and no countdown starts.
                if (!StringUtils.isMobileNumber(et_phone.getText().toString().trim())) {
                    ToastUtil.showShort(application, "手机号格式错误！");
                    et_phone.setFocusable(true);
                    et_phone.setFocusableInTouchMode(true);
                    et_phone.requestFocus();
                } else {
                    phone_num = et_phone.getText().toString().trim();
                    getCode();
                    // The countdown starts and the button is disabled before the reply arrives; an
                    // ERROR reply undoes both.
                    myCount.start();
                    tv_code.setEnabled(false);
                }
                break;
            case R.id.register_next:
                // phone_num stays null until a valid number has been used for a code request on
                // this screen instance.
                if (phone_num == null) {
                    ToastUtil.showShort(application, "请先获取验证码");
                    et_phone.setFocusable(true);
                    et_phone.setFocusableInTouchMode(true);
                    et_phone.requestFocus();
                } else {
                    checkCode();
                }
                break;
            case R.id.register_xieyi://协议点击
                intent = new Intent(this, AgreementUserActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Drives the code button text: onTick shows the remaining seconds, and onFinish restores the
     * retry label and enables the button.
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

        /**
         * Called about once a second; for example, 42000 ms remaining formats through sdf as "42".
         */
        @Override
        public void onTick(long millisUntilFinished) {
            //显示倒计时
            tv_code.setText("重新获取（" + sdf.format(millisUntilFinished) + "s)");
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Cancelling the timer on finish stops later ticks from writing to tv_code after the
        // screen has closed.
        myCount.cancel();
    }

    //判断软键盘是否弹出
    private boolean isKeyboardShown(View rootView) {
        // The threshold is 100 dp, converted below with the screen density: at density 3.0 the
        // keyboard counts as shown only when the gap exceeds 300 px.
        final int softKeyboardHeight = 100;
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        // This is the gap between the root view's bottom and the visible frame's bottom, e.g. 1920
        // - 1100 = 820 px, which exceeds 300 and so counts as keyboard shown.
        int heightDiff = rootView.getBottom() - r.bottom;
        return heightDiff > softKeyboardHeight * dm.density;
    }
}
