/*
 * Shows the user's balance and a paged log of account entries fetched from "users/g-account" 20 at
 * a time, with pull-to-refresh and load-more. onCreate builds the handler and views and then
 * requests page 1. Each reply comes back to the handler, which replaces the rows on page 1 or
 * appends them otherwise, keeps the returned Page for loadMore, and shows or hides the empty view.
 * page_no is set by loadData before every request and tells the handler which kind of reply it is
 * handling. The huafei and alipay entries pass the current total to their screens, and a result
 * code of 1 takes a new total back and reloads page 1.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.ListCommonAdapter;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.TaskType;
import com.elvalia.yiban.model.Account;
import com.elvalia.yiban.model.AccountAll;
import com.elvalia.yiban.model.MyAccount;
import com.elvalia.yiban.model.Page;
import com.elvalia.yiban.utils.StringUtils;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.refresh.PullToRefreshLayout;
import com.elvalia.yiban.view.refresh.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的账户
 */

public class MyAccountActivity extends BaseActivity implements View.OnClickListener{

    /**
     * tv_account shows the balance total; the other three are tappable entries that onClick routes
     * to other screens.
     */
    private TextView tv_money, tv_account, tv_huafei, tv_alipay;
    private ListCommonAdapter adapter;
    /**
     * Latest parsed reply; it stays null until the first reply arrives, which is why onClick
     * checks it before the withdrawal entries.
     */
    private MyAccount account;
    private AccountAll all;
    private List<Account> list;

    private PullToRefreshLayout ptrl;
    private PullableListView lv_account;
    /**
     * Page number of the most recent request; loadData writes it and the handler reads it to pick
     * refresh or load-more handling.
     */
    private int page_no;
    /**
     * Paging info from the latest reply; it is null until a reply arrives, and loadMore reads it.
     */
    private Page page;
    private RelativeLayout rl_null;

    public MyAccountActivity() {
        super();
        // The adapter gets this same list instance, so the handler must edit it in place and then
        // call notifyDataSetChanged rather than assign a new list.
        list = new ArrayList();
        page_no = 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);

