/*
 * Shows a pull-to-refresh, paged list of reimbursement records for the type passed in the
 * arguments, and lets the user approve a record from its row. onCreateView builds the reply
 * handler, then the views and adapter, then requests page 1. Server replies come back to the
 * handler by message code: 97 for a list page, 98 for an approval and -1 for an error text.
 * page_no holds the last requested page, so the handler can choose between replacing and appending
 * rows and close the matching spinner. The adapter and the handler share one list instance, which
 * is cleared and filled in place and never reassigned.
 */
package com.elvalia.yiban.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvalia.yiban.R;
import com.elvalia.yiban.activity.CheckReimburseDetailActivity;
import com.elvalia.yiban.adapter.ListCommonAdapter;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.base.BaseFragment;
import com.elvalia.yiban.model.CheckReimburse;
import com.elvalia.yiban.model.CheckReimburseAll;
import com.elvalia.yiban.model.Page;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.refresh.PullToRefreshLayout;
import com.elvalia.yiban.view.refresh.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 审核报销页面
 */
public class CheckReimburseFragment extends BaseFragment {

    //声明控件
    private PullToRefreshLayout ptrl;
    private PullableListView lv_order;

    //声明适配器
    private ListCommonAdapter adapter;

    //实例化相关类
    private View view;
    /**
     * Paging info from the last list reply. It stays null until the first page arrives, and
     * loadMore then closes the footer without a request.
     */
    private Page page;
    private CheckReimburseAll all;

    //类型
    private String type;

    /**
     * Row index of the record being approved. It is set on the approve click and read by the 98
     * reply to drop that row.
     */
    private int approve_position;

    //实例化集合
    private List<CheckReimburse> list = new ArrayList<>();

    //声明参数
    private int page_no = 1;


    /**
     * Stores type in the arguments bundle, where onCreate reads it back. Type "1" is the only
     * value that lets the approve button show.
     */
    public static CheckReimburseFragment instance(String type) {
        CheckReimburseFragment myFragment = new CheckReimburseFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        myFragment.setArguments(bundle);
        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read once here and used both in every list request and in each row binding.
            type = getArguments().getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_check_reimburse, container, false);
        // The handler and the views must exist before loadData, because the reply to the request
        // touches ptrl and adapter.
        initHandler();
        initView();
        loadData(1);
        return view;
    }

    private void initHandler() {
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Every reply closes the loading dialog; setApprove is the only method here that
                // opens it.
                if (baseActivity.loadingDialog != null) {
                    baseActivity.loadingDialog.dismiss();
                }
                switch (msg.what) {
                    case -1://自定义错误信息
                        ToastUtil.showShort(application, (String) msg.obj);
                        // page_no picks the spinner to close: refresh for page 1, the load-more
                        // footer for any later page. State 1 is passed on error and 0 on success.
                        if (page_no == 1) {
                            ptrl.refreshFinish(1);
                        } else {
                            ptrl.loadmoreFinish(1);
                        }
                        break;
                    case 97://获取审核报销列表
                        // Page 1 replaces the rows, so the list is cleared before the new ones are
                        // added. Later pages are appended after the existing rows.
                        if (page_no == 1) {
                            if (list != null) {
                                list.clear();
                            }
                            ptrl.refreshFinish(0);
                        } else {
                            ptrl.loadmoreFinish(0);
                        }
                        // Parses the reply and keeps its page info, which loadMore uses to pick
                        // the next page.
                        all = CheckReimburseAll.getAll((String) msg.obj);
                        list.addAll(all.getList());
                        page = all.getPage();
                        adapter.notifyDataSetChanged();
                        // Checked after merging, so the toast means the whole list is empty, not
                        // just this page.
                        if (list.size() == 0) {
                            ToastUtil.showShort(application, "暂无数据");
                        }
                        break;
                    case 98://审核通过
                        // The approved row is removed locally and the list is not fetched again.
                        list.remove(approve_position);
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        };
    }

    private void initView() {
        ptrl = (PullToRefreshLayout) view.findViewById(R.id.check_reimburse_ptrl);
        lv_order = (PullableListView) view.findViewById(R.id.check_reimburse_list);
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
        // The adapter wraps the same list object, so in-place changes followed by
        // notifyDataSetChanged are enough to redraw.
        adapter = new ListCommonAdapter<CheckReimburse>(baseActivity, R.layout.item_check_reimburse, list) {
            @Override
            public void convert(ViewHolder holder, final CheckReimburse reimburse) {
                holder.setText(R.id.check_reimburse_time, reimburse.getRefund_month());
                holder.setText(R.id.check_reimburse_name, reimburse.getRealname());
                holder.setText(R.id.check_reimburse_gender, reimburse.getGender());
                // The month label shows only on the first row of each month. A row hides it when
                // the row above has the same refund month. Row 0 always shows it.
                if (holder.getItemPosition() > 0) {
                    CheckReimburse reimburse_last = list.get(holder.getItemPosition() - 1);
                    if (reimburse.getRefund_month().equals(reimburse_last.getRefund_month())) {
                        holder.setVisible(R.id.check_reimburse_time, false);
                    } else {
                        holder.setVisible(R.id.check_reimburse_time, true);
                    }
                } else {
                    holder.setVisible(R.id.check_reimburse_time, true);
                }
                if (type.equals("1")) {
                    holder.setVisible(R.id.check_reimburse_approve, true);
                } else {
                    holder.setVisible(R.id.check_reimburse_approve, false);
                }
                // This runs after the type check and sets the same view: hidden outside type 1 or
                // when doc_result is 2, shown otherwise.
                if (reimburse.getDoc_result() == 2 || !type.equals("1")) {
                    holder.setVisible(R.id.check_reimburse_approve, false);
                } else {
                    holder.setVisible(R.id.check_reimburse_approve, true);
                }
                holder.setOnClickListener(R.id.check_reimburse_detail, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The detail screen receives only the record id.
                        Intent intent = new Intent(getActivity(), CheckReimburseDetailActivity.class);
                        intent.putExtra("id", reimburse.getId());
                        startActivity(intent);
                    }
                });
                holder.setOnClickListener(R.id.check_reimburse_approve, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is captured at click time, because the reply arrives later
                        // and carries no row index.
                        approve_position = holder.getItemPosition();
                        setApprove(reimburse.getId());
                    }
                });
            }
        };
        lv_order.setAdapter(adapter);
    }


    /**
     * 获取数据
     *
     * @param pageIndex
     */
    private void loadData(int pageIndex) {
        // page_no is set before sending so the handler knows which page replied. Example:
        // loadData(3) sends page_no "3" and page_size "20".
        page_no = pageIndex;
        Map<String, String> params = new HashMap<>();
        params.put("page_size", "20");
        params.put("page_no", "" + pageIndex);
        params.put("type", type);
        // The reply is routed to the handler under code 97.
        getStringVolley("doc/g-refund", params, 97);
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        if (page != null) {
            // The next page is requested only while the server page is below the total. At or past
            // the last page, or before any page has arrived, the footer closes with state 2.
            if (page.getP_no() < page.getP_total()) {
                loadData(page.getP_no() + 1);
            } else {
                ptrl.loadmoreFinish(2);
            }
        } else {
            ptrl.loadmoreFinish(2);
        }
    }

    /**
     * 报销审批
     *
     * @param id 报销id
     */
    private void setApprove(String id) {
        // This dialog is closed by the handler when any reply arrives.
        baseActivity.showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        // The reply is routed under code 98, which removes the row at approve_position.
        getStringVolley("doc/p-refund", params, 98);
    }

}
