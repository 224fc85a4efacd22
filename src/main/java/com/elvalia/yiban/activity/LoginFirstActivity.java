/*
 * Entry screen offering account login, registration, or third-party sign-in with QQ, Sina Weibo or
 * WeChat through Umeng's UMShareAPI. A third-party sign-in runs in two stages: doOauthVerify
 * reports the token to umAuthListener, which fills a LoginOther for the platform picked by
 * login_other_type and then calls getPlatformInfo. umAuthListenerInfo then adds the avatar and
 * name and hands the object to loginOther, which posts it to login/u-third-login. The reply comes
 * back through requestHandler, keyed by TaskType. A success stores the login and opens
 * MainActivity, TaskType.NULL forwards the LoginOther to LoginOtherActivity, and ERROR shows the
 * message. login_other_type must be set before the OAuth call, because both listeners and the
 * handler branch on it.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvalia.yiban.R;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.TaskType;
import com.elvalia.yiban.model.Login;
import com.elvalia.yiban.model.LoginOther;
import com.elvalia.yiban.utils.SPUtils;
import com.elvalia.yiban.utils.ToastUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class LoginFirstActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_login;
    private Button btn_register;
    private ImageView iv_qq;
    private ImageView iv_weibo;
    private ImageView iv_weixin;
    /**
     * 0 until a platform icon is tapped, then 1 for QQ, 2 for Weibo and 3 for WeChat; while it is
     * 0, no case in the listener or handler switches matches.
     */
    private int login_other_type = 0;
    private Login login;
    /**
     * Each of these is created anew in the first-stage callback and completed in the second, so it
     * holds the latest sign-in attempt for its platform.
     */
    private LoginOther login_qq;
    private LoginOther login_weibo;
    private LoginOther login_wx;
    private UMShareAPI mShareAPI;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_first);
        // Obtained before initView wires the clicks, since every platform login method calls it.
        mShareAPI = UMShareAPI.get(this);
        initHandler();
        initView();
    }

    private void initHandler() {
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Any reply, success or failure, ends the wait, so the dialog is closed before
                // dispatching.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                switch (msg.what) {
                    case TaskType.ERROR:
                        ToastUtil.showShort(application, (String) msg.obj);
                        break;
                    // The LoginOther for the current platform goes to LoginOtherActivity as the
                    // "other" extra, which that screen reads back with getSerializableExtra; with
                    // login_other_type 0 no extra is attached.
                    case TaskType.NULL:
                        Intent intent1 = new Intent(LoginFirstActivity.this, LoginOtherActivity.class);
                        switch (login_other_type) {
                            case 1:
                                intent1.putExtra("other", login_qq);
                                break;
                            case 2:
                                intent1.putExtra("other", login_weibo);
                                break;
                            case 3:
                                intent1.putExtra("other", login_wx);
                                break;
                        }
                        startActivity(intent1);
                        break;
                    case TaskType.LOGIN_U_THIRD_LOGIN:
                        ToastUtil.showShort(application, "登录成功");
                        // The JSON reply is parsed and saved, and then the stored "login" flag and
                        // MainActivity.login_flag are both set, marking the user as signed in.
                        login = Login.getLogin((String) msg.obj);
                        Log.v("login1", login.toString());
                        application.saveLoginInfo(login);
                        SPUtils.put(application, "login", true);
                        MainActivity.login_flag = 1;
                        Intent intent = new Intent(LoginFirstActivity.this, MainActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        };
    }

    private void initView() {
        btn_login = (Button) findViewById(R.id.login_first_login);
        btn_register = (Button) findViewById(R.id.login_first_register);
        iv_qq = (ImageView) findViewById(R.id.login_first_qq);
        iv_weibo = (ImageView) findViewById(R.id.login_first_weibo);
        iv_weixin = (ImageView) findViewById(R.id.login_first_weixin);

        btn_login.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        iv_qq.setOnClickListener(this);
        iv_weibo.setOnClickListener(this);
        iv_weixin.setOnClickListener(this);
    }

    //qq登录
    private void loginQQ() {
        // The type must be recorded before the OAuth call starts, because the asynchronous
        // callbacks read it to decide which field to fill.
        login_other_type = 1;
        SHARE_MEDIA platform = SHARE_MEDIA.QQ;
        mShareAPI.isInstall(this, SHARE_MEDIA.QQ);
        mShareAPI.doOauthVerify(this, platform, umAuthListener);
        // The dialog is shown after the OAuth screen is launched; every callback of umAuthListener
        // dismisses it.
        showLoadingDialog();
    }

    //微博登录
    private void loginWeibo() {
        login_other_type = 2;
        SHARE_MEDIA platform = SHARE_MEDIA.SINA;
        mShareAPI.isInstall(this, SHARE_MEDIA.SINA);
        mShareAPI.doOauthVerify(this, platform, umAuthListener);
        showLoadingDialog();
    }

    //微信登录
    private void loginWx() {
        login_other_type = 3;
        SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
        mShareAPI.isInstall(this, SHARE_MEDIA.WEIXIN);
        mShareAPI.doOauthVerify(this, platform, umAuthListener);
        showLoadingDialog();
    }

    /**
     * First stage: it receives the OAuth result map, copies the token fields into a new LoginOther
     * and requests the profile. If data is null, nothing is stored and the flow stops with the
     * dialog closed.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            Log.d("umAuthcallback", data == null ? "null" : data.keySet().toString());
            if (data != null) {
                switch (login_other_type) {
                    case 1:
                        Log.d("data1", data.keySet().toString());
                        login_qq = new LoginOther();
                        login_qq.setAccess_token(data.get("access_token"));
                        // For QQ the user id comes from "openid" and for Weibo from "uid". WeChat
                        // sets no id at this stage and instead takes "openid" from the profile
                        // data in the second stage.
                        login_qq.setUsid(data.get("openid"));
                        login_qq.setExpires_in(data.get("expires_in"));
                        login_qq.setPlatformName("qq");
                        showLoadingDialog();
                        // The dialog is reopened while the profile request runs, and the
                        // second-stage listener closes it.
                        mShareAPI.getPlatformInfo(LoginFirstActivity.this, platform, umAuthListenerInfo);
                        break;
                    case 2:
                        Log.d("data1", data.keySet().toString());
                        login_weibo = new LoginOther();
                        login_weibo.setAccess_token(data.get("access_token"));
                        login_weibo.setUsid(data.get("uid"));
                        login_weibo.setExpires_in(data.get("expires_in"));
                        Log.v("uid", data.get("uid"));
                        login_weibo.setPlatformName("sina");
                        showLoadingDialog();
                        mShareAPI.getPlatformInfo(LoginFirstActivity.this, platform, umAuthListenerInfo);
                        break;
                    case 3:
                        Log.d("data1", data.keySet().toString());
                        login_wx = new LoginOther();
                        login_wx.setAccess_token(data.get("access_token"));
                        login_wx.setPlatformName("weixin");
                        login_wx.setExpires_in(data.get("expires_in"));
                        showLoadingDialog();
                        mShareAPI.getPlatformInfo(LoginFirstActivity.this, platform, umAuthListenerInfo);
                        break;
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(getApplicationContext(), "获取失败", Toast.LENGTH_SHORT).show();
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getApplicationContext(), "已取消", Toast.LENGTH_SHORT).show();
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    };

    /**
     * Second stage: it adds "profile_image_url" and "screen_name" from the profile map to the
     * object built in the first stage, then sends it to the server. It relies on the first stage
     * having run for the same login_other_type, since it calls setters on that field.
     */
    private UMAuthListener umAuthListenerInfo = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Log.d("umAuthcallback", data == null ? "null" : data.keySet().toString());
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (data != null) {
                switch (login_other_type) {
                    case 1:
                        Log.d("data2", data.keySet().toString());
                        login_qq.setIconURL(data.get("profile_image_url"));
                        login_qq.setUserName(data.get("screen_name"));
                        loginOther(login_qq);
                        break;
                    case 2:
                        Log.d("data2", data.keySet().toString());
                        login_weibo.setIconURL(data.get("profile_image_url"));
                        login_weibo.setUserName(data.get("screen_name"));
                        loginOther(login_weibo);
                        break;
                    case 3:
                        Log.d("data2", data.keySet().toString());
                        login_wx.setIconURL(data.get("profile_image_url"));
                        login_wx.setUserName(data.get("screen_name"));
                        // WeChat's user id is only filled here, so the LoginOther is complete only
                        // after this stage.
                        login_wx.setUsid(data.get("openid"));
                        loginOther(login_wx);
                        break;
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(getApplicationContext(), "获取失败", Toast.LENGTH_SHORT).show();
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getApplicationContext(), "已取消", Toast.LENGTH_SHORT).show();
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    };


    @Override
    public void refresh(Object... param) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A loading dialog left open when the screen returns to the foreground, for example after
        // the OAuth screen closes, is dismissed here.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.login_first_login://登录
                intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.login_first_register://注册
                intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.login_first_qq://qq登陆
                loginQQ();
                break;
            case R.id.login_first_weibo://微博登陆
                loginWeibo();
                break;
            case R.id.login_first_weixin://微信登陆
                loginWx();
                break;
        }
    }

    /**
     * Builds the third-party login request from a filled LoginOther and shows the dialog that the
     * handler later dismisses. getIconURL must not be null, since equals is called on it; both
     * branches send the URL unchanged, so an empty URL goes out as an empty string.
     */
    private void loginOther(LoginOther other) {
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        params.put("acctoken", other.getAccess_token());
        if (other.getIconURL().equals("")) {
            params.put("icourl", "");
        } else {
            params.put("icourl", other.getIconURL());
        }
        params.put("ttype", other.getPlatformName());
        params.put("tname", other.getUserName());
        // The platform user id is sent twice, under both "tusid" and "openid".
        params.put("tusid", other.getUsid());
        params.put("openid", other.getUsid());
        params.put("expires_in", other.getExpires_in());
        // LOGIN_U_THIRD_LOGIN is the TaskType that ties this request to the handler case that
        // stores the login.
        getStringVolley("login/u-third-login", params, TaskType.LOGIN_U_THIRD_LOGIN);
    }
}
