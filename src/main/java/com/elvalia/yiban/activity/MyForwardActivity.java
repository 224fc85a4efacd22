/*
 * Shows the user's forwarded posts as a paged list, where pulling down reloads page 1 and pulling
 * up requests the next page. Both paths go through loadData, and the reply comes back to
 * requestHandler. The handler uses page_no to decide whether to replace or append rows, and to
 * decide which refresh gesture to finish. Each row shows the forwarder's avatar, name, time and
 * text above a summary of the original post: its author's avatar, the first '|' field of the
 * author info, and its text.
 */
package com.elvalia.yiban.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.OnItemClickListener;
import com.elvalia.yiban.adapter.RecyclerCommonAdapter;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.TaskType;
import com.elvalia.yiban.base.Urls;
import com.elvalia.yiban.model.Forward;
import com.elvalia.yiban.model.ForwardAll;
import com.elvalia.yiban.model.Page;
import com.elvalia.yiban.utils.StringUtils;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.refresh.PullToRefreshLayout;
import com.elvalia.yiban.view.refresh.PullableRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的转发
 */
public class MyForwardActivity extends BaseActivity {
    private PullableRecyclerView rv_forward;

    /**
     * The adapter's backing list; it is cleared and filled in place, never replaced.
     */
    private List<Forward> list = new ArrayList<>();
    private PullToRefreshLayout ptrl;
    private ForwardAll all;
    private RecyclerCommonAdapter adapter;
    /**
     * Paging info from the last successful load; it is null until one arrives.
     */
    private Page page;
    /**
     * Page of the latest request, set by loadData before the request is sent.
     */
    private int page_no = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_forward);
        initHandler();
        initView();
        // Runs after initView, so ptrl and adapter exist when the reply arrives.
        loadData(1);
    }

    private void initHandler() {
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case TaskType.ERROR:
                        //错误信息
                        ToastUtil.showShort(application, (String) msg.obj);
                        // An error on page 1 ends the pull-down refresh; on any later page it ends
                        // load-more.
                        if (page_no == 1) {
                            ptrl.refreshFinish(1);
                        } else {
                            ptrl.loadmoreFinish(1);
                        }
                        break;
                    case TaskType.DOC_G_TARNS_LIST:
                        // Page 1 replaces the contents, and later pages are appended.
                        if (page_no == 1) {
                            if (list != null) {
                                list.clear();
                            }
                            ptrl.refreshFinish(0);
                        } else {
                            ptrl.loadmoreFinish(0);
                        }
                        all = ForwardAll.getAll((String) msg.obj);
                        list.addAll(all.getList());
                        page = all.getPage();
                        adapter.notifyDataSetChanged();
                        // An empty list after the merge shows a "no data" toast.
                        if (list.size() == 0) {
                            ToastUtil.showShort(application, "暂无数据");
                        }
                        break;
                }
            }
        };
    }

    private void initView() {
        ptrl = (PullToRefreshLayout) findViewById(R.id.my_forward_ptrl);
        rv_forward = (PullableRecyclerView) findViewById(R.id.my_forward_list);
        rv_forward.setLayoutManager(new LinearLayoutManager(application));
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
        adapter = new RecyclerCommonAdapter<Forward>(this, R.layout.item_my_forward, list) {
            @Override
            public void convert(ViewHolder holder, final Forward forward) {
                // Fields from getUinfo describe the user who forwarded; getTrans_twi_info
                // describes the original post.
                holder.setImageURI(R.id.my_forward_head, Urls.getHeadUrl(forward.getUinfo().getUid()));
                holder.setText(R.id.my_forward_name, forward.getUinfo().getUname());
                holder.setText(R.id.my_forward_time, StringUtils.friendly_time(StringUtils.getDateToString2(forward.getUinfo().getAdd_time())));
                holder.setText(R.id.my_forward_content, forward.getUinfo().getTraninfo());
                holder.setImageURI(R.id.my_forward_from_head, Urls.getHeadUrl(forward.getTrans_twi_info().getDoc_id()));
                // For example, doc_info "A|B|C" shows "A" as the original author's name.
                holder.setText(R.id.my_forward_from_name, forward.getTrans_twi_info().getDoc_info().split("\\|")[0]);
                // An original post with no text but with images shows a quoted "shared image"
                // label in place of its empty text.
                if (forward.getTrans_twi_info().getInfo().equals("") && !forward.getTrans_twi_info().getImgs().equals("")) {
                    holder.setText(R.id.my_forward_from_content, "\"分享图片\"");
                }else {
                    holder.setText(R.id.my_forward_from_content, forward.getTrans_twi_info().getInfo());
                }
            }
        };
        //设置点击监听和长按监听
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, Object o, int position) {
            }

            @Override
            public boolean onItemLongClick(ViewGroup parent, View view, Object o, int position) {
                return false;
            }

        });
        rv_forward.setAdapter(adapter);
    }

    @Override
    public void refresh(Object... param) {

    }

    private void loadData(int pageIndex) {
        // The handler reads page_no to decide between replacing and appending the rows.
        page_no = pageIndex;
        Map<String, String> params = new HashMap<>();
        // Each request asks for 20 rows per page.
        params.put("page_size", "20");
        params.put("page_no", pageIndex + "");
        getStringVolley("doc/g-tarns-list", params, TaskType.DOC_G_TARNS_LIST);
    }

    private void loadMore() {
        if (page != null) {
            // For example, with p_no 1 of 4 this requests page 2; on the last page, or before any
            // page has loaded, it ends load-more with 2.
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
