/*
 * Composes a text post with tags and optional sharing to linked platforms, then sends it to the
 * "doc/p-twitter" request. Tags are edited in PublishTagActivity, which receives the current list
 * and returns a new one; that list replaces the old one and is drawn in the tag cloud. Each
 * platform row toggles its checkbox, but checking a box needs a matching entry in
 * MainActivity.list. Otherwise a prompt keyed "bind" appears, and a positive answer arriving in
 * refresh opens SetAccountActivity. Publishing is refused until at least one tag exists, and the
 * handler closes the screen when the reply with code 91 arrives.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.utils.StringUtils;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.TagCloudView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublishTextActivity extends BaseActivity implements View.OnClickListener {

    private Button btn;
    private EditText et_text;
    private TextView tv_add;
    private TagCloudView tag;

    /**
     * Tags chosen for the post. The list returned by PublishTagActivity replaces it wholesale, and
     * publish sends nothing while it is empty.
     */
    private List<String> list = new ArrayList<>();
    /**
     * Each box marks a platform to share to. Only onClick changes them, and it sets one to true
     * only when isBind finds that platform.
     */
    private CheckBox cb_sina, cb_weixin, cb_qq;
    private LinearLayout ll_sina, ll_weixin, ll_qq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_text);
        initHandler();
        initView();
    }

    private void initHandler() {
        // Every handled message first closes the loading dialog shown by publish; message -1
        // carries an error text in msg.obj.
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (loadingDialog != null) loadingDialog.dismiss();
                switch (msg.what) {
                    case -1:
                        ToastUtil.showShort(application, (String) msg.obj);
                        break;
                    // 91 is the code passed with the publish request, so this reply shows the
                    // success toast and leaves the screen.
                    case 91://发布
                        ToastUtil.showShort(application, "发布成功");
                        finish();
                        break;
                }
            }
        };
    }

    private void initView() {
        btn = (Button) findViewById(R.id.publish_text_btn);
        et_text = (EditText) findViewById(R.id.publish_text_edit);
        tv_add = (TextView) findViewById(R.id.publish_text_add);
        tag = (TagCloudView) findViewById(R.id.publish_text_tag);
        ll_sina = (LinearLayout) findViewById(R.id.publish_text_sina);
        cb_sina = (CheckBox) findViewById(R.id.publish_text_sina_check);
        ll_weixin = (LinearLayout) findViewById(R.id.publish_text_weixin);
        cb_weixin = (CheckBox) findViewById(R.id.publish_text_weixin_check);
        ll_qq = (LinearLayout) findViewById(R.id.publish_text_qq);
        cb_qq = (CheckBox) findViewById(R.id.publish_text_qq_check);
        btn.setOnClickListener(this);
        tv_add.setOnClickListener(this);
        ll_sina.setOnClickListener(this);
        ll_weixin.setOnClickListener(this);
        ll_qq.setOnClickListener(this);
        et_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button is enabled exactly while the field holds at least one character.
                // Whitespace counts here, although publish trims the text before sending.
                if (s.length() > 0) {
                    btn.setEnabled(true);
                } else {
                    btn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void publish() {
        Map<String, String> params = new HashMap<>();
        params.put("text", et_text.getText().toString().trim());
        // Without tags nothing is sent. The user is told to add tags and is taken straight to the
        // tag screen.
        if (list.size() > 0) {
            params.put("tags", StringUtils.list2str(list));
            // Joins the checked platforms with commas in sina, weixin, qq order. With sina and qq
            // checked it builds "sina,qq,", and the trim below leaves "sina,qq". With none
            // checked, an empty string is sent.
            String transt = "";
            if (cb_sina.isChecked()) transt += "sina,";
            if (cb_weixin.isChecked()) transt += "weixin,";
            if (cb_qq.isChecked()) transt += "qq,";
            if (transt.length()>0) transt = transt.substring(0,transt.length()-1);
            params.put("transt", transt);
            // The loading dialog is shown after the request is queued, and the handler dismisses
            // it on either reply.
            getStringVolley("doc/p-twitter", params, 91);
            showLoadingDialog();
        } else {
            ToastUtil.showShort(application, "请添加标签");
            addTag();
        }
    }

    private void addTag() {
        Intent intent = new Intent(this, PublishTagActivity.class);
        // The current list goes out under "tags" so the tag screen can start from it. The result
        // comes back to onActivityResult under request code 1.
        intent.putExtra("tags", (Serializable) list);
        startActivityForResult(intent, 1);
    }

    @Override
    public void refresh(Object... param) {
        // Only the "bind" key used by the platform prompts is handled, and param[1] is cast to
        // Boolean as the user's answer.
        switch ((String) param[0]) {
            case "bind":
                if ((Boolean) param[1]) {
                    Intent intent = new Intent(this, SetAccountActivity.class);
                    startActivity(intent);
                }
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == 1) {
                    // Result code 1 means tags were returned, under the key "tag" rather than
                    // "tags". The list is replaced, not merged, and then redrawn.
                    list = (List<String>) data.getSerializableExtra("tag");
                    tag.setTags(list);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.publish_text_btn:
                publish();
                break;
            case R.id.publish_text_add:
                addTag();
                break;
            case R.id.publish_text_sina:
                // Unchecking is always allowed. Checking needs a bound account; otherwise the bind
                // prompt opens instead and the box stays unchecked.
                if (cb_sina.isChecked()) {
                    cb_sina.setChecked(false);
                } else {
                    if (isBind("sina")) {
                        cb_sina.setChecked(true);
                    }else{
                        mDialogUtils.showTips("bind", "您尚未绑定新浪微博账号，是否立即绑定？");
                    }
                }
                break;
            case R.id.publish_text_weixin:
                if (cb_weixin.isChecked()) {
                    cb_weixin.setChecked(false);
                } else {
                    if (isBind("weixin")) {
                        cb_weixin.setChecked(true);
                    }else{
                        mDialogUtils.showTips("bind", "您尚未绑定微信账号，是否立即绑定？");
                    }
                }
                break;
            case R.id.publish_text_qq:
                if (cb_qq.isChecked()) {
                    cb_qq.setChecked(false);
                } else {
                    if (isBind("qq")) {
                        cb_qq.setChecked(true);
                    } else {
                        mDialogUtils.showTips("bind", "您尚未绑定QQ账号，是否立即绑定？");
                    }
                }
                break;
        }
    }

    //判断该类型的第三方账号是否绑定
    public boolean isBind(String ttype){
        boolean isBind = false;
        // Scans MainActivity.list in order, comparing each entry's getTtype with ttype by exact
        // equality. It stops at the first match, and an empty list gives false.
        for(int i=0;i<MainActivity.list.size();i++){
            if(MainActivity.list.get(i).getTtype().equals(ttype)){
                isBind = true;
                break;
            }
        }
        return isBind;
    }
}