        // The handler and views are set up before loadData(1) because the handler's code writes to
        // the views and the adapter that initView creates.
        initHandler();
        initView();
        loadData(1);
    }

    private void initHandler() {
        requestHandler = new MyHandler(this){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case TaskType.USER_G_ACCOUNT:
                        account = MyAccount.getDetail((String) msg.obj);
                        // On page 1 the balance is shown and old rows are cleared before new ones
                        // are added, so a pull-to-refresh replaces rows rather than duplicating
                        // them; later pages only close the load-more footer and append.
                        if(page_no == 1){
                            tv_account.setText(account.getTotal()+"");
                            if(list != null)
                                list.clear();
                            ptrl.refreshFinish(0);
                        }else {
                            ptrl.loadmoreFinish(0);
                        }
                        all = account.getLog();
                        list.addAll(all.getList());
                        page = all.getPage();
                        // The empty view depends on p_total from the reply, not on list size: it
                        // is shown when p_total is 0 and hidden otherwise.
                        if(page.getP_total() == 0){
                            rl_null.setVisibility(View.VISIBLE);
                        }else {
                            rl_null.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    case TaskType.ERROR:
                        // The error text from msg.obj is shown as a toast and the refresh header
                        // is closed with status 1.
                        ToastUtil.showShort(application, (String) msg.obj);
                        ptrl.refreshFinish(1);
                        break;
                }
            }
        };
    }

    /**
     * 初始化控件
     */
    private void initView() {
        tv_money = (TextView) findViewById(R.id.my_account_bigmoney);
        tv_account = (TextView) findViewById(R.id.my_account_price);
        tv_huafei = (TextView) findViewById(R.id.my_account_huafei);
        tv_alipay = (TextView) findViewById(R.id.my_account_alipay);
        ptrl = (PullToRefreshLayout) findViewById(R.id.my_account_ptrl);
        lv_account = (PullableListView) findViewById(R.id.my_account_list);
        rl_null = (RelativeLayout) findViewById(R.id.my_account_null);

        tv_money.setOnClickListener(this);
        tv_huafei.setOnClickListener(this);
        tv_alipay.setOnClickListener(this);

        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                loadData(1);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                loadMore();
            }
        });
        // Each row shows info, a time formatted by StringUtils.getDateToString2, and money, with
        // an icon picked by atype 1 to 5; any other atype sets no icon in this call.
        adapter = new ListCommonAdapter<Account>(this, R.layout.item_my_account, list) {
            @Override
            public void convert(ViewHolder holder, Account account) {
                holder.setText(R.id.my_account_info, account.getInfo());
                holder.setText(R.id.my_account_time, StringUtils.getDateToString2(account.getAdd_time()));
                holder.setText(R.id.my_account_money, account.getMoney());
                switch (account.getAtype()){
                    case 1:
                        holder.setImageResource(R.id.my_account_image, R.mipmap.icon_account_baoxiao);
                        break;
                    case 2:
                        holder.setImageResource(R.id.my_account_image, R.mipmap.icon_account_huafei);
                        break;
                    case 3:
                        holder.setImageResource(R.id.my_account_image, R.mipmap.icon_account_alipay);
                        break;
                    case 4:
                        holder.setImageResource(R.id.my_account_image, R.mipmap.icon_account_friend);
                        break;
                    case 5:
                        holder.setImageResource(R.id.my_account_image, R.mipmap.icon_account_game);
                        break;
                }
            }
        };
        lv_account.setAdapter(adapter);
    }

    /**
     * 请求数据
     * @param page_index
     */
    private void loadData(int page_index){
        // Recording the page before sending lets the handler tell a refresh reply (1) from a
        // load-more reply (for example 3).
        page_no = page_index;
        Map<String, String> params = new HashMap<>();
        // The page size is fixed at 20, and the page number is sent as a decimal string, so index
        // 3 becomes "3".
        params.put("page_size", "20");
        params.put("page_no", page_index+"");
        getStringVolley("users/g-account", params, TaskType.USER_G_ACCOUNT);
    }

    /**
     * 加载更多
     */
    private void loadMore(){
        // The next page is asked for only while p_no is below p_total, e.g. p_no 2 of 5 loads page
        // 3. At or past the last page, or before any reply, load-more ends with status 2.
        if(page != null){
            if(page.getP_no() < page.getP_total()){
                loadData(page.getP_no()+1);
            }else{
                ptrl.loadmoreFinish(2);
            }
        }else {
            ptrl.loadmoreFinish(2);
        }
    }

    @Override
    public void refresh(Object... param) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request codes match onClick: 1 is the big-money screen, 2 the huafei withdrawal and
        // 3 the alipay withdrawal; only result code 1 causes a reload.
        switch (requestCode){
            case 1:
                if(resultCode == 1){
                    loadData(1);
                }
                break;
            case 2:
                if(resultCode == 1){
                    // The total comes from the "money" extra, or 0 if it is absent, and is stored
                    // before the reload; the page-1 reply then sets tv_account from the fresh
                    // reply's total.
                    account.setTotal(data.getFloatExtra("money", 0));
                    loadData(1);
                }
                break;
            case 3:
                if(resultCode == 1){
                    account.setTotal(data.getFloatExtra("money", 0));
                    loadData(1);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.my_account_bigmoney:
                intent = new Intent(MyAccountActivity.this, BigMoneyActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.my_account_huafei:
                // The withdrawal screens need the current total, so taps before the first reply
                // does nothing.
                if(account != null){
                    intent = new Intent(MyAccountActivity.this, WithdrawHuafeiActivity.class);
                    intent.putExtra("money", account.getTotal());
                    startActivityForResult(intent, 2);
                }
                break;
            case R.id.my_account_alipay:
                if(account != null){
                    intent = new Intent(MyAccountActivity.this, WithdrawAlipayActivity.class);
                    intent.putExtra("money", account.getTotal());
                    startActivityForResult(intent, 3);
                }
                break;
        }
    }
}
