/*
 * Shows unread counts for the user's message categories, and each row opens its own message list.
 * The login stored in the application chooses the variant. User type "0" hides the doctor section
 * and requests the user message index. Any other type shows that section and requests the doctor
 * index. The handler parses either response into the shared message field and fills the badges
 * with the matching init method; badges hide at zero, cap at 99, and tapping a row hides its badge
 * before opening the list.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.TaskType;
import com.elvalia.yiban.model.Login;
import com.elvalia.yiban.model.MyMessage;
import com.elvalia.yiban.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的消息
 */
public class MyMessageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Login info read from the application in onCreate. It must be set before initView runs,
     * because initView reads the user type.
     */
    private Login login;

    private LinearLayout ll_evalue;
    private LinearLayout ll_zan;
    private LinearLayout ll_fans;
    private LinearLayout ll_notice;

    /**
     * Container shown only when the user type is not "0".
     */
    private LinearLayout ll_doctor;

    private TextView tv_evalue;
    private TextView tv_zan;
    private TextView tv_fans;
    private TextView tv_notice;

    /**
     * Counts from the most recent index response. Both init methods read it right after the
     * handler assigns it.
     */
    private MyMessage message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
        login = application.getLoginInfo();
        initHandler();
        initView();
    }

    private void initHandler() {
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // No loading dialog is opened here, so messages only fill badges or show the error
                // text.
                switch (msg.what) {
                    case TaskType.ERROR:
                        ToastUtil.showShort(application, (String) msg.obj);
                        break;

                    // Both index responses use the same parser. They differ only in which set of
                    // badges is then filled.
                    case TaskType.USER_G_MESINDEX:
                        message = MyMessage.getDetail((String) msg.obj);
                        initDataUser();
                        break;
                    case TaskType.DOC_G_MESINDEX_DOC:
                        message = MyMessage.getDetail((String) msg.obj);
                        initDataDoc();
                        break;
                }
            }
        };
    }

    private void initView() {
        ll_evalue = (LinearLayout) findViewById(R.id.my_message_evalue);
        ll_zan = (LinearLayout) findViewById(R.id.my_message_zan);
        ll_fans = (LinearLayout) findViewById(R.id.my_message_fans);
        ll_notice = (LinearLayout) findViewById(R.id.my_message_notice);

        ll_doctor = (LinearLayout) findViewById(R.id.my_message_doctor);

        tv_evalue = (TextView) findViewById(R.id.my_message_evalue_num);
        tv_zan = (TextView) findViewById(R.id.my_message_zan_num);
        tv_fans = (TextView) findViewById(R.id.my_message_fans_num);
        tv_notice = (TextView) findViewById(R.id.my_message_notice_num);

        ll_evalue.setOnClickListener(this);
        ll_zan.setOnClickListener(this);
        ll_fans.setOnClickListener(this);
        ll_notice.setOnClickListener(this);

        // Only the exact string "0" selects the user variant. Every other value falls through to
        // the doctor variant.
        if (login.getUser_type().equals("0")) {
            ll_doctor.setVisibility(View.GONE);
            getMsgUser();
        } else {
            ll_doctor.setVisibility(View.VISIBLE);
            getMsgDoc();
        }
    }

    /**
     * Fills all four badges with the same rule. A count of 0 hides the badge, 1 to 99 shows the
     * number, and anything above 99 shows "99"; for example, 150 shows "99" and 5 shows "5".
     * Visibility is set on both branches, so a badge that a tap hid earlier reappears when a later
     * response brings a non-zero count.
     */
    private void initDataDoc() {
        if (message.getComment_count() == 0) {
            tv_evalue.setVisibility(View.GONE);
        } else {
            tv_evalue.setVisibility(View.VISIBLE);
            if (message.getComment_count() > 99) {
                tv_evalue.setText("99");
            } else {
                tv_evalue.setText(message.getComment_count() + "");
            }
        }

        if (message.getZan_count() == 0) {
            tv_zan.setVisibility(View.GONE);
        } else {
            tv_zan.setVisibility(View.VISIBLE);
            if (message.getZan_count() > 99) {
                tv_zan.setText("99");
            } else {
                tv_zan.setText(message.getZan_count() + "");
            }
        }

        if (message.getAtten_count() == 0) {
            tv_fans.setVisibility(View.GONE);
        } else {
            tv_fans.setVisibility(View.VISIBLE);
            if (message.getAtten_count() > 99) {
                tv_fans.setText("99");
            } else {
                tv_fans.setText(message.getAtten_count() + "");
            }
        }

        if (message.getApp_msg_count() == 0) {
            tv_notice.setVisibility(View.GONE);
        } else {
            tv_notice.setVisibility(View.VISIBLE);
            if (message.getApp_msg_count() > 99) {
                tv_notice.setText("99");
            } else {
                tv_notice.setText(message.getApp_msg_count() + "");
            }
        }
    }

    /**
     * The user variant updates only the evaluation and notice badges. The like and fans badges are
     * left as they are.
     */
    private void initDataUser() {
        if (message.getComment_count() == 0) {
            tv_evalue.setVisibility(View.GONE);
        } else {
            tv_evalue.setVisibility(View.VISIBLE);
            if (message.getComment_count() > 99) {
                tv_evalue.setText("99");
            } else {
                tv_evalue.setText(message.getComment_count() + "");
            }
        }

        if (message.getApp_msg_count() == 0) {
            tv_notice.setVisibility(View.GONE);
        } else {
            tv_notice.setVisibility(View.VISIBLE);
            if (message.getApp_msg_count() > 99) {
                tv_notice.setText("99");
            } else {
                tv_notice.setText(message.getApp_msg_count() + "");
            }
        }
    }

    /**
     * Sends an empty parameter map. The endpoint and the DOC_G_MESINDEX_DOC code route the reply
     * to initDataDoc.
     */
    private void getMsgDoc() {
        Map<String, String> params = new HashMap<>();
        getStringVolley("doc/g-msgindex", params, TaskType.DOC_G_MESINDEX_DOC);
    }

    private void getMsgUser() {
        Map<String, String> params = new HashMap<>();
        getStringVolley("users/g-mesindex", params, TaskType.USER_G_MESINDEX);
    }

    /**
     * Empty, because this screen opens no dialogs that call back with flags.
     */
    @Override
    public void refresh(Object... param) {

    }

    /**
     * Each row hides its own badge before it starts the matching list screen. The badge is hidden
     * only here on the client; nothing is sent to the server.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_message_evalue:
                tv_evalue.setVisibility(View.GONE);
                Intent intent1 = new Intent(this, MessageEvalueActivity.class);
                startActivity(intent1);
                break;

            case R.id.my_message_zan:
                tv_zan.setVisibility(View.GONE);
                Intent intent2 = new Intent(this, MessageZanActivity.class);
                startActivity(intent2);
                break;

            case R.id.my_message_fans:
                tv_fans.setVisibility(View.GONE);
                Intent intent3 = new Intent(this, MessageFansActivity.class);
                startActivity(intent3);
                break;

            case R.id.my_message_notice:
                tv_notice.setVisibility(View.GONE);
                Intent intent4 = new Intent(this, MessageYibanActivity.class);
                startActivity(intent4);
                break;
        }
    }
}
