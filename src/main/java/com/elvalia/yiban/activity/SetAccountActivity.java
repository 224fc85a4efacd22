/*
 * Shows which weixin, sina and qq accounts are bound to the user and lets the user bind one more.
 * On create it requests "users/th-info", and the handler turns reply 22 into Third records, copies
 * them into MainActivity.list and swaps each bound row's icon for a masked name. Tapping a row
 * sets login_other_type and starts authorization through UMShareAPI. umAuthListener stores the
 * token fields in a LoginOther, then asks for profile info, which umAuthListenerInfo adds before
 * posting everything to "users/s-th". Reply 23 appends the new binding and fills in the row that
 * login_other_type names, so that field links every step of one bind.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalia.yiban.R;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.model.LoginOther;
import com.elvalia.yiban.model.Third;
import com.elvalia.yiban.utils.SPUtils;
import com.elvalia.yiban.utils.StringUtils;
import com.elvalia.yiban.utils.ToastUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementing OnClickListener lets the three account rows share the single onClick dispatcher.
 */
public class SetAccountActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_weibo;
    private LinearLayout ll_weixin;
    private LinearLayout ll_qq;
    private TextView tv_weibo;
    private TextView tv_weixin;
    private TextView tv_qq;
    private ImageView iv_weibo;
    private ImageView iv_weixin;
    private ImageView iv_qq;
    private TextView tv_phone;

    /**
     * Bindings from the last "users/th-info" reply; it is replaced whole on message 22, while a
     * new bind on message 23 is added only to MainActivity.list.
     */
    private List<Third> list = new ArrayList<>();
    /**
     * Each LoginOther is created in the first authorization callback and completed in the second,
     * so the same field must survive between the two calls.
     */
    private LoginOther login_qq;
    private LoginOther login_weibo;
    private LoginOther login_wx;
    private UMShareAPI mShareAPI;
    /**
     * 0 until a row is tapped, then 1 for QQ, 2 for weibo and 3 for weixin; both listeners and
     * handler case 23 read it, so a later tap overwrites the choice of an earlier bind still in
     * progress.
     */
    private int login_other_type = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_account);
        mShareAPI = UMShareAPI.get(this);
        // The reply to getList arrives as message 22 in the handler built here, so the handler is
        // created before the request is sent.
        initHandler();
        initView();
        getList();

    }

    private void initHandler() {
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Every reply closes the loading dialog first, whether it carries data or an
                // error.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                switch (msg.what) {
                    case 22:
                        list = Third.getList((String) msg.obj);
                        // The shared list is cleared and refilled rather than appended to, so
                        // repeated loads leave no duplicates there.
                        MainActivity.list.clear();
                        MainActivity.list.addAll(list);
                        initData();
                        break;
                    case 23:
                        // The row is picked by login_other_type, not by the record's own type:
                        // after tapping QQ the type is 1, so tv_qq shows the masked name.
                        Third third = Third.getDetail((String) msg.obj);
                        MainActivity.list.add(third);
                        switch (login_other_type) {
                            case 1:
                                tv_qq.setVisibility(View.VISIBLE);
                                iv_qq.setVisibility(View.GONE);
                                tv_qq.setText(StringUtils.getHiddenName(third.getTname()));
                                break;
                            case 2:
                                tv_weibo.setVisibility(View.VISIBLE);
                                iv_weibo.setVisibility(View.GONE);
                                tv_weibo.setText(StringUtils.getHiddenName(third.getTname()));
                                break;
                            case 3:
                                tv_weixin.setVisibility(View.VISIBLE);
                                iv_weixin.setVisibility(View.GONE);
                                tv_weixin.setText(StringUtils.getHiddenName(third.getTname()));
                                break;
                        }
                        break;
                    case -1:
                        // Message -1 carries the error text in obj.
                        ToastUtil.showShort(application, ((String) msg.obj));
                        break;
                }
            }
        };
    }

    private void initView() {
        ll_weibo = (LinearLayout) findViewById(R.id.set_account_weibo);
        ll_weixin = (LinearLayout) findViewById(R.id.set_account_weixin);
        ll_qq = (LinearLayout) findViewById(R.id.set_account_qq);
        tv_weibo = (TextView) findViewById(R.id.set_account_weibo_name);
        tv_weixin = (TextView) findViewById(R.id.set_account_weixin_name);
        tv_qq = (TextView) findViewById(R.id.set_account_qq_name);
        iv_weibo = (ImageView) findViewById(R.id.set_account_weibo_icon);
        iv_weixin = (ImageView) findViewById(R.id.set_account_weixin_icon);
        iv_qq = (ImageView) findViewById(R.id.set_account_qq_icon);
        tv_phone = (TextView) findViewById(R.id.set_account_phone);


        ll_weibo.setOnClickListener(this);
        ll_weixin.setOnClickListener(this);
        ll_qq.setOnClickListener(this);
        // The phone number comes from the stored "login_user_tel" value, with "" as the default
        // when nothing is stored, and is masked before display.
        tv_phone.setText(StringUtils.getHiddenMobile((String) SPUtils.get(this, "login_user_tel", "")));
    }

    /**
     * initData matches each record's type against "weixin", "sina" and "qq", and ignores any other
     * type. Rows with no match keep their layout default, and nothing here hides a name again, so
     * it only adds names.
     */
    private void initData() {
        for (int i = 0; i < list.size(); i++) {
            Third third = list.get(i);
            switch (third.getTtype()) {
                case "weixin":
                    tv_weixin.setVisibility(View.VISIBLE);
                    iv_weixin.setVisibility(View.GONE);
                    tv_weixin.setText(StringUtils.getHiddenName(third.getTname()));
                    break;
                case "sina":
                    tv_weibo.setVisibility(View.VISIBLE);
                    iv_weibo.setVisibility(View.GONE);
                    tv_weibo.setText(StringUtils.getHiddenName(third.getTname()));
                    break;
                case "qq":
                    tv_qq.setVisibility(View.VISIBLE);
                    iv_qq.setVisibility(View.GONE);
                    tv_qq.setText(StringUtils.getHiddenName(third.getTname()));
                    break;
            }

        }
    }

    private void getList() {
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        // No parameters are sent; the reply comes back as message 22.
        getStringVolley("users/th-info", params, 22, 1);
    }

    /**
     * setThird sends one completed LoginOther to "users/s-th", and the reply comes back as message
     * 23. The same usid is sent as both "tusid" and "openid".
     */
    private void setThird(final LoginOther other) {
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        params.put("acctoken", other.getAccess_token());
        if (other.getIconURL().equals("")) {
            params.put("icourl", "");
        } else {
            params.put("icourl", other.getIconURL());
        }
        // The platform name is "qq", "sina" or "weixin", the same strings initData matches on
        // reload.
        params.put("ttype", other.getPlatformName());
        params.put("tname", other.getUserName());
        params.put("tusid", other.getUsid());
        params.put("openid", other.getUsid());
        params.put("expires_in", other.getExpires_in());
        getStringVolley("users/s-th", params, 23);
    }



    /**
     * First stage of a bind: after authorization it copies the token fields into a new LoginOther
     * for the chosen platform, then asks for profile info with umAuthListenerInfo.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Log.d("umAuthcallback", data.keySet().toString());
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (data != null) {
                switch (login_other_type) {
                    case 1:
                        Log.d("data1", data.keySet().toString());
                        login_qq = new LoginOther();
                        // QQ takes its usid from "openid".
                        login_qq.setAccess_token(data.get("access_token"));
                        login_qq.setUsid(data.get("openid"));
                        login_qq.setExpires_in(data.get("expires_in"));
                        login_qq.setPlatformName("qq");
                        showLoadingDialog();
                        // The dialog is shown again for the profile request; umAuthListenerInfo
                        // closes it.
                        mShareAPI.getPlatformInfo(SetAccountActivity.this, platform, umAuthListenerInfo);
                        break;
                    case 2:
                        login_weibo = new LoginOther();
                        login_weibo.setAccess_token(data.get("access_token"));
                        // Weibo takes its usid from "uid", not "openid".
                        login_weibo.setUsid(data.get("uid"));
                        login_weibo.setExpires_in(data.get("expires_in"));
                        Log.v("uid", data.get("uid"));
                        login_weibo.setPlatformName("sina");
                        showLoadingDialog();
                        mShareAPI.getPlatformInfo(SetAccountActivity.this, platform, umAuthListenerInfo);
                        break;
                    case 3:
                        Log.d("data1", data.keySet().toString());
                        // No usid is set for weixin here; umAuthListenerInfo fills it from the
                        // profile data.
                        login_wx = new LoginOther();
                        login_wx.setAccess_token(data.get("access_token"));
                        login_wx.setExpires_in(data.get("expires_in"));
                        login_wx.setPlatformName("weixin");
                        showLoadingDialog();
                        mShareAPI.getPlatformInfo(SetAccountActivity.this, platform, umAuthListenerInfo);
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
     * Second stage: it adds the icon URL and screen name to the LoginOther made in the first
     * stage, then sends it with setThird.
     */
    private UMAuthListener umAuthListenerInfo = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Log.d("umAuthcallback", data.keySet().toString());
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (data != null) {
                switch (login_other_type) {
                    case 1:
                        Log.d("data2", data.keySet().toString());
                        login_qq.setIconURL(data.get("profile_image_url"));
                        login_qq.setUserName(data.get("screen_name"));
                        setThird(login_qq);
                        break;
                    case 2:
                        Log.d("data2", data.keySet().toString());
                        login_weibo.setIconURL(data.get("profile_image_url"));
                        login_weibo.setUserName(data.get("screen_name"));
                        setThird(login_weibo);
                        break;
                    case 3:
                        Log.d("data2", data.keySet().toString());
                        login_wx.setIconURL(data.get("profile_image_url"));
                        login_wx.setUserName(data.get("screen_name"));
                        // Weixin gets its usid only here, from the profile's "openid".
                        login_wx.setUsid(data.get("openid"));
                        setThird(login_wx);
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
     * This screen does nothing with refresh calls.
     */
    @Override
    public void refresh(Object... param) {

    }

    /**
     * Closes a loading dialog still open when the user comes back to this screen, for example
     * after leaving a platform's authorization screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results to the SDK so an authorization that returns through an activity
        // result can reach the listeners.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The type is set before doOauthVerify so the callbacks read the right platform. The dialog
     * shown afterwards is closed by a listener callback or by onResume.
     */
    private void loginWeibo() {
        login_other_type = 2;
        SHARE_MEDIA platform = SHARE_MEDIA.SINA;
        mShareAPI.isInstall(SetAccountActivity.this, SHARE_MEDIA.SINA);
        mShareAPI.doOauthVerify(SetAccountActivity.this, platform, umAuthListener);
        showLoadingDialog();
    }

    private void loginQQ() {
        // 1 marks QQ for the listeners and for handler case 23.
        login_other_type = 1;
        SHARE_MEDIA platform = SHARE_MEDIA.QQ;
        mShareAPI.isInstall(SetAccountActivity.this, SHARE_MEDIA.QQ);
        mShareAPI.doOauthVerify(SetAccountActivity.this, platform, umAuthListener);
        showLoadingDialog();
    }

    private void loginWx() {
        // 3 marks weixin; its usid comes only in the profile stage.
        login_other_type = 3;
        SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
        mShareAPI.isInstall(SetAccountActivity.this, SHARE_MEDIA.WEIXIN);
        mShareAPI.doOauthVerify(SetAccountActivity.this, platform, umAuthListener);
        showLoadingDialog();
    }



    @Override
    public void onClick(View v) {
        // Only the three account rows are registered, so any other id is ignored.
        switch (v.getId()) {
            case R.id.set_account_weibo:
                loginWeibo();
                break;
            case R.id.set_account_weixin:
                loginWx();
                break;
            case R.id.set_account_qq:
                loginQQ();
                break;
        }
    }
}
