/*
 * Fetches an agreement text from the server and shows it under a fixed header title. The request
 * address, the task type that tags the reply and the title are all fixed at construction, so a
 * subclass only supplies those three values. onCreate installs the handler before it sends the
 * request. The handler closes the loading dialog, then either toasts the error text or puts the
 * "content" field of the JSON reply into the body.
 */
package com.elvalia.yiban.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.TaskType;
import com.elvalia.yiban.base.Urls;
import com.elvalia.yiban.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 用户协议，文本由服务器提供；医生认证协议同样显示（AgreementDoctorActivity）
 */
public class AgreementUserActivity extends BaseActivity {

    private TextView tv_back;
    private TextView tv_title, tv_content;
    private final String url, title;
    private final int type;

    public AgreementUserActivity() {
        this(Urls.U_LOGIN_AGREE, TaskType.LOGIN_U_LOGIN_AGREE, "用户协议");
    }

    /**
     * Android creates activities through their no-argument constructor, so each subclass needs one
     * that passes its own values here.
     */
    protected AgreementUserActivity(String url, int type, String title) {
        this.url = url;
        this.type = type;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        initHandler();
        initView();
        showLoadingDialog();
        // An empty map sends no parameters. The handler recognises the reply by comparing msg.what
        // with this same type.
        getStringVolley(url, new HashMap<String, String>(), type);
    }

    private void initHandler() {
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (msg.what == TaskType.ERROR) {
                    ToastUtil.showShort(application, (String) msg.obj);
                } else if (msg.what == type) {
                    try {
                        tv_content.setText(new JSONObject((String) msg.obj).getString("content"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    private void initView() {
        tv_back = (TextView) findViewById(R.id.agreement_back);
        tv_title = (TextView) findViewById(R.id.agreement_title);
        tv_content = (TextView) findViewById(R.id.agreement_content);
        tv_title.setText(title);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void refresh(Object... param) {

    }
}
