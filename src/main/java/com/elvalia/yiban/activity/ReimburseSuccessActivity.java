/*
 * Shows the result of a refund, with the amount taken from the `price` extra. Which panels are
 * visible depends on `is_first` and `doc_id`. A first-time user sees the "has" text and the first
 * panel. Otherwise, a `doc_id` of "0" shows the "not" text and panel together with the stored
 * invite code, and any other `doc_id` shows only the "has" text. Long-pressing the code copies it
 * to the clipboard; back and close open MainActivity, and the button opens MyReimburseActivity.
 */
package com.elvalia.yiban.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.utils.SPUtils;
import com.elvalia.yiban.utils.ToastUtil;

public class ReimburseSuccessActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_close, tv_price, tv_has, tv_not, tv_code;
    private ImageView iv_back;
    private LinearLayout ll_first, ll_not;
    private Button btn;
    private String is_first; // true 新用户 false 非新用户
    private String doc_id; // 是否绑定医生
    /**
     * The amount as a string, forwarded from the lottery screen.
     */
    private String price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reimburse_success);
        is_first = getIntent().getStringExtra("is_first");
        doc_id = getIntent().getStringExtra("doc_id");
        price = getIntent().getStringExtra("price");

        initView();

    }

    @Override
    public void refresh(Object... value) {
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.reimburse_success_back);
        tv_close = (TextView) findViewById(R.id.reimburse_success_close);
        tv_price = (TextView) findViewById(R.id.reimburse_success_price);
        tv_has = (TextView) findViewById(R.id.reimburse_success_has);
        tv_not = (TextView) findViewById(R.id.reimburse_success_not);
        ll_first = (LinearLayout) findViewById(R.id.reimburse_success_first);
        ll_not = (LinearLayout) findViewById(R.id.reimburse_success_not_ll);
        btn = (Button) findViewById(R.id.reimburse_success_btn);
        tv_code = (TextView) findViewById(R.id.reimburse_success_code);
        iv_back.setOnClickListener(this);
        tv_close.setOnClickListener(this);
        btn.setOnClickListener(this);

        // The extra is shown as given plus a "元" suffix, so "5" becomes "5元".
        tv_price.setText(price + "元");
        // Compared as text, so only the exact string "true" selects the first-time layout.
        if (is_first.equals("true")) {
            tv_has.setVisibility(View.VISIBLE);
            tv_not.setVisibility(View.GONE);
            ll_first.setVisibility(View.VISIBLE);
            ll_not.setVisibility(View.GONE);
        } else {
            // The value "0" is the only one that switches on the invite-code panel.
            if (doc_id.equals("0")) {
                tv_has.setVisibility(View.GONE);
                tv_not.setVisibility(View.VISIBLE);
                ll_first.setVisibility(View.GONE);
                ll_not.setVisibility(View.VISIBLE);

                // Reads the invite code saved under "login_invite_code", and shows an empty string
                // if none is stored.
                tv_code.setText((String) SPUtils.get(application, "login_invite_code", ""));
            } else {
                tv_has.setVisibility(View.VISIBLE);
                tv_not.setVisibility(View.GONE);
                ll_first.setVisibility(View.GONE);
                ll_not.setVisibility(View.GONE);
            }
        }
        // The copy handler is attached in every branch, even when the code panel is hidden.
        tv_code.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                ClipboardManager cmb = (ClipboardManager) application.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the trimmed label text, so surrounding whitespace is not placed on the
                // clipboard.
                cmb.setText(tv_code.getText().toString().trim());
                ToastUtil.showShort(application, "复制成功");
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reimburse_success_back:
            case R.id.reimburse_success_close:
                // Starts MainActivity without finishing this screen.
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                break;
            case R.id.reimburse_success_btn:
                Intent intent_my = new Intent(this, MyReimburseActivity.class);
                startActivity(intent_my);
                break;
        }
    }

}
