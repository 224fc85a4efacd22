/*
 * Payment screen where the user picks one of three membership plans and pays by WeChat, Alipay or
 * account balance. onCreate reads the preselected plan index and the VipAll passed by VipActivity,
 * installs requestHandler, then binds the views. Changing the radio selection updates
 * selectedIndex and the price labels, and refreshBalanceState then decides whether the free
 * balance covers the price: if it does, only the balance option is shown; if not, the remainder is
 * shown together with the external payment options. Each payment option posts "vip/buy" with its
 * own request code, and the replies come back to requestHandler. Every successful path ends in
 * onPaySuccess, and a PayResultEvent handled on the main thread leads there as well.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.elvalia.yiban.R;
import com.elvalia.yiban.event.PayResultEvent;
import com.elvalia.yiban.event.RefreshEvent;
import com.elvalia.yiban.event.TopicRefreshEvent;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.model.PayResult;
import com.elvalia.yiban.model.Vip;
import com.elvalia.yiban.model.VipAll;
import com.elvalia.yiban.model.VipPay;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.AutoRadioGroup;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @desc 开通会员页面
 */

public class VipOpenActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message code for the Alipay result that the payment thread posts back. It is separate from
     * the server request codes 151 to 153 and from the error code -1.
     */
    private static final int PAY_RESULT_CODE = 1;
    private static final int PAY_REQUEST_CODE = 2;

    private LinearLayout accountLayout;
    private TextView priceView;
    private TextView oldPriceView;
    private TextView balanceView;
    private LinearLayout alipayLayout;
    private LinearLayout weixinLayout;
    private LinearLayout balancePayLayout;
    private AutoRadioGroup priceGroup;

    private VipAll vipAll;
    private List<Vip> vipList = new ArrayList<>();
    /**
     * Index into vipList. It comes from the intent and then from the radio buttons, which only
     * produce 0 to 2, so vipList needs at least three plans.
     */
    private int selectedIndex;
    /**
     * Built in onCreate with the pattern "######0.00", which always gives two decimals, e.g. 12.5
     * becomes "12.50" and 0.3 becomes "0.30".
     */
    private DecimalFormat priceFormat = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_open);
        priceFormat = new DecimalFormat("######0.00");
        // Defaults to the first plan when no position is passed.
        selectedIndex = getIntent().getIntExtra("position", 0);
        vipAll = (VipAll) getIntent().getSerializableExtra("all");
        // The intent must carry VipAll under "all"; the plan list and the balance used by every
        // price check come from it.
        vipList = vipAll.getVip_detail();
        initHandler();
        initViews();
    }


    @Override
    public void refresh(Object... msg) {

    }


    private void initHandler() {
        // Server replies and the Alipay result all arrive here, and msg.what picks the branch.
        requestHandler = new MyHandler(VipOpenActivity.this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Code -1 carries an error message string in obj, which is shown as a toast.
                    case -1:
                        loadingDialog.dismiss();
                        ToastUtil.showShort(application, (String) msg.obj);
                        break;
                    case PAY_RESULT_CODE:
                        @SuppressWarnings("unchecked")
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                        String resultInfo = payResult.getResult();
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            ToastUtil.showShort(application, "支付成功");
                            onPaySuccess();
                        } else {
                            // Any status other than "9000", including a cancelled payment, is
                            // reported as a failure.
                            ToastUtil.showShort(application, "支付失败");
                        }
                        break;
                    // The codes 151, 152 and 153 match the request codes passed to getStringVolley by
                    // the WeChat, Alipay and balance payments.
                    case 151:
                        VipPay weixinVipPay = VipPay.getDetail((String) msg.obj);
                        // The server reply is parsed into VipPay, and its res value is handed to
                        // startWeixinPay.
                        startWeixinPay(weixinVipPay.getRes());
                        loadingDialog.dismiss();
                        break;
                    case 152:
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        final VipPay alipayVipPay = VipPay.getDetail((String) msg.obj);
                        // payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its
                        // result is sent back to this handler as PAY_RESULT_CODE so the UI work
                        // happens here.
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(VipOpenActivity.this);
                                Map<String, String> result = alipay.payV2(alipayVipPay.getRes(), true);
                                // This local msg hides the handler's msg parameter inside run().
                                Message msg = new Message();
                                msg.what = PAY_RESULT_CODE;
                                msg.obj = result;
                                requestHandler.sendMessage(msg);
                            }
                        };
                        new Thread(payRunnable).start();
                        break;
                    case 153:
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        // A balance payment is complete once the server replies, so success is
                        // reported right away with no external step.
                        ToastUtil.showShort(application, "支付成功");
                        onPaySuccess();
                        break;
                }
            }
        };
    }


    private void initViews() {
        priceGroup = (AutoRadioGroup) findViewById(R.id.vip_open_group);
        priceView = (TextView) findViewById(R.id.vip_open_price);
        oldPriceView = (TextView) findViewById(R.id.vip_open_price_old);
        // Strikes through the market price so it reads as the old price.
        oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        oldPriceView.getPaint().setAntiAlias(true);
        balanceView = (TextView) findViewById(R.id.vip_open_yue);
        weixinLayout = (LinearLayout) findViewById(R.id.vip_open_weixin);
        alipayLayout = (LinearLayout) findViewById(R.id.vip_open_alipay);
        balancePayLayout = (LinearLayout) findViewById(R.id.vip_open_pay_ll);
        accountLayout = (LinearLayout) findViewById(R.id.vip_open_account);

        weixinLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        accountLayout.setOnClickListener(this);

        priceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked radio id to a plan index. Any other id leaves selectedIndex as
                // it was.
                switch (checkedId) {
                    case R.id.vip_open_month:
                        selectedIndex = 0;
                        break;
                    case R.id.vip_open_halfyear:
                        selectedIndex = 1;
                        break;
                    case R.id.vip_open_year:
                        selectedIndex = 2;
                        break;
                }
                priceView.setText(vipList.get(selectedIndex).getPrice() + "元");
                oldPriceView.setText("原价" + vipList.get(selectedIndex).getMarket_price() + "元");
                refreshBalanceState();
            }
        });
        // check() fires the listener above, which fills in the price labels, so the listener must
        // be registered first. An index outside 0 to 2 checks no button.
        switch (selectedIndex) {
            case 0:
                priceGroup.check(R.id.vip_open_month);
                break;
            case 1:
                priceGroup.check(R.id.vip_open_halfyear);
                break;
            case 2:
                priceGroup.check(R.id.vip_open_year);
                break;
        }
        // Called directly because RadioGroup.check does not fire the listener when the id is
        // already checked, so the panels are still set correctly.
        refreshBalanceState();
    }

    private void refreshBalanceState() {
        // Example: a free balance of 20 against a price of 30 shows "需要支付10.00元" together with the
        // external payment options. A balance of 30 against a price of 30 shows only the balance
        // option.
        if (vipAll.getBalance().getFree() < vipList.get(selectedIndex).getPrice()) {
            balanceView.setVisibility(View.VISIBLE);
            balanceView.setText("余额" + vipAll.getBalance().getFree() + "元，需要支付" + priceFormat.format(vipList.get(selectedIndex).getPrice() - vipAll.getBalance().getFree()) + "元");
            balancePayLayout.setVisibility(View.VISIBLE);
            accountLayout.setVisibility(View.GONE);
        } else {
            balanceView.setVisibility(View.GONE);
            balancePayLayout.setVisibility(View.GONE);
            accountLayout.setVisibility(View.VISIBLE);
        }
    }


    private void payByWeixin() {
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        params.put("sign", vipList.get(selectedIndex).getSign());
        params.put("pay_type", "weixin");
        // Sends the whole free balance as bal_use, which matches the remainder shown by
        // refreshBalanceState for external payment.
        params.put("bal_use", "" + vipAll.getBalance().getFree());
        // The reply reaches requestHandler with what set to 151.
        getStringVolley("vip/buy", params, 151);
    }

    private void payByAlipay() {
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        params.put("sign", vipList.get(selectedIndex).getSign());
        params.put("pay_type", "alipay");
        params.put("bal_use", "" + vipAll.getBalance().getFree());
        getStringVolley("vip/buy", params, 152);
    }

    private void payByBalance() {
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        params.put("sign", vipList.get(selectedIndex).getSign());
        // Paying by balance sends no bal_use, because this option is only shown when the balance
        // covers the full price.
        params.put("pay_type", "balance");
        getStringVolley("vip/buy", params, 153);
    }


    private void onPaySuccess() {
        // Tells other screens to reload data that depends on membership before returning to
        // MainActivity.
        EventBus.getDefault().post(new RefreshEvent());
        EventBus.getDefault().post(new TopicRefreshEvent());
        startActivity(new Intent(VipOpenActivity.this, MainActivity.class));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vip_open_weixin:
                payByWeixin();
                break;
            case R.id.vip_open_alipay:
                payByAlipay();
                break;
            case R.id.vip_open_account:
                payByBalance();
                break;
        }
    }

    // 支付结果
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PayResultEvent code) {
        // The loading dialog may still be open from a payment request, so it is dismissed first.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // A code of 0 counts as success; any other code shows a retry toast and leaves the user on
        // this screen.
        if (code.getCode() == 0) {
            onPaySuccess();
        } else {
            ToastUtil.showShort(application, "支付失败，请重试");
        }
    }


}
