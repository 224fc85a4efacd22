/*
 * Settings screen: it opens account binding, feedback and agreement screens, shows the cache size
 * and app version, clears caches and logs out. Cache clearing runs on a worker thread and then
 * posts message 1, so the handler resets the size label. Logout needs a confirmation: the exit tap
 * shows a tips dialog with the flag "exit", the answer comes back through refresh, and a confirmed
 * answer sends "login/logout". Its reply, message 15, clears the stored login values, sets
 * MainActivity.login_flag, opens SetTagActivity and closes this screen.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.model.Version;
import com.elvalia.yiban.utils.DataCleanManager;
import com.elvalia.yiban.utils.SPUtils;
import com.elvalia.yiban.utils.ToastUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;

import java.util.HashMap;
import java.util.Map;

public class SetActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_account;
    private LinearLayout ll_clean;
    private LinearLayout ll_feedback;
    private LinearLayout ll_xieyi;
    private TextView tv_clean;
    private TextView tv_version;
    private TextView tv_exit;
    /**
     * Filled only from message 82, the reply to getVersion.
     */
    private Version version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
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
                    case 82:
                        version = Version.getDetail((String) msg.obj);
                        break;
                    case 1:
                        ToastUtil.showShort(application, "清除成功");
                        // The label is set to a fixed zero text, not measured again.
                        tv_clean.setText("0.0Byte");
                        break;
                    case 15:
                        ToastUtil.showShort(application, "退出登录成功");
                        // The stored user type, name, password, cookie and tag ids are all emptied
                        // so no later request can reuse them.
                        SPUtils.put(application, "login", false);
                        SPUtils.put(application, "login_user_type", "");
                        SPUtils.put(application, "login_name", "");
                        SPUtils.put(application, "login_password", "");
                        SPUtils.put(application, "cookie", "");
                        MainActivity.login_flag = 2;
                        SPUtils.put(application, "tagIds", "");
                        Intent intent = new Intent(SetActivity.this, SetTagActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                    case -1:
                        ToastUtil.showShort(application, ((String) msg.obj));
                        break;
                }
            }
        };
    }

    private void initView() {

        ll_account = (LinearLayout) findViewById(R.id.set_account);
        ll_clean = (LinearLayout) findViewById(R.id.set_clean);
        tv_clean = (TextView) findViewById(R.id.set_clean_size);
        ll_feedback = (LinearLayout) findViewById(R.id.set_feedback);
        ll_xieyi = (LinearLayout) findViewById(R.id.set_xieyi);
        tv_version = (TextView) findViewById(R.id.set_version);
        tv_exit = (TextView) findViewById(R.id.set_exit);


        ll_account.setOnClickListener(this);
        ll_clean.setOnClickListener(this);
        ll_feedback.setOnClickListener(this);
        ll_xieyi.setOnClickListener(this);
        tv_exit.setOnClickListener(this);
        try {
            // Both labels share one try, so if the cache size throws, the version label is not set
            // either.
            tv_clean.setText(DataCleanManager.getCacheSize(getCacheDir()));
            tv_version.setText(getVersionName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getVersion() {
        Map<String, String> params = new HashMap<>();
        getStringVolley("tools/g-version", params, 82);
    }

    private void logout() {
        Map<String, String> params = new HashMap<>();
        getStringVolley("login/logout", params, 15);
    }

    @Override
    public void refresh(Object... param) {
        // The log casts param[1] before flag is checked, so every refresh call must pass a boolean
        // as its second argument.
        Log.v("exit", "" + (boolean) param[1]);
        String flag = (String) param[0];
        switch (flag) {
            case "exit":
                boolean choose = (boolean) param[1];
                if (choose) {
                    // The local login flag is cleared before the request is sent, so it stays
                    // false even if the logout reply is an error (message -1).
                    SPUtils.put(application, "login", false);
                    logout();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_account:
                Intent intent1 = new Intent(this, SetAccountActivity.class);
                startActivity(intent1);
                break;
            case R.id.set_clean:
                showLoadingDialog();
                // Clearing runs off the main thread, and the loading dialog stays up until message
                // 1 reaches the handler, which closes it.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        ImagePipeline imagePipeline = Fresco.getImagePipeline();
                        imagePipeline.clearCaches();
                        DataCleanManager.cleanInternalCache(application);
                        // The worker only signals; the label and toast are updated in the handler.
                        requestHandler.sendEmptyMessage(1);
                    }
                }.start();
                break;
            case R.id.set_feedback:
                Intent intent3 = new Intent(this, FeedbackActivity.class);
                startActivity(intent3);
                break;
            case R.id.set_xieyi:
                Intent intent4 = new Intent(this, AgreementUserActivity.class);
                startActivity(intent4);
                break;
            case R.id.set_exit:
                // The answer returns through refresh("exit", boolean).
                mDialogUtils.showTips("exit", "真的要退出吗？");
                break;
        }
    }

    /**
     * getPackageInfo throws a checked exception when the package is not found; initView catches
     * it.
     */
    private String getVersionName() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是当前应用的包名，0表示不附加额外标志
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        return packInfo.versionName;
    }
}
