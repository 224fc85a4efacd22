/*
 * Forwards an Article passed as the "article" extra. The screen previews the author's head image,
 * the author's name and the content, then sends the article id with an optional note. On success
 * it toasts and finishes. On error it toasts and stays, and the loading dialog is dismissed on
 * either reply.
 */
package com.elvalia.yiban.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.TaskType;
import com.elvalia.yiban.base.Urls;
import com.elvalia.yiban.model.Article;
import com.elvalia.yiban.utils.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.Map;

public class ArticleForwardActivity extends BaseActivity {
    private EditText et_forward;
    private Button btn_forward;

    private SimpleDraweeView iv_head;
    private TextView tv_name;
    private TextView tv_content;

    private Article article;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_forward);
        article = (Article) getIntent().getSerializableExtra("article");
        initHandler();
        initView();
    }

    private void initHandler() {
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                switch (msg.what) {
                    case TaskType.ERROR:
                        ToastUtil.showShort(application, (String)msg.obj);
                        break;
                    case TaskType.DOC_TRANS_TWITTER:
                        ToastUtil.showShort(application, "转发成功");
                        finish();
                        break;
                }
            }
        };
    }

    private void initView() {
        btn_forward = (Button) findViewById(R.id.article_forward_btn);
        et_forward = (EditText) findViewById(R.id.article_forward_edit);
        iv_head = (SimpleDraweeView) findViewById(R.id.article_forward_head);
        tv_name = (TextView) findViewById(R.id.article_forward_name);
        tv_content = (TextView) findViewById(R.id.article_forward_content);

        // The head image URL comes from the article's doc_id through Urls.getHeadUrl.
        iv_head.setImageURI(Uri.parse(Urls.getHeadUrl(article.getDoc_id())));
        // doc_info is pipe-separated, and only its first field, the name, is shown.
        tv_name.setText(article.getDoc_info().split("\\|")[0]);
        // An article with empty text but some images is previewed as the quoted phrase meaning
        // "shared picture". Otherwise its text is shown as is.
        if(article.getInfo().equals("") && !article.getImgs().equals("")) {
            tv_content.setText("\"分享图片\"");
        } else {
            tv_content.setText(article.getInfo());
        }
        btn_forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forward();
            }
        });
    }

    private void forward() {
        showLoadingDialog();
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", article.getId());
        // The note is added only when it is non-blank after trimming, so an empty box forwards
        // without an info field.
        if(!et_forward.getText().toString().trim().equals("")) {
            params.put("info", et_forward.getText().toString().trim());
        }
        // Tagged DOC_TRANS_TWITTER, the success code that makes the handler toast and finish.
        getStringVolley("doc/trans-twitter", params, TaskType.DOC_TRANS_TWITTER);
    }

    @Override
    public void refresh(Object... param) {

    }
}
