/*
 * Runs a refund lottery and then lets the user cash in a coupon. The lottery button sends request
 * code 47, and its reply fills `list`. The first coupon in that reply is shown as the prize, and
 * any others are listed below it. Tapping a usable coupon stores its price in `price` and sends
 * request code 48 with a `ticket_id`. The reply to that request opens `ReimburseSuccessActivity`,
 * passing the stored price and two fields from the reply.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.ListCommonAdapter;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.model.Coupon;
import com.elvalia.yiban.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReimburseLotteryActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_before, ll_after, ll_list;
    private Button btn_lottery;
    private TextView tv_price, tv_time, tv_use;
    private ListView lv_coupon;
    private Coupon coupon;
    private List<Coupon> list = new ArrayList<>();
    private String price;
    /**
     * Replaced in onCreate by the map from the launching intent, so this empty map is not used
     * once onCreate has run.
     */
    private Map<String, String> params = new HashMap<>();
    private ListCommonAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reimburse_lottery);
        // Refund requests send this map, with `ticket_id` added to it.
        params = (Map<String, String>) getIntent().getSerializableExtra("params");
        // The handler has to exist before any click can start a request, and clicks are only wired
        // up afterwards in initView.
        initHandler();
        initView();
    }

    @Override
    public void refresh(Object... value) {
    }

    private void initHandler() {
        requestHandler = new MyHandler(this) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // Each code matches the third argument given to getStringVolley: -1 carries an
                // error text, 47 is the lottery reply and 48 is the refund reply.
                switch (msg.what) {
                    case -1:
                        ToastUtil.showShort(application, (String) msg.obj);
                        break;
                    // 抽奖
                    case 47:
                        list.clear();
                        // The list is replaced by the parsed reply and not merged with it. The
                        // reply is expected to hold at least one coupon, because index 0 becomes
                        // the featured prize.
                        list = Coupon.getList((String) msg.obj);
                        coupon = list.get(0);
                        initData();

                        break;
                    // 返现
                    case 48:
                        try {
                            JSONObject object = new JSONObject((String) msg.obj);
                            Intent intent = new Intent(ReimburseLotteryActivity.this, ReimburseSuccessActivity.class);
                            // Holds the price captured by whichever use click started the refund,
                            // either the featured coupon or a list row.
                            intent.putExtra("price", price);
                            // Both fields are read as strings; if a key is absent, JSONException
                            // is caught and no screen opens.
                            intent.putExtra("is_first", object.getString("is_first"));
                            intent.putExtra("doc_id", object.getString("doc_id"));
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                }
            }
        };
    }

    private void initView() {
        ll_before = (LinearLayout) findViewById(R.id.reimburse_lottery_before);
        ll_after = (LinearLayout) findViewById(R.id.reimburse_lottery_after);
        btn_lottery = (Button) findViewById(R.id.reimburse_lottery_btn);
        tv_price = (TextView) findViewById(R.id.reimburse_lottery_price);
        tv_time = (TextView) findViewById(R.id.reimburse_lottery_time);
        tv_use = (TextView) findViewById(R.id.reimburse_lottery_use);
        ll_list = (LinearLayout) findViewById(R.id.reimburse_lottery_list_ll);
        lv_coupon = (ListView) findViewById(R.id.reimburse_lottery_list);

        btn_lottery.setOnClickListener(this);
        tv_use.setOnClickListener(this);


    }

    /**
     * Swaps the before panel for the after panel and shows `coupon` as the prize. With three
     * coupons, index 0 is featured and the remaining two appear in the list.
     */
    private void initData() {
        ll_before.setVisibility(View.GONE);
        ll_after.setVisibility(View.VISIBLE);

        // The price string gets a currency sign and a fixed ".00", so "5" shows as "¥5.00".
        tv_price.setText("¥" + coupon.getPrice() + ".00");
        tv_time.setText("有效期至" + coupon.getEnd_str());

        if (list.size() > 1) {
            // Drops the featured coupon so it is not listed twice; the adapter then shows only the
            // extras.
            list.remove(0);

            ll_list.setVisibility(View.VISIBLE);
            adapter = new ListCommonAdapter<Coupon>(this, R.layout.item_reimburse_coupon, list) {
                @Override
                public void convert(ViewHolder holder, Coupon coupon) {
                    holder.setText(R.id.reimburse_coupon_price, "¥" + coupon.getPrice() + ".00");
                    holder.setText(R.id.reimburse_coupon_time, "有效期至" + coupon.getEnd_str());
                    // Status codes are 0 for usable, 1 for used and 2 for expired; any other value
                    // sets no text on the label.
                    switch (coupon.getUsed()) {
                        case 0:
                            holder.setText(R.id.reimburse_coupon_use, "使用");
                            break;
                        case 1:
                            holder.setText(R.id.reimburse_coupon_use, "已使用");
                            break;
                        case 2:
                            holder.setText(R.id.reimburse_coupon_use, "已过期");
                            break;
                    }
                    holder.setOnClickListener(R.id.reimburse_coupon_use, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Only unused coupons start a refund. The price is stored first so
                            // that the success screen can show it.
                            if (coupon.getUsed() == 0) {
                                price = coupon.getPrice();
                                reimburse(coupon.getId());
                            }
                        }
                    });

                }
            };
            lv_coupon.setAdapter(adapter);
        }
    }

    private void lottery() {
        showLoadingDialog();
        // This local map shadows the field, so the lottery request is sent with no parameters.
        Map<String, String> params = new HashMap<>();
        getStringVolley("users/g-probability", params, 47, 1);
    }

    private void reimburse(String id) {
        showLoadingDialog();
        // Repeated refunds overwrite `ticket_id` in the shared map rather than adding another
        // entry.
        params.put("ticket_id", id);

        getStringVolley("users/s-refund", params, 48);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reimburse_lottery_btn:
                lottery();
                break;
            case R.id.reimburse_lottery_use:
                // Refunds the featured coupon without checking its used state, unlike the list
                // rows.
                price = coupon.getPrice();
                reimburse(coupon.getId());
                break;

        }
    }
}
