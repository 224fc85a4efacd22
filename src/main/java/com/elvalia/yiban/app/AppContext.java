/*
 * Application object that starts the image libraries and the shared Volley queue before any
 * activity runs. It keeps per-user state in SPUtils preferences: the login fields under separate
 * keys, the authentication record as a JSON string, and the session cookie that BaseActivity saves
 * and getHeader sends back. It also answers package-info and network-type queries.
 */
package com.elvalia.yiban.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSON;
import com.elvalia.yiban.base.VolleyUtil;
import com.elvalia.yiban.model.Authentication;
import com.elvalia.yiban.model.Login;
import com.elvalia.yiban.utils.SPUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.Map;

public class AppContext extends Application {

    public String city = "";//定位城市
    public String trench = "";//注册渠道

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // BaseActivity takes VolleyUtil.mRequestQueue in its onCreate, which can only work once
        // this has run.
        VolleyUtil.init(this);
    }

    /**
     * 保存登录信息
     */
    public void saveLoginInfo(Login login) {
        SPUtils.put(this, "login_user_id", login.getUser_id());
        SPUtils.put(this, "login_user_name", login.getUser_name());
        SPUtils.put(this, "login_user_type", login.getUser_type());
        SPUtils.put(this, "login_user_tel", login.getUser_tel());
        SPUtils.put(this, "login_invite_code", login.getInvite_code());
    }

    /**
     * 获取登录信息，未登录时各项为空
     */
    public Login getLoginInfo() {
        Login login = new Login();
        // Each key defaults to "", so on a fresh install this returns a Login whose fields are all
        // empty rather than null.
        login.setUser_id((String) SPUtils.get(this, "login_user_id", ""));
        login.setUser_name((String) SPUtils.get(this, "login_user_name", ""));
        login.setUser_type((String) SPUtils.get(this, "login_user_type", ""));
        login.setUser_tel((String) SPUtils.get(this, "login_user_tel", ""));
        login.setInvite_code((String) SPUtils.get(this, "login_invite_code", ""));
        return login;
    }

    public void saveAuthentication(Authentication authentication) {
        SPUtils.put(this, "authentication", JSON.toJSONString(authentication));
    }

    public Authentication getAuthentication() {
        // Reads back the JSON text that saveAuthentication wrote; before any save, the parser is
        // given "".
        return Authentication.getDetail((String) SPUtils.get(this, "authentication", ""));
    }

    /**
     * 请求头，带上登录后保存的cookie
     */
    public Map<String, String> getHeader() {
        Map<String, String> headers = new HashMap<>();
        String cookie = (String) SPUtils.get(this, "cookie", "");
        // An empty stored cookie adds no Cookie header, so requests made before the first login go
        // without one.
        if (!cookie.equals("")) {
            headers.put("Cookie", cookie);
        }
        return headers;
    }

    public PackageInfo getPackageInfo() {
        PackageInfo info = null;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Never returns null: if the lookup fails, the caller gets a blank PackageInfo with
        // default field values.
        if (info == null) info = new PackageInfo();
        return info;
    }

    /**
     * 网络类型：0 无网络，1 WIFI，2 移动网络
     */
    public int getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return 0;
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Any connected network that is not Wi-Fi counts as 2, not only mobile data.
        return 2;
    }
}
