/*
 * Lets a doctor edit three profile texts: practice experience, a message to patients, and papers
 * or books. Each button opens EditActivity with its own title, hint and a request code of 1, 2 or
 * 3. When that screen returns result code 1, the text in its content extra is posted to
 * doc/s-doc-info under the key for that request code. A success reply shows a toast and sets
 * result code 1 for this screen's caller.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.elvalia.yiban.R;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.TaskType;
import com.elvalia.yiban.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class DoctorInfoSetActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_book, btn_experience, btn_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_info_set);
        initHandler();
        initView();
    }

    private void initHandler() {
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Closed for every reply, whether error or success.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                switch (msg.what) {
                    case TaskType.ERROR:
                        ToastUtil.showShort(application, (String) msg.obj);
                        break;
                    case TaskType.DOC_S_DOC_INFO:
                        ToastUtil.showShort(application, "信息修改成功");
                        // Each successful save sets the result again, and errors do not change it.
                        // So once any save succeeds, the caller receives 1 when this screen
                        // closes.
                        setResult(1);
                        break;
                }
            }
        };
    }

    private void initView() {
        btn_experience = (Button) findViewById(R.id.doctor_info_set_experience);
        btn_message = (Button) findViewById(R.id.doctor_info_set_message);
        btn_book = (Button) findViewById(R.id.doctor_info_set_book);
        btn_experience.setOnClickListener(this);
        btn_message.setOnClickListener(this);
        btn_book.setOnClickListener(this);
    }

    /**
     * Each save request carries exactly one key: experience here, and send_word and books in the
     * two methods below. All three go to the same endpoint.
     */
    private void setExperience(String content) {
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        params.put("experience", content);
        getStringVolley("doc/s-doc-info", params, TaskType.DOC_S_DOC_INFO);
    }

    private void setMessage(String content) {
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        params.put("send_word", content);
        getStringVolley("doc/s-doc-info", params, TaskType.DOC_S_DOC_INFO);
    }

    private void setBook(String content) {
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        params.put("books", content);
        getStringVolley("doc/s-doc-info", params, TaskType.DOC_S_DOC_INFO);
    }

    @Override
    public void refresh(Object... param) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes match the buttons in onClick: 1 for experience, 2 for the message, 3 for
        // books. Any result code other than 1 sends nothing.
        switch (requestCode) {
            case 1:
                if (resultCode == 1) {
                    setExperience(data.getStringExtra("content"));
                }
                break;
            case 2:
                if (resultCode == 1) {
                    setMessage(data.getStringExtra("content"));
                }
                break;
            case 3:
                if (resultCode == 1) {
                    setBook(data.getStringExtra("content"));
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.doctor_info_set_experience:
                // Title and hint tell EditActivity which text is being written. The request code
                // routes the returned text in onActivityResult.
                Intent intent = new Intent(this, EditActivity.class);
                intent.putExtra("title","从医经历");
                intent.putExtra("hint","写下您的从医经历...");
                startActivityForResult(intent, 1);
                break;
            case R.id.doctor_info_set_message:
                Intent intent_message = new Intent(this, EditActivity.class);
                intent_message.putExtra("title","医生寄语");
                intent_message.putExtra("hint","写下您的医生寄语...");
                startActivityForResult(intent_message, 2);
                break;
            case R.id.doctor_info_set_book:
                Intent intent_book = new Intent(this, EditActivity.class);
                intent_book.putExtra("title","论文书籍");
                intent_book.putExtra("hint","写下您的论文书籍...");
                startActivityForResult(intent_book, 3);
                break;
        }
    }
}
