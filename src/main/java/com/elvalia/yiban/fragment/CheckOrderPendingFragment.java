/*
 * Shows a pull-to-refresh, paged list of "wait" registrations from doc/g-userreglist, and lets the
 * doctor cancel an open one. Paging works through page_no, page and reply code 105: page 1
 * replaces the list and later pages append. The cancel button on an order with neither cancel flag
 * set opens a reason dialog. A preset reason is sent at once; the last item opens EditActivity,
 * whose typed text comes back through onActivityResult. cancel_position links the dialog, cancel()
 * and reply 106, which marks that row doctor-cancelled locally without reloading.
 */
package com.elvalia.yiban.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elvalia.yiban.R;
import com.elvalia.yiban.activity.EditActivity;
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

public class CheckOrderPendingFragment extends BaseFragment {

    private PullToRefreshLayout ptrl;
    private PullableListView lv_order;

    private View view;
    private ListCommonAdapter adapter;
    private Page page;
    private OrderAll all;
    private List<Order> list = new ArrayList<>();
    /**
     * Page of the latest request, read by the handler to tell a refresh from a load-more.
     */
    private int page_no = 1;
    /**
     * List index of the order being cancelled. It is set when a reason is chosen and read by
     * cancel() and by the 106 reply; a later choice overwrites it.
     */
    private int cancel_position;
    /**
     * onSelection treats index 3 as the custom-reason entry, so reordering or adding reasons means
     * updating that index too.
     */
    private String[] reasons = {"停诊", "会议", "学习", "手动输入理由"};


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_check_order_pending, container, false);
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
                        // Page 1 clears the shared list in place so a refresh replaces the rows;
                        // later pages append.
                        if (page_no == 1) {
                            if (list != null) {
                                list.clear();
                            }
                            ptrl.refreshFinish(0);
                        } else {
                            ptrl.loadmoreFinish(0);
                        }
                        all = OrderAll.getAll((String) msg.obj);
                        list.addAll(all.getList());
                        page = all.getPage();
                        adapter.notifyDataSetChanged();
                        break;
                    case 106:
                        // The cancel reply only sets the doctor-cancel flag on the stored row,
                        // since cancel() already stored the reason, and the redraw then shows it
                        // as cancelled.
                        list.get(cancel_position).setDoc_cancel(1);
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        };
    }

    private void initView() {
        ptrl = (PullToRefreshLayout) view.findViewById(R.id.check_order_panding_ptrl);
        lv_order = (PullableListView) view.findViewById(R.id.check_order_panding_list);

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

        adapter = new ListCommonAdapter<Order>(baseActivity, R.layout.item_check_order_panding, list) {
            @Override
            public void convert(final ViewHolder holder, final Order order) {
                holder.setText(R.id.check_order_panding_time, order.getReg_time());
                holder.setText(R.id.check_order_panding_name, order.getReal_name());
                holder.setText(R.id.check_order_panding_gender, order.getUgender());
                if (order.getUser_cancel()==1){//标识用户取消
                    holder.setText(R.id.check_order_panding_cancel, "用户取消");
                    // Cancelled rows get the translate colour as the button background; open
                    // orders get the block drawable instead.
                    holder.setBackgroundColor(R.id.check_order_panding_cancel, getResources().getColor(R.color.translate));
                    holder.setVisible(R.id.check_order_panding_msg, true);
                    holder.setText(R.id.check_order_panding_msg, "取消理由：" + order.getCancel_reason());
                }else if (order.getDoc_cancel()==1){//标识医生取消
                    holder.setText(R.id.check_order_panding_cancel, "已取消");
                    holder.setBackgroundColor(R.id.check_order_panding_cancel, getResources().getColor(R.color.translate));
                    holder.setVisible(R.id.check_order_panding_msg, true);
                    holder.setText(R.id.check_order_panding_msg, "取消理由：" + order.getCancel_reason());
                }else {
                    holder.setText(R.id.check_order_panding_cancel, "取消预约");
                    holder.setBackgroundRes(R.id.check_order_panding_cancel, R.drawable.block_1_1_12_94);
                    holder.setVisible(R.id.check_order_panding_msg, false);
                }
                // Every row gets the listener, but only an order with both cancel flags at 0 opens
                // the dialog, so taps on cancelled rows do nothing.
                holder.setOnClickListener(R.id.check_order_panding_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (order.getUser_cancel()==0 && order.getDoc_cancel()==0){
                            new MaterialDialog.Builder(baseActivity)
                                    .title("取消预约理由")
                                    .items(reasons)
                                    .itemsCallback(new MaterialDialog.ListCallback() {
                                        @Override
                                        public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                            // The position is read when a reason is picked, so it
                                            // refers to the row that was tapped.
                                            cancel_position = holder.getItemPosition();
                                            // the last item lets the doctor type a custom reason
                                            if (which == 3) {
                                                Intent intent = new Intent(baseActivity, EditActivity.class);
                                                intent.putExtra("title", "取消预约");
                                                intent.putExtra("hint", "填写取消预约理由");
                                                // Request code 0x01 is matched in onActivityResult,
                                                // which passes the typed text to cancel().
                                                startActivityForResult(intent, 0x01);
                                            } else {
                                                // A preset reason is sent as its exact text.
                                                cancel(reasons[which]);
                                            }
                                        }
                                    })
                                    .show();
                        }
                    }
                });
            }
        };
        lv_order.setAdapter(adapter);

    }


    private void loadData(int p_no) {
        this.page_no = p_no;
        Map<String, String> params = new HashMap<>();
        params.put("page_size", "20");
        params.put("page_no", p_no + "");
        params.put("type", "wait");
        getStringVolley("doc/g-userreglist", params, 105);
    }

    private void loadMore() {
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

    /**
     * The reason is stored on the row before the request so the redraw after reply 106 can show
     * it. The order id and reason go to doc/d-userreg with reply code 106, and the loading dialog
     * shown here is closed by the handler.
     */
    private void cancel(String reason) {
        list.get(cancel_position).setCancel_reason(reason);
        baseActivity.showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        params.put("id", list.get(cancel_position).getId());
        params.put("reason", reason);
        getStringVolley("doc/d-userreg", params, 106);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0x01:
                // Only the literal result code 1 sends the cancel, not Activity.RESULT_OK, which
                // is -1. The "content" extra holds the typed reason, and any other result leaves
                // the order untouched.
                if (resultCode == 1) {
                    cancel(data.getStringExtra("content"));
                }
                break;
        }
    }
}
