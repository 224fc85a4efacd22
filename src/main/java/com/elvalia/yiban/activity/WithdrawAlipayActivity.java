/*
 * Runs the exchange of an account balance to an Alipay account. The balance comes in as the
 * "money" extra, the saved Alipay account is fetched with code 53, and the user picks an amount,
 * edits the account or payee name through EditActivity, and requests an SMS code with code 10.
 * checkInfo asks for each missing piece in turn and then sends the exchange with code 54. The
 * handler closes the loading dialog, updates the screen, and on success lowers the local balance
 * and returns it to the caller with result code 1. The shared fields money, price and alipay
 * connect these steps, and isEnable rechecks the button whenever money or price changes.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.model.AccountAlipay;
import com.elvalia.yiban.utils.SPUtils;
import com.elvalia.yiban.utils.StringUtils;
import com.elvalia.yiban.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;


/**
 * 提现至支付宝页面
 */
public class WithdrawAlipayActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_account;    //支付宝账号
    private TextView tv_name;       //姓名
    private TextView tv_num;        //手机号码
    private EditText et_code;       //验证码
    private TextView tv_code;       //获取验证码
    private TextView tv_money;      //账户余额
    private RadioGroup group;       //兑换金额选择
    private Button btn;             //确定按钮

    /**
     * Starts empty and is replaced by the reply to code 53, then updated in place by
     * onActivityResult; withdraw reads the account and name from it.
     */
    private AccountAlipay alipay = new AccountAlipay();
    /**
     * Balance as received in the intent extra, 0 when absent; it is only changed locally after a
     * successful exchange.
     */
    private float money;
    /**
     * Amount to exchange; 30 until the user picks another radio button.
     */
    private float price = 30;       //兑换金额
    /**
     * account and name hold the raw values; the text views only ever show masked forms of them.
     */
    private String account = "";
    private String name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_alipay);
        // Read before initView, because initView shows this balance and calls isEnable with it.
        money = getIntent().getFloatExtra("money", 0);
        initHandler();
        initView();
        getAccount();
    }

    private void initHandler() {
        requestHandler = new BaseActivity.MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Runs for every reply, so a dialog opened by withdraw or getCode is closed
                // whatever the outcome.
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                switch (msg.what) {
                    case 53:      //成功返回
                        alipay = AccountAlipay.getDetail((String) msg.obj);
                        initAccount();
                        break;
                    case 54:      //成功返回
                        et_code.setText("");
                        // Example: balance 100 and price 30 give 70, shown as "当前余额：70.0" because
                        // the float is concatenated as text.
                        money = money - price;
                        tv_money.setText("当前余额：" + money);
                        isEnable(price);
                        // Passes the new balance back as "money" with result code 1, so the caller
                        // can update its own value when this screen closes.
                        setResult(1, new Intent().putExtra("money", money));
                        mDialogUtils.showTips("success", "兑换成功，请耐心等待");
                        break;
                    case 10:
                        ToastUtil.showShort(application, "发送成功");
                        break;
                    case -1:      //错误返回
                        ToastUtil.showShort(application, (String) msg.obj);
                        break;
                }
            }
        };
    }

    private void initView() {
        tv_account = (TextView) findViewById(R.id.withdraw_alipay_account);
        tv_name = (TextView) findViewById(R.id.withdraw_alipay_name);
        tv_num = (TextView) findViewById(R.id.withdraw_alipay_phone);
        et_code = (EditText) findViewById(R.id.withdraw_alipay_code);
        tv_code = (TextView) findViewById(R.id.withdraw_alipay_get);
        tv_money = (TextView) findViewById(R.id.withdraw_alipay_money);
        group = (RadioGroup) findViewById(R.id.withdraw_alipay_group);
        btn = (Button) findViewById(R.id.withdraw_alipay_btn);

        tv_account.setOnClickListener(this);
        tv_name.setOnClickListener(this);
        tv_code.setOnClickListener(this);
        btn.setOnClickListener(this);

        // Shows the stored login phone in masked form; the same stored value is sent as "tel" in
        // getCode and withdraw.
        tv_num.setText(StringUtils.getHiddenMobile((String) SPUtils.get(this, "login_user_tel", "")));
        tv_money.setText("当前余额：" + money);
        isEnable(price);

        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each choice sets price and then rechecks the button: the _10 button selects 30,
                // _30 selects 50 and _50 selects 100.
                switch (checkedId) {
                    case R.id.withdraw_alipay_10:
                        price = 30f;
                        isEnable(30);
                        break;
                    case R.id.withdraw_alipay_30:
                        price = 50f;
                        isEnable(50);
                        break;
                    case R.id.withdraw_alipay_50:
                        price = 100f;
                        isEnable(100);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void refresh(Object... param) {

        // Only the "success" tag, the one passed to showTips after a successful exchange, opens
        // MainActivity.
        switch ((String) param[0]) {
            case "success":
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                break;
        }

    }

    private void initAccount() {
        account = alipay.getAccount();
        // An empty account leaves the view unchanged; otherwise it is masked as a phone number, an
        // email address, or by the generic middle mask, tried in that order.
        if (!account.equals("")) {
            if (StringUtils.isMobileNumber(account)) {
                tv_account.setText(StringUtils.getHiddenMobile(account));
            } else if (StringUtils.checkEmailInput(account)) {
                tv_account.setText(StringUtils.getHiddenMail(account));
            } else {
                tv_account.setText(StringUtils.getHiddenMid(account));
            }
        }

        name = alipay.getName();
        if (!name.equals("")) {
            tv_name.setText(StringUtils.getHiddenName(name));
        }
    }

    private void isEnable(float price) {
        // The comparison is strict, so a balance equal to the price disables the button: with
        // money 30 and price 30 it reads "余额不足".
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
        params.put("alipay_account", alipay.getAccount());
        params.put("alipay_name", alipay.getName());
        params.put("tel", (String) SPUtils.get(this, "login_user_tel", ""));
        // The amount is sent as float text, for example "30.0", not as a whole number.
        params.put("money", "" + price);
        params.put("code", et_code.getText().toString());
        getStringVolley("users/a-alicharge", params, 54);
    }

    private void getAccount() {
        Map<String, String> params = new HashMap<>();
        // Sent with no parameters; the reply fills alipay through case 53.
        getStringVolley("users/g-aliinfo", params, 53);
    }

    private void getCode() {
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        params.put("tel", (String) SPUtils.get(this, "login_user_tel", ""));
        params.put("type", "alipay");
        // The "alipay" type goes with the phone number; a success shows only a toast through case
        // 10.
        getStringVolley("login/gcode", params, 10);
    }

    private void checkInfo() {
        // Checks run in order: missing account, then missing name, then a code that is not exactly
        // 6 characters; only when all pass is the exchange sent, and request codes 1 and 2 match
        // the cases in onActivityResult.
        if (alipay.getAccount().equals("")) {
            ToastUtil.showShort(application, "请输入支付宝账号");
            Intent intent = new Intent(this, EditActivity.class);
            intent.putExtra("title", "支付宝账号");
            intent.putExtra("hint", "请输入支付宝账号");
            startActivityForResult(intent, 1);
        } else if (alipay.getName().equals("")) {
            ToastUtil.showShort(application, " 请输入收款人姓名");
            Intent intent = new Intent(this, EditActivity.class);
            intent.putExtra("title", " 收款人姓名");
            intent.putExtra("hint", " 请输入收款人姓名");
            startActivityForResult(intent, 2);
        } else if (et_code.getText().toString().length() != 6) {
            ToastUtil.showShort(application, " 验证码格式错误");
        } else {
            withdraw();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Result code 1 means EditActivity returned text under "content"; any other result
                // leaves the account as it was.
                if (resultCode == 1) {
                    account = data.getStringExtra("content");
                    if (StringUtils.isMobileNumber(account)) {
                        tv_account.setText(StringUtils.getHiddenMobile(account));
                    } else if (StringUtils.checkEmailInput(account)) {
                        tv_account.setText(StringUtils.getHiddenMail(account));
                    } else {
                        tv_account.setText(StringUtils.getHiddenMid(account));
                    }
                    // The account is stored on alipay as well, because withdraw reads it from
                    // there and not from the field.
                    alipay.setAccount(account);
                }
                break;
            case 2:
                if (resultCode == 1) {
                    name = data.getStringExtra("content");
                    // As with the account, the name goes into alipay for withdraw and is shown
                    // only in masked form.
                    alipay.setName(name);
                    tv_name.setText(StringUtils.getHiddenName(name));
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.withdraw_alipay_account:
                intent = new Intent(this, EditActivity.class);
                intent.putExtra("title", "支付宝账号");
                intent.putExtra("hint", "请输入支付宝账号");
                startActivityForResult(intent, 1);
                break;
            case R.id.withdraw_alipay_name:
                intent = new Intent(this, EditActivity.class);
                intent.putExtra("title", " 收款人姓名");
                intent.putExtra("hint", " 请输入收款人姓名");
                startActivityForResult(intent, 2);
                break;
            case R.id.withdraw_alipay_get:
                getCode();
                break;
            case R.id.withdraw_alipay_btn:
                // The exchange button does not send anything directly; checkInfo first makes sure
                // the account, name and code are present.
                checkInfo();
                break;
        }
    }
}
