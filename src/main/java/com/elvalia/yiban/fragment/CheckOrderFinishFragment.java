/*
 * Shows a pull-to-refresh, paged list of "over" registrations fetched from doc/g-userreglist, 20
 * per page. loadData records the requested page in page_no and sends the request with reply code
 * 105. On 105 the handler replaces the list for page 1 or appends for later pages, then keeps the
 * reply's Page. loadMore reads that Page to decide the next page or to stop. Rows show time, name
 * and gender, with a label and reason for orders cancelled by the user or by the doctor.
 */
package com.elvalia.yiban.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.ListCommonAdapter;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.base.BaseFragment;
import com.elvalia.yiban.model.Order;
import com.elvalia.yiban.model.OrderAll;
import com.elvalia.yiban.model.Page;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.refresh.PullToRefreshLayout;
import com.elvalia.yiban.view.refresh.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckOrderFinishFragment extends BaseFragment {

    private PullToRefreshLayout ptrl;
    private PullableListView lv_order;

    private View view;
    private ListCommonAdapter adapter;
    /**
     * Paging info from the last successful reply; null until the first page arrives.
     */
    private Page page;
    private OrderAll all;
    private List<Order> list = new ArrayList<>();
    /**
     * Page of the latest request, read by the handler to tell a refresh from a load-more.
     */
    private int page_no = 1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_check_order_finish, container, false);
        initHandler();
        initView();
        // The first page is requested as soon as the view is built.
        loadData(1);
        return view;
    }

    private void initHandler() {
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (baseActivity.loadingDialog != null) {
                    baseActivity.loadingDialog.dismiss();
                }
                switch (msg.what) {
                    case -1:
                        ToastUtil.showShort(application, (String) msg.obj);
                        // On a -1 reply the matching gesture is finished: the refresh for page 1,
                        // otherwise the load-more.
                        if (page_no == 1) {
                            ptrl.refreshFinish(1);
                        } else {
                            ptrl.loadmoreFinish(1);
                        }
                        break;
                    case 105:
                        // Page 1 clears the list so a refresh replaces the rows; later pages
                        // append. The list is changed in place because the adapter holds this same
                        // instance.
                        if (page_no == 1) {
                            if (list != null) {
                                list.clear();
                            }
                            ptrl.refreshFinish(0);
                        } else {
                            ptrl.loadmoreFinish(0);
                        }
                        // The parsed reply supplies both the rows and the paging info used by
                        // loadMore.
                        all = OrderAll.getAll((String) msg.obj);
                        list.addAll(all.getList());
                        page = all.getPage();
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        };
    }

    private void initView() {
        ptrl = (PullToRefreshLayout) view.findViewById(R.id.check_order_finish_ptrl);
        lv_order = (PullableListView) view.findViewById(R.id.check_order_finish_list);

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

        // A user cancel is checked before a doctor cancel, so an order with both flags set shows
        // the user-cancel label. The last branch clears the label and hides the reason, so every
        // row sets both views.
        adapter = new ListCommonAdapter<Order>(baseActivity, R.layout.item_check_order_finish, list) {
            @Override
            public void convert(ViewHolder holder, final Order order) {
                holder.setText(R.id.check_order_finish_time, order.getReg_time());
                holder.setText(R.id.check_order_finish_name, order.getReal_name());
                holder.setText(R.id.check_order_finish_gender, order.getUgender());
                if (order.getUser_cancel()==1){
                    holder.setText(R.id.check_order_finish_cancel, "用户取消");
                    holder.setVisible(R.id.check_order_finish_msg, true);
                    holder.setText(R.id.check_order_finish_msg, "取消理由：" + order.getCancel_reason());
                }else if (order.getDoc_cancel()==1){
                    holder.setText(R.id.check_order_finish_cancel, "已取消");
                    holder.setVisible(R.id.check_order_finish_msg, true);
                    holder.setText(R.id.check_order_finish_msg, "取消理由：" + order.getCancel_reason());
                }else {
                    holder.setText(R.id.check_order_finish_cancel,"");
                    holder.setVisible(R.id.check_order_finish_msg, false);
                }

            }
        };
        lv_order.setAdapter(adapter);

    }

    private void loadData(int p_no) {
        // page_no is set before the request so the reply handler knows which gesture to finish;
        // loadData(2), for example, sends page_no "2".
        this.page_no = p_no;
        Map<String, String> params = new HashMap<>();
        params.put("page_size", "20");
        params.put("page_no", p_no + "");
        params.put("type", "over");
        getStringVolley("doc/g-userreglist", params, 105);
    }

    private void loadMore() {
        // With no Page yet, or on the last page, the load-more is finished with 2 and no request
        // is sent. Example: p_no 1 of p_total 3 loads page 2; p_no 3 of 3 stops.
        if (page != null) {
            if (page.getP_no() < page.getP_total()) {
                loadData(page.getP_no() + 1);
            } else {
                ptrl.loadmoreFinish(2);
            }
        } else {
            ptrl.loadmoreFinish(2);
        }
    }
}
