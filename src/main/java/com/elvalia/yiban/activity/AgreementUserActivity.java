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
 * 用户协议，文本由服务器提供
 */
public class AgreementUserActivity extends BaseActivity {

    private TextView tv_back;
    private TextView tv_title, tv_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        initHandler();
        initView();
        showLoadingDialog();
        getStringVolley(Urls.U_LOGIN_AGREE, new HashMap<String, String>(), TaskType.LOGIN_U_LOGIN_AGREE);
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
                        ToastUtil.showShort(application, (String) msg.obj);
                        break;
                    case TaskType.LOGIN_U_LOGIN_AGREE:
                        try {
                            tv_content.setText(new JSONObject((String) msg.obj).getString("content"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
    }

    private void initView() {
        tv_back = (TextView) findViewById(R.id.agreement_back);
        tv_title = (TextView) findViewById(R.id.agreement_title);
        tv_content = (TextView) findViewById(R.id.agreement_content);
        tv_title.setText("用户协议");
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
