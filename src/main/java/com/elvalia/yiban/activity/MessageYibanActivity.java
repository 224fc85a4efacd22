/*
 * Shows the app message list, 20 per page from users/g-appmsg, with each row showing the message
 * text and its date. onCreate installs the response handler, builds the pull-to-refresh list and
 * requests page 1. Pull-down reloads page 1 and pull-up goes through loadMore. loadData records
 * the requested page in page_no. The handler reads it to either replace the rows and close the
 * refresh header, or append them and close the load-more footer. The list backs the adapter, which
 * is redrawn after each response.
 */
package com.elvalia.yiban.activity;

import android.os.Bundle;
import android.os.Message;

import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.ListCommonAdapter;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.TaskType;
import com.elvalia.yiban.model.MessageApp;
import com.elvalia.yiban.model.MessageAppAll;
import com.elvalia.yiban.model.Page;
import com.elvalia.yiban.utils.StringUtils;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.refresh.PullToRefreshLayout;
import com.elvalia.yiban.view.refresh.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageYibanActivity extends BaseActivity {

    private PullToRefreshLayout ptrl;
    private PullableListView lv_message;

    private List<MessageApp> list = new ArrayList<>();
    private ListCommonAdapter adapter;

    private MessageAppAll all;
    /**
     * Null until the first successful response; loadMore compares its p_no with p_total.
     */
    private Page page;
    private int page_no = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_yiban);

        // Handler first, then views, then the request, since the response path uses
        // requestHandler, ptrl and adapter.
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
                        // Errors close the gesture that sent the request with state 1: the refresh
                        // header for page 1, the load-more footer for later pages.
                        if (page_no == 1) {
                            ptrl.refreshFinish(1);
                        } else {
                            ptrl.loadmoreFinish(1);
                        }
                        break;
                    // request code of the app message list request
                    case TaskType.USER_G_APPMSG:
                        if (page_no == 1) {
                            if (list != null) {
                                list.clear();
                            }
                            ptrl.refreshFinish(0);
                        } else {
                            ptrl.loadmoreFinish(0);
                        }

                        // Parses the JSON string in msg.obj into the new rows and the Page used by
                        // the next loadMore.
                        all = MessageAppAll.getAll((String) msg.obj);
                        list.addAll(all.getList());
                        page = all.getPage();

                        adapter.notifyDataSetChanged();
                        // Checked after appending, so it fires only when no rows are loaded at
                        // all.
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
        ptrl = (PullToRefreshLayout) findViewById(R.id.message_yiban_ptrl);
        lv_message = (PullableListView) findViewById(R.id.message_yiban_list);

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
        adapter = new ListCommonAdapter<MessageApp>(this, R.layout.item_message_app, list) {
            @Override
            public void convert(ViewHolder holder, MessageApp app) {
                holder.setText(R.id.message_app_content, app.getInfo());
                // The time is formatted by getDateToString2 alone, with no friendly_time step.
                holder.setText(R.id.message_app_time, StringUtils.getDateToString2(app.getAdd_time()));
            }
        };
        lv_message.setAdapter(adapter);
    }

    private void loadData(int pageIndex) {
        // Set before the request so the response is handled as page 1 or as a later page.
        page_no = pageIndex;
        Map<String, String> params = new HashMap<>();
        params.put("page_size", "20");
        params.put("page_no", pageIndex + "");
        // The task type is the code the handler matches to route this response.
        getStringVolley("users/g-appmsg", params, TaskType.USER_G_APPMSG);
    }

    private void loadMore() {
        // Only p_no < p_total fetches p_no + 1. Any other page, or a null page, finishes load-more
        // with state 2.
        if (page != null) {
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
