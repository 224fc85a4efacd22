/*
 * Shows the like list, 20 per page from doc/g-zan-list. Each row has the MessageZan user's avatar,
 * name and relative time, plus the doc_ author and post content. onCreate installs the response
 * handler, builds the pull-to-refresh list and requests page 1. Pull-down reloads page 1 and
 * pull-up goes through loadMore. page_no, set by loadData, tells the handler whether a response
 * replaces the rows or appends to them. The list backs the adapter, which is redrawn after each
 * response.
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
import com.elvalia.yiban.model.MessageZan;
import com.elvalia.yiban.model.MessageZanAll;
import com.elvalia.yiban.model.Page;
import com.elvalia.yiban.utils.StringUtils;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.refresh.PullToRefreshLayout;
import com.elvalia.yiban.view.refresh.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageZanActivity extends BaseActivity {

    private PullToRefreshLayout ptrl;
    private PullableListView lv_zan;

    private List<MessageZan> list = new ArrayList<>();
    private ListCommonAdapter adapter;

    private MessageZanAll all;
    /**
     * Null until the first successful response. While it is null, loadMore ends with state 2 and
     * sends no request.
     */
    private Page page;
    /**
     * Page of the last request; a value of 1 makes the handler replace the rows and close the
     * refresh header.
     */
    private int page_no = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_zan);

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
                        // The error path ends with refreshFinish(1) whatever page was requested,
                        // so a failed later page also closes through the refresh call.
                        ptrl.refreshFinish(1);
                        break;
                    // request code of the like list request
                    case TaskType.DOC_G_ZAN_LIST_DOC:
                        if (page_no == 1) {
                            if (list != null) {
                                list.clear();
                            }
                            ptrl.refreshFinish(0);
                        } else {
                            ptrl.loadmoreFinish(0);
                        }

                        // Parses the JSON in msg.obj into rows and the Page read by the next
                        // loadMore.
                        all = MessageZanAll.getAll((String) msg.obj);
                        list.addAll(all.getList());
                        page = all.getPage();

                        adapter.notifyDataSetChanged();
                        // Checked after appending, so it shows only when nothing at all is loaded.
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
        ptrl = (PullToRefreshLayout) findViewById(R.id.message_zan_ptrl);
        lv_zan = (PullableListView) findViewById(R.id.message_zan_list);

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
        adapter = new ListCommonAdapter<MessageZan>(this, R.layout.item_message_zan, list) {
            @Override
            public void convert(ViewHolder holder, MessageZan zan) {
                holder.setImageURI(R.id.message_zan_head, Urls.getHeadUrl(zan.getUser_id()));
                holder.setText(R.id.message_zan_name, zan.getUser_name());
                // getDateToString2 formats add_time, and friendly_time turns the result into a
                // relative time.
                holder.setText(R.id.message_zan_time, StringUtils.friendly_time(StringUtils.getDateToString2(zan.getAdd_time())));

                holder.setImageURI(R.id.message_zan_from_head, Urls.getHeadUrl(zan.getDoc_id()));
                // The regex split keeps the text before the first '|', or the whole string when
                // there is none.
                holder.setText(R.id.message_zan_from_name, zan.getDoc_info().split("\\|")[0]);
                // No text but some images shows a quoted placeholder instead of blank content.
                if (zan.getInfo().equals("") && !zan.getImgs().equals("")) {
                    holder.setText(R.id.message_zan_from_content, "\"分享图片\"");
                } else {
                    holder.setText(R.id.message_zan_from_content, zan.getInfo());
                }
            }
        };
        lv_zan.setAdapter(adapter);
    }

    private void loadData(int pageIndex) {
        page_no = pageIndex;
        Map<String, String> params = new HashMap<>();
        // Fixed page size of 20. The task type passed below is the code the handler matches to
        // route the response.
        params.put("page_size", "20");
        params.put("page_no", pageIndex + "");
        getStringVolley("doc/g-zan-list", params, TaskType.DOC_G_ZAN_LIST_DOC);
    }

    private void loadMore() {
        // Load-more fetches p_no + 1 only while p_no < p_total. The last page or a null page ends
        // it with state 2, and so does a page past the total.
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
