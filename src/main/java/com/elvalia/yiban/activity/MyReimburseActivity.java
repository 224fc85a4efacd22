/*
 * Shows the user's reimbursement records as a paged list with pull-to-refresh and pull-up
 * load-more. A money label opens BigMoneyActivity. loadData records the requested page and asks
 * for 20 rows. The USER_G_REFUND handler clears the shared list for page 1 or appends for later
 * pages, keeps the returned paging info and refreshes the adapter. loadMore uses that paging info
 * to decide whether another page exists; a row's detail screen opens with request code 1, and a
 * result of 1 reloads from page 1.
 */
package com.elvalia.yiban.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.RecyclerCommonAdapter;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.TaskType;
import com.elvalia.yiban.model.Page;
import com.elvalia.yiban.model.Reimburse;
import com.elvalia.yiban.model.ReimburseAll;
import com.elvalia.yiban.utils.SPUtils;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.refresh.PullToRefreshLayout;
import com.elvalia.yiban.view.refresh.PullableRecyclerView;
import com.umeng.socialize.media.UMImage;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的报销
 */
public class MyReimburseActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_money;
    private PullToRefreshLayout ptrl;
    private PullableRecyclerView rl_reimburse;
    /**
     * The adapter is built over the same list instance that the handler clears and fills. If list
     * were reassigned, the adapter would keep showing the old object.
     */
    private MyAdapter myadapter;

    private ReimburseAll all;
    /**
     * Paging info from the latest successful response. It is null before the first response, which
     * makes loadMore end at once.
     */
    private Page page;

    private List<Reimburse> list = new ArrayList<>();

    /**
     * Page number of the most recent request. The handler reads it to choose between replacing the
     * list (page 1) and appending to it.
     */
    private int page_no = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_reimburse);
        initHandler();
        initView();
        loadData(1);
    }

    private void initHandler() {
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case TaskType.ERROR:
                        ToastUtil.showShort(application, (String) msg.obj);
                        // Ends the pull indicator with state 1 and leaves the list unchanged.
                        ptrl.refreshFinish(1);
                        break;

                    case TaskType.USER_G_REFUND:
                        // Page 1 clears the old rows and ends the refresh indicator. Any later
                        // page ends the load-more indicator and keeps the existing rows.
                        if (page_no == 1) {
                            if (list != null) {
                                list.clear();
                            }
                            ptrl.refreshFinish(0);
                        } else {
                            ptrl.loadmoreFinish(0);
                        }
                        all = ReimburseAll.getAll((String) msg.obj);
                        // Appends in place, so the adapter, which holds this same list, shows the
                        // new rows after notifyDataSetChanged.
                        list.addAll(all.getList());
                        page = all.getPage();
                        myadapter.notifyDataSetChanged();
                        // The toast appears only when the whole list is empty, not when a later
                        // page adds no rows.
                        if (list.size() == 0) {
                            ToastUtil.showShort(application, "暂无数据");
                        }
                        break;
                }
            }
        };
    }

    private void initView() {
        tv_money = (TextView) findViewById(R.id.my_reimburse_money);
        ptrl = (PullToRefreshLayout) findViewById(R.id.my_reimburse_ptrl);
        rl_reimburse = (PullableRecyclerView) findViewById(R.id.my_reimburse_list);
        rl_reimburse.setLayoutManager(new LinearLayoutManager(this));

        // A pull down always restarts at page 1. A pull up is handled by loadMore.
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

        tv_money.setOnClickListener(this);

        myadapter = new MyAdapter(this, list);
        rl_reimburse.setAdapter(myadapter);
    }

    private void loadData(int pageIndex) {
        // Stored before the request is sent, so the handler can tell a first-page reply from a
        // later one.
        page_no = pageIndex;
        Map<String, String> params = new HashMap<>();
        params.put("page_size", "20");
        params.put("page_no", pageIndex + "");
        getStringVolley("users/g-refund", params, TaskType.USER_G_REFUND);
    }

    /**
     * The next page is requested only while the current page is below the total. An equal or later
     * page, or no page info yet, ends load-more with state 2.
     */
    private void loadMore() {
        if (page != null) {
            if (page.getP_no() < page.getP_total()) {
                // Example: p_no 2 of p_total 5 requests page 3, while p_no 5 of 5 ends load-more
                // with state 2.
                loadData(page.getP_no() + 1);
            } else {
                ptrl.loadmoreFinish(2);
            }
        } else {
            ptrl.loadmoreFinish(2);
        }
    }

    @Override
    public void refresh(Object... param) {

    }

    /**
     * Request code 1 comes from the detail button in the adapter. A result code of 1 from that
     * screen reloads the first page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == 1) {
                    loadData(1);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_reimburse_money:
                Intent intent = new Intent(this, BigMoneyActivity.class);
                startActivity(intent);
                break;
        }
    }

    class MyAdapter extends RecyclerCommonAdapter<Reimburse> {

        public MyAdapter(Context context, List<Reimburse> datas) {
            super(context, R.layout.item_my_reimburse, datas);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Scales each newly inflated row view with AutoUtils before it is bound.
            ViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
            AutoUtils.autoSize(viewHolder.getConvertView());
            return viewHolder;
        }

        /**
         * Binds one row: hospital, department and doctor name, then status and progress labels
         * taken from three codes. Refund status 0, 1 and 2 map to claimable, in progress and
         * reimbursed; the button reads "apply" for 0 and "details" otherwise. Admin result 0 and 1
         * mean the system review failed or is under way. Admin result 2 defers to the doctor
         * result, where 0, 1 and 2 mean failed, doctor reviewing and success.
         */
        @Override
        public void convert(ViewHolder holder, final Reimburse reimburse) {
            holder.setText(R.id.my_reimburse_hospital, reimburse.getHos_name());
            holder.setText(R.id.my_reimburse_department, reimburse.getHos_depart());
            holder.setText(R.id.my_reimburse_docname, reimburse.getHos_doc());

            switch (reimburse.getRefund_status()) {
                case 0:
                    holder.setText(R.id.my_reimburse_status, "可报销");
                    holder.setText(R.id.my_reimburse_detail, "申请报销");
                    break;
                case 1:
                    holder.setText(R.id.my_reimburse_status, "报销中");
                    holder.setText(R.id.my_reimburse_detail, "报销详情");
                    break;
                case 2:
                    holder.setText(R.id.my_reimburse_status, "已报销");
                    holder.setText(R.id.my_reimburse_detail, "报销详情");
                    break;
            }
            switch (reimburse.getAdmin_result()) {
                case 0:
                    holder.setText(R.id.my_reimburse_step, "当前进度：系统审核失败");
                    break;
                case 1:
                    holder.setText(R.id.my_reimburse_step, "当前进度：系统审核中");
                    break;
                case 2:
                    switch (reimburse.getDoc_result()) {
                        case 0:
                            holder.setText(R.id.my_reimburse_step, "当前进度：失败");
                            break;
                        case 1:
                            holder.setText(R.id.my_reimburse_step, "当前进度：医生审核中");
                            break;
                        case 2:
                            holder.setText(R.id.my_reimburse_step, "当前进度：成功");
                            break;
                    }
                    break;
            }

            // Visibility is set on both branches because recycled holders keep the previous row's
            // state. For example, refund status 2 with doctor result 1 hides the share button.
            if (reimburse.getRefund_status() == 2 && reimburse.getDoc_result() == 2) {
                holder.setVisible(R.id.my_reimburse_share, true);
            } else {
                holder.setVisible(R.id.my_reimburse_share, false);
            }

            holder.setOnClickListener(R.id.my_reimburse_detail, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows with a non-zero refund status open the detail screen with the record id
                    // under "id". A status-0 row's button does nothing in this listener.
                    if (reimburse.getRefund_status() != 0) {
                        Intent intent = new Intent(MyReimburseActivity.this, ReimburseDetailActivity.class);
                        intent.putExtra("id", reimburse.getId());
                        startActivityForResult(intent, 1);
                    }
                }
            });

            holder.setOnClickListener(R.id.my_reimburse_share, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares the launcher icon image and a link carrying the invite code stored
                    // under "login_invite_code".
                    UMImage image = new UMImage(MyReimburseActivity.this, R.mipmap.ic_launcher);
                    shareUm("医瓣分享", "我在［医瓣app］报销成功，给医瓣点个赞！", image, "http://app.example/frontend/web/invite/share?code=" + SPUtils.get(application, "login_invite_code", ""));
                }
            });
        }
    }
}
