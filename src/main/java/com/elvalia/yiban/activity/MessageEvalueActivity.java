/*
 * Shows a paged list of comment entries, fetched 20 per page from users/g-mes-comment. onCreate
 * installs the response handler, builds the pull-to-refresh list and requests page 1. Pull-down
 * calls loadData(1), and pull-up calls loadMore, which asks for the next page only while the
 * stored Page reports more. The handler reads page_no, which loadData sets to the page just
 * requested. On page 1 it replaces the list and closes the refresh header; on later pages it
 * appends and closes the load-more footer. The list is handed to the adapter, which is told to
 * redraw after each change.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.ListCommonAdapter;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.TaskType;
import com.elvalia.yiban.base.Urls;
import com.elvalia.yiban.model.MessageEvalue;
import com.elvalia.yiban.model.MessageEvalueAll;
import com.elvalia.yiban.model.Page;
import com.elvalia.yiban.utils.StringUtils;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.refresh.PullToRefreshLayout;
import com.elvalia.yiban.view.refresh.PullableListView;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageEvalueActivity extends BaseActivity {

    private PullToRefreshLayout ptrl;
    private PullableListView lv_evalue;

    /**
     * Rows shown by the adapter. The handler clears it on a page-1 response and appends to it on
     * later pages, so it holds every page loaded since the last refresh.
     */
    private List<MessageEvalue> list = new ArrayList<>();
    private ListCommonAdapter adapter;

    private MessageEvalueAll all;
    /**
     * Paging info from the latest successful response. It stays null until one arrives, and while
     * it is null loadMore ends with state 2 and sends nothing.
     */
    private Page page;
    /**
     * Page number of the last request, set in loadData before sending; 1 means the response
     * replaces the list.
     */
    private int page_no = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_evalue);

        // The handler and views are set up before the first request, since the response path uses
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
                        // A failure ends the gesture that started the request: page 1 is a
                        // refresh, later pages are a load-more.
                        if (page_no == 1) {
                            ptrl.refreshFinish(1);
                        } else {
                            ptrl.loadmoreFinish(1);
                        }
                        break;
                    // request code of the comment list request
                    case TaskType.USER_G_MES_COMMENT:
                        if (page_no == 1) {
                            if (list != null) {
                                list.clear();
                            }
                            ptrl.refreshFinish(0);
                        } else {
                            ptrl.loadmoreFinish(0);
                        }

                        // Parses the JSON string carried in msg.obj into this page's items and its
                        // Page, which loadMore reads next.
                        all = MessageEvalueAll.getAll((String) msg.obj);
                        list.addAll(all.getList());
                        page = all.getPage();

                        adapter.notifyDataSetChanged();
                        // Checked after appending, so the empty notice appears only when no rows
                        // exist at all, e.g. a page-1 response with zero items.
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
        ptrl = (PullToRefreshLayout) findViewById(R.id.message_evalue_ptrl);
        lv_evalue = (PullableListView) findViewById(R.id.message_evalue_list);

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
        adapter = new ListCommonAdapter<MessageEvalue>(this, R.layout.item_message_evalue, list) {
            @Override
            protected void onConvertViewCreated(View convertView) {
                // Applies autolayout screen-size scaling to a row view when it is created.
                AutoUtils.autoSize(convertView);
            }

            @Override
            public void convert(ViewHolder holder, final MessageEvalue evalue) {
                // Header of the row: the commenter's avatar, name with a fixed suffix, and time,
                // which getDateToString2 formats and friendly_time turns into a relative time.
                holder.setImageURI(R.id.message_evalue_head, Urls.getHeadUrl(evalue.getRe_uid()));
                holder.setText(R.id.message_evalue_name, evalue.getRe_uname() + " 回复了你");
                holder.setText(R.id.message_evalue_time, StringUtils.friendly_time(StringUtils.getDateToString2(evalue.getRe_add_time())));
                holder.setText(R.id.message_evalue_content, evalue.getRe_info());

                // An empty my_uid selects the short layout, with the twitter_ fields in the from
                // block and the article block hidden. Otherwise the from block shows the my_
                // fields and the article block shows the twitter_ fields. Both branches set
                // visibility because ListView reuses row views, so a row would otherwise keep the
                // state of the item it last showed.
                if (evalue.getMy_uid().equals("")) {
                    holder.setVisible(R.id.message_evalue_article_ll, false);
                    holder.setVisible(R.id.message_evalue_from_time, false);

                    holder.setImageURI(R.id.message_evalue_from_head, Urls.getHeadUrl(evalue.getTwitter_uid()));
                    // The regex split keeps the text before the first '|', or the whole string
                    // when there is none.
                    holder.setText(R.id.message_evalue_from_name, evalue.getTwitter_uinfo().split("\\|")[0]);
                    // Text that is empty while images are present shows a quoted placeholder
                    // instead of blank content.
                    if (evalue.getTwitter_info().equals("") && !evalue.getTwitter_imgs().equals("")) {
                        holder.setText(R.id.message_evalue_from_content, "\"分享图片\"");
                    } else {
                        holder.setText(R.id.message_evalue_from_content, evalue.getTwitter_info());
                    }
                } else {
                    holder.setVisible(R.id.message_evalue_article_ll, true);
                    holder.setVisible(R.id.message_evalue_from_time, true);

                    holder.setImageURI(R.id.message_evalue_from_head, Urls.getHeadUrl(evalue.getMy_uid()));
                    holder.setText(R.id.message_evalue_from_name, evalue.getMy_uname());
                    holder.setText(R.id.message_evalue_from_time, StringUtils.friendly_time(StringUtils.getDateToString2(evalue.getMy_add_time())));
                    holder.setText(R.id.message_evalue_from_content, evalue.getMy_info());

                    holder.setImageURI(R.id.message_evalue_article_head, Urls.getHeadUrl(evalue.getTwitter_uid()));
                    holder.setText(R.id.message_evalue_article_name, evalue.getTwitter_uinfo().split("\\|")[0]);
                    if (evalue.getTwitter_info().equals("") && !evalue.getTwitter_imgs().equals("")) {
                        holder.setText(R.id.message_evalue_article_content, "\"分享图片\"");
                    } else {
                        holder.setText(R.id.message_evalue_article_content, evalue.getTwitter_info());
                    }
                }

                // Opens ArticleEvalueActivity with from=2 and this entry's id under request code
                // 1; evalue is final so the listener can capture it.
                holder.setOnClickListener(R.id.message_evalue_reply, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MessageEvalueActivity.this, ArticleEvalueActivity.class);
                        intent.putExtra("from", 2);
                        intent.putExtra("id", evalue.getId());
                        startActivityForResult(intent, 1);
                    }
                });
            }
        };
        lv_evalue.setAdapter(adapter);
    }

    private void loadData(int pageIndex) {
        page_no = pageIndex;
        Map<String, String> params = new HashMap<>();
        // Fixed page size of 20. The task type passed below is the code the handler switches on
        // when the response arrives.
        params.put("page_size", "20");
        params.put("page_no", pageIndex + "");
        getStringVolley("users/g-mes-comment", params, TaskType.USER_G_MES_COMMENT);
    }

    private void loadMore() {
        if (page != null) {
            // Fetches p_no + 1 only while p_no < p_total. For example, p_no 3 of p_total 3 ends
            // load-more with state 2 and sends nothing.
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
     * Left empty: a refresh call does nothing on this screen.
     */
    @Override
    public void refresh(Object... param) {

    }
}
