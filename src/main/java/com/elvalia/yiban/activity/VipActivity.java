/*
 * Membership page that shows the logged-in user's avatar and name, fetches membership data and
 * lists the purchasable plans. The "type" intent extra decides the mode: an empty string means no
 * membership yet, so buying is allowed; any other value shows the expiry date and turns every buy
 * button into a toast. loadData sends "vip/g-info" through an MVCNormalHelper, and
 * dataAdapter.setValue parses the reply into vipAll, sets the status text and builds a new list
 * adapter over the plans. Both the top button and each row's button lead to openVip, which passes
 * the chosen row index and the whole parsed VipAll to VipOpenActivity.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.ListCommonAdapter;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.base.ApiRequest;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.ImageUrls;
import com.elvalia.yiban.base.RequestParams;
import com.elvalia.yiban.model.Vip;
import com.elvalia.yiban.model.VipAll;
import com.elvalia.yiban.utils.DateUtils;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.MyMesureListView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.shizhefei.mvc.IDataAdapter;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCNormalHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @desc 会员开通页
 */

public class VipActivity extends BaseActivity implements View.OnClickListener {

    private ApiRequest vipRequest;
    /**
     * Empty string means no active membership. It is compared with equals in several places, so
     * the intent must supply it.
     */
    private String type;

    private ScrollView scrollView;
    private SimpleDraweeView avatarView;
    private TextView nameView;
    private TextView statusView;
    private TextView buyButton;
    private MyMesureListView vipListView;

    private VipAll vipAll;
    private List<Vip> vipList = new ArrayList<>();
    private ListCommonAdapter vipAdapter;

    private MVCHelper<String> refresher;

    /**
     * Row colours, picked by row position modulo 3: row 0 gets vip_month, row 1 vip_halfyear, row
     * 4 gets 4 % 3 = 1, so vip_halfyear again.
     */
    private int[] vipColors = new int[]{
            R.color.vip_month,
            R.color.vip_halfyear,
            R.color.vip_year
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        type = getIntent().getStringExtra("type");
        initViews();
        loadData();
    }


    @Override
    public void refresh(Object... msg) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        refresher.destroy();
    }

    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.vip_scroll);
        avatarView = (SimpleDraweeView) findViewById(R.id.vip_img);
        nameView = (TextView) findViewById(R.id.vip_name);
        statusView = (TextView) findViewById(R.id.vip_status);
        buyButton = (TextView) findViewById(R.id.vip_btn);
        vipListView = (MyMesureListView) findViewById(R.id.vip_list);

        buyButton.setOnClickListener(this);

        // Avatar and name come from the application's login info, so this page needs a logged-in
        // user.
        avatarView.setImageURI(Uri.parse(ImageUrls.getAvatarUrl(application.getLoginInfo().getUser_id())));
        nameView.setText(application.getLoginInfo().getUser_name());
    }

    private void loadData() {
        HashMap<String, String> params = new HashMap<>();
        vipRequest = new ApiRequest(new RequestParams("vip/g-info", params, 150, 0), application);
        refresher = new MVCNormalHelper(scrollView);
        refresher.setDataSource(vipRequest);
        refresher.setAdapter(dataAdapter);
        refresher.refresh();
    }

    private IDataAdapter<String> dataAdapter = new IDataAdapter() {
        private String value;

        @Override
        public void notifyDataChanged(Object obj, boolean isRefresh) {
            setValue((String) obj, isRefresh);
        }

        @Override
        public Object getData() {
            return getValue();
        }

        public void setValue(String data, boolean isRefresh) {
            this.value = data;
            vipAll = VipAll.getDetail(data);
            // With no membership a fixed text is shown. Otherwise the end date of the first
            // vip_info entry is shown, so that list must have at least one entry whenever type is
            // non-empty.
            if (type.equals("")) {
                statusView.setText("当前未开通会员");
            } else {
                statusView.setText("有效期：" + DateUtils.formatDate(vipAll.getVip_info().get(0).getEnd()));
            }
            // vipList is replaced by the parsed list, and a new adapter is built on every
            // response, so the list view always shows the latest plans.
            vipList = vipAll.getVip_detail();
            vipAdapter = new ListCommonAdapter<Vip>(VipActivity.this, R.layout.item_vip, vipList) {
                @Override
                public void convert(ViewHolder holder, Vip model) {
                    holder.setText(R.id.vip_type, model.getName());
                    // For example, position 3 gives 3 % 3 = 0, which is the vip_month colour.
                    holder.setColorRes(R.id.vip_type, vipColors[holder.getItemPosition() % 3]);
                    holder.setText(R.id.vip_price_old, "" + model.getMarket_price());
                    holder.setText(R.id.vip_price, model.getPrice() + "元");
                    holder.setText(R.id.vip_lnums, "每月可查看" + model.getLnums() + "条付费内容");
                    holder.setText(R.id.vip_ticket, model.getTicket());
                    // A times value of "1" shows nothing; any other value is shown prefixed with
                    // "*", e.g. "2" shows "*2".
                    if (model.getTimes().equals("1")) {
                        holder.setText(R.id.vip_times, "");
                    } else {
                        holder.setText(R.id.vip_times, "*" + model.getTimes());
                    }
                    // Only plans longer than 30 days show the multi-month marker; exactly 30 days
                    // hides it.
                    if (model.getDays() > 30) {
                        holder.setVisible(R.id.vip_mutimonth, true);
                    } else {
                        holder.setVisible(R.id.vip_mutimonth, false);
                    }
                    holder.setOnClickListener(R.id.vip_open, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (type.equals("")) {
                                // The position is read from the holder when the click happens and
                                // becomes the plan index used in VipOpenActivity.
                                openVip(holder.getItemPosition());
                            } else {
                                ToastUtil.showShort(application, "您已经开通过会员了");
                            }
                        }
                    });
                }
            };
            vipListView.setAdapter(vipAdapter);
        }

        public String getValue() {
            return value;
        }

        @Override
        public boolean isEmpty() {
            // Unlike the parsed model, the raw string is checked here, so the page counts as empty
            // only until the first response arrives.
            return value == null;
        }
    };


    private void openVip(int position) {
        Intent vipIntent = new Intent(VipActivity.this, VipOpenActivity.class);
        vipIntent.putExtra("position", position);
        // VipAll goes over as a Serializable extra; VipOpenActivity reads both the plan list and
        // the balance from it and uses position to preselect the plan.
        vipIntent.putExtra("all", vipAll);
        startActivity(vipIntent);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vip_btn:
                if (type.equals("")) {
                    // The top button always preselects the first plan, index 0.
                    openVip(0);
                } else {
                    ToastUtil.showShort(application, "您已经开通过会员了");
                }
                break;
        }
    }



}
