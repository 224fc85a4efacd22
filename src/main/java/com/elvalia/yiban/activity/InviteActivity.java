/*
 * Shows the user's stored invite code and an invite link built from it. The share button passes
 * that link to the base class's Umeng share call, with the app icon as the image. The back text
 * and the share button both go to onClick, which tells them apart by view id.
 */
package com.elvalia.yiban.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.Urls;
import com.elvalia.yiban.utils.SPUtils;
import com.umeng.socialize.media.UMImage;

/**
 * 邀请好友：显示自己的邀请码和邀请链接，并分享出去
 */
public class InviteActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_back, tv_code, tv_url;
    private Button btn_share;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        initView();
    }

    private void initView() {
        tv_back = (TextView) findViewById(R.id.invite_back);
        tv_code = (TextView) findViewById(R.id.invite_code);
        tv_url = (TextView) findViewById(R.id.invite_url);
        btn_share = (Button) findViewById(R.id.invite_share);

        // With no stored code this yields an empty string. The code field is then blank and the
        // link is only the base invite address.
        String code = (String) SPUtils.get(application, "login_invite_code", "");
        url = Urls.URL_INVITE + code;
        tv_code.setText(code);
        tv_url.setText(url);

        tv_back.setOnClickListener(this);
        btn_share.setOnClickListener(this);
    }

    @Override
    public void refresh(Object... param) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invite_back:
                finish();
                break;
            case R.id.invite_share:
                UMImage image = new UMImage(this, R.mipmap.ic_launcher);
                shareUm("医瓣分享", "我在用［医瓣app］，邀请你一起加入！", image, url);
                break;
        }
    }
}
