/*
 * Shows the fans list, 20 per page from doc/g-attention-list. onCreate sets up the response
 * handler and the pull-to-refresh list, then requests page 1. Pull-down reloads page 1, and
 * pull-up calls loadMore, which requests the next page only while the stored Page reports more.
 * page_no, set by loadData, tells the handler whether a response replaces the list or is appended,
 * and which gesture to close. The list backs the adapter, so each change is followed by
 * notifyDataSetChanged.
 */
package com.elvalia.yiban.activity;

import android.os.Bundle;
import android.os.Message;

import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.ListCommonAdapter;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.TaskType;
import com.elvalia.yiban.base.Urls;
import com.elvalia.yiban.model.MessageFans;
import com.elvalia.yiban.model.MessageFansAll;
import com.elvalia.yiban.model.Page;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.refresh.PullToRefreshLayout;
import com.elvalia.yiban.view.refresh.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageFansActivity extends BaseActivity {

    private PullToRefreshLayout ptrl;
    private PullableListView lv_fans;

    private List<MessageFans> list = new ArrayList<>();
    private ListCommonAdapter adapter;

    private MessageFansAll all;
    /**
     * Paging info from the latest successful response. While it is null, loadMore ends with state
     * 2 and sends no request.
     */
    private Page page;
    private int page_no = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_fans);

        // Pull-down always restarts from page 1; pull-up leaves the page check to loadMore.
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
                        // Errors close the gesture that started the request with state 1: the
                        // refresh header for page 1, the load-more footer for later pages.
                        if (page_no == 1) {
                            ptrl.refreshFinish(1);
                        } else {
                            ptrl.loadmoreFinish(1);
                        }
                        break;
                    // request code of the fans list request
                    case TaskType.DOC_G_ATTENTION_LIST:
                        // A page-1 response replaces the rows and closes the refresh header with
                        // state 0; later pages append and close the load-more footer.
                        if (page_no == 1) {
                            if (list != null) {
                                list.clear();
                            }
                            ptrl.refreshFinish(0);
                        } else {
                            ptrl.loadmoreFinish(0);
                        }

                        // Parses the JSON in msg.obj; its Page is kept for the next loadMore.
                        all = MessageFansAll.getAll((String) msg.obj);
                        list.addAll(all.getList());
                        page = all.getPage();

                        adapter.notifyDataSetChanged();
                        if (list.size() == 0) {
                            ToastUtil.showShort(application, "暂无数据");
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void initView() {
        ptrl = (PullToRefreshLayout) findViewById(R.id.message_fans_ptrl);
        lv_fans = (PullableListView) findViewById(R.id.message_fans_list);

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
        adapter = new ListCommonAdapter<MessageFans>(this, R.layout.item_message_fans, list) {
            @Override
            public void convert(ViewHolder holder, MessageFans fans) {
                holder.setImageURI(R.id.message_fans_head, Urls.getHeadUrl(fans.getUid()));
                holder.setText(R.id.message_fans_name, fans.getUname());
                // A non-zero is_new shows the message_fans_new view. Both branches set visibility
                // because rows are reused across items.
                if (fans.getIs_new() == 0) {
                    holder.setVisible(R.id.message_fans_new, false);
                } else {
                    holder.setVisible(R.id.message_fans_new, true);
                }
                // An empty remark_name hides the label; otherwise the label shows with a fixed
                // prefix before the remark name.
                if (fans.getRemark_name().equals("")) {
                    holder.setVisible(R.id.message_fans_user, false);
                } else {
                    holder.setVisible(R.id.message_fans_user, true);
                    holder.setText(R.id.message_fans_user, "您的患者：" + fans.getRemark_name());
                }
            }
        };
        lv_fans.setAdapter(adapter);
    }

    private void loadData(int pageIndex) {
        // Recorded before sending so the handler can tell a refresh response (page 1) from a
        // load-more response.
        page_no = pageIndex;
        Map<String, String> params = new HashMap<>();
        params.put("page_size", "20");
        params.put("page_no", pageIndex + "");
        getStringVolley("doc/g-attention-list", params, TaskType.DOC_G_ATTENTION_LIST);
    }

    private void loadMore() {
        if (page != null) {
            // For example, p_no 2 of p_total 5 requests page 3, while p_no 5 of p_total 5 ends
            // load-more with state 2.
            if (page.getP_no() < page.getP_total()) {
                loadData(page.getP_no() + 1);
            } else {
                ptrl.loadmoreFinish(2);
            }
        }else{
            ptrl.loadmoreFinish(2);
        }
    }

    /**
     * Left empty: a refresh call does nothing here.
     */
    @Override
    public void refresh(Object... param) {

    }
}
