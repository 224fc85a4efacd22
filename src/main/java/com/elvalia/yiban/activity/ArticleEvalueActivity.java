/*
 * Posts a comment, and the "from" extra picks the request. With 1 it comments on the item named by
 * "id" together with "doc_id"; with 2 it replies to the comment named by "id". The button follows
 * whether the field has text, and the trimmed text is sent. Both success codes show the same
 * toast, set result code 1 and finish, while an error only shows its message and keeps the screen
 * open.
 */
package com.elvalia.yiban.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elvalia.yiban.R;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.TaskType;
import com.elvalia.yiban.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class ArticleEvalueActivity extends BaseActivity {
    private EditText et_evalue;
    private Button btn_evalue;

    private int from;
    private String id;
    private String doc_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_evalue);
        // Defaults to 0 when the extra is absent. The click switch then matches no case and sends
        // nothing.
        from = getIntent().getIntExtra("from", 0);
        id = getIntent().getStringExtra("id");
        doc_id = getIntent().getStringExtra("doc_id");
        initHandler();
        initView();
    }

    private void initHandler() {
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The dialog opened by showLoadingDialog is dismissed on every reply, error or
                // success, before the reply is handled.
                if(loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                switch (msg.what) {
                    case TaskType.ERROR:
                        ToastUtil.showShort(application, (String)msg.obj);
                        break;
                    case TaskType.USER_A_COMMENT:
                    // Both request types share this branch; the toast reads "comment succeeded".
                    case TaskType.USER_R_COMMENT:
                        ToastUtil.showShort(application, "评论成功");
                        setResult(1);
                        finish();
                        break;
                }
            }
        };
    }

    private void initView() {
        btn_evalue = (Button) findViewById(R.id.article_evalue_btn);
        et_evalue = (EditText) findViewById(R.id.article_evalue_edit);

        et_evalue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enabled for any raw length above zero and disabled when the field is emptied;
                // trimming happens only when the text is sent.
                if(s.length() > 0) {
                    btn_evalue.setEnabled(true);
                } else {
                    btn_evalue.setEnabled(false);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        btn_evalue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // from selects the endpoint. Values other than 1 and 2 leave the click without
                // effect.
                switch (from) {
                    case 1:
                        setEvalue();
                        break;
                    case 2:
                        setEvalueEvalue();
                        break;

                }
            }
        });

    }

    private void setEvalue() {
        showLoadingDialog();
        Map<String, String> params = new HashMap<String, String>();
        // The "id" extra is sent as tid here, while the reply request sends it as id.
        params.put("tid", id);
        params.put("doc_id", doc_id);
        params.put("info", et_evalue.getText().toString().trim());
        // Tagged USER_A_COMMENT, one of the two success codes the handler treats alike.
        getStringVolley("users/a-comment", params, TaskType.USER_A_COMMENT);

    }

    private void setEvalueEvalue() {
        showLoadingDialog();
        Map<String, String> params = new HashMap<String, String>();
        // The reply request sends only the target comment id and the text, with no doc_id.
        params.put("id", id);
        params.put("info", et_evalue.getText().toString().trim());
        getStringVolley("users/r-comment", params, TaskType.USER_R_COMMENT);
    }


    @Override
    public void refresh(Object... param) {

    }
}
