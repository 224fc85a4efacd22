/*
 * Lets the user exchange their balance for a phone top-up of 30, 50 or 100. The balance arrives as
 * the "money" intent extra. The radio group sets price and re-checks whether the button can be
 * used, and the button posts the stored phone number and price to "users/a-telcharge" with request
 * code 52. The handler built in initHandler reacts to that code by deducting price locally,
 * refreshing the label and button, and handing the new balance back through setResult. onCreate
 * calls initHandler before initView, so requestHandler is set before the button can start a
 * request.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.utils.SPUtils;
import com.elvalia.yiban.utils.StringUtils;
import com.elvalia.yiban.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class WithdrawHuafeiActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_num, tv_money;
    private RadioGroup group;
    private Button btn;

    /**
     * Amount of the selected top-up. It starts at 30 to match the isEnable(30) call in initView,
     * and it is the value that withdraw sends and that the success case deducts.
     */
    private float price = 30;
    /**
     * Current balance, read from the "money" extra (0 if absent) and lowered locally after each
     * successful exchange.
     */
    private float money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_huafei);
        money = getIntent().getFloatExtra("money",0);
        initHandler();
        initView();
    }

    private void initHandler() {
        this.requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Every message first dismisses the loading dialog opened by withdraw, whether the
                // request failed or succeeded.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                switch (msg.what) {
                    case -1:// 请求失败
                        // On failure, msg.obj carries the error text shown as a toast, and the
                        // balance is left as it was.
                        ToastUtil.showShort(application, (String) msg.obj);
                        break;
                    case 52:// 兑换话费
                        // Deducts locally instead of re-reading the balance. With 80 and a price
                        // of 50, 30 is left, and isEnable(50) then disables the button because 30
                        // is not above 50.
                        money = money - price;
                        tv_money.setText("当前余额：" + money);
                        isEnable(price);
                        // Result code 1 with the updated "money" extra gives the opening screen
                        // the new balance.
                        setResult(1, new Intent().putExtra("money", money));
                        // The "success" tag is the same one that refresh handles by opening
                        // MainActivity.
                        mDialogUtils.showTips("success", "兑换成功，请耐心等待", "如遇充值高峰可能有短暂延时");
                        break;
                }
            }
        };

    }

    private void initView() {
        tv_num = (TextView) findViewById(R.id.withdraw_huafei_num);
        tv_money = (TextView) findViewById(R.id.withdraw_huafei_money);
        group = (RadioGroup) findViewById(R.id.withdraw_huafei_group);
        btn = (Button) findViewById(R.id.withdraw_huafei_btn);
        btn.setOnClickListener(this);
        // Shows the stored phone number in hidden form, or an empty string when none is stored.
        tv_num.setText(StringUtils.getHiddenMobile((String) SPUtils.get(this, "login_user_tel", "")));
        tv_money.setText("当前余额：" + money);
        isEnable(30);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each choice updates price and re-checks the button against the new amount. Other
                // ids leave both unchanged.
                switch (checkedId) {
                    case R.id.withdraw_huafei_30:
                        price = 30;
                        isEnable(30);
                        break;
                    case R.id.withdraw_huafei_50:
                        price = 50;
                        isEnable(50);
                        break;
                    case R.id.withdraw_huafei_100:
                        price = 100;
                        isEnable(100);
                        break;
                }
            }
        });
    }

    /**
     * Enables the button only when the balance is strictly greater than the given price, so a
     * balance of exactly 30 against a price of 30 shows 余额不足. The parameter shadows the field, so
     * callers pass the amount to test.
     */
    private void isEnable(float price) {
        if (money > price) {
            btn.setEnabled(true);
            btn.setText("兑换");
        } else {
            btn.setEnabled(false);
            btn.setText("余额不足");
        }
    }

    private void withdraw() {
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        params.put("tel", (String) SPUtils.get(this, "login_user_tel", ""));
        // The float is sent as text, so a price of 30 goes out as "30.0".
        params.put("money",price + "");
        // Request code 52 is the same value the handler's success case switches on.
        getStringVolley("users/a-telcharge", params, 52);
    }

    @Override
    public void refresh(Object... param) {
        // param[0] must be a String tag, and only "success" has an effect.
        switch ((String) param[0]) {
            case "success":
                Intent intent = new Intent(this,MainActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.withdraw_huafei_btn:
                withdraw();
                break;
        }
    }

}
