/*
 * Shows a paged list of Reimburse records in a pull-to-refresh RecyclerView, fetched from
 * "users/g-refund" twenty at a time. loadData records the requested page in page_no and sends
 * request code 49. The handler then uses page_no to decide whether to end a refresh (and clear the
 * list) or a load-more before appending the new rows. The Page returned with each reply drives
 * loadMore, which asks for the next page or reports that there is none. Rows are inflated and
 * auto-sized, but convert binds no data to them.
 */
package com.elvalia.yiban.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.ViewGroup;
import android.view.Window;

import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.RecyclerCommonAdapter;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.model.Page;
import com.elvalia.yiban.model.Reimburse;
import com.elvalia.yiban.model.ReimburseAll;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.refresh.PullToRefreshLayout;
import com.elvalia.yiban.view.refresh.PullableRecyclerView;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TextActivity extends BaseActivity {

    private PullToRefreshLayout ptrl;
    private PullableRecyclerView rv_follow;
    private MyAdapter myadapter;

    /**
     * The same list instance is handed to MyAdapter, so it is cleared and appended to in place
     * rather than replaced.
     */
    private List<Reimburse> list = new ArrayList<>();
    /**
     * Set in loadData before the request goes out, so it holds the page being fetched, not the
     * last page received.
     */
    private int page_no = 1;    //页码
    /**
     * Null until the first successful reply; loadMore treats null as "no more pages".
     */
    private Page page;          //分页
    private ReimburseAll all;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_text);
        initHandler();
        initView();
        loadData(1);
    }

    private void initHandler() {
        requestHandler = new BaseActivity.MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 49:
                        // Page 1 means a refresh: old rows are dropped before the new ones are
                        // added, and the refresh indicator is closed with 0; any later page closes
                        // the load-more indicator instead.
                        if (page_no == 1) {
                            if (list != null)
                                list.clear();
                            ptrl.refreshFinish(0);
                        } else {
                            ptrl.loadmoreFinish(0);
                        }
                        // The reply string is parsed into the rows and the paging info; page is
                        // replaced so the next loadMore starts from this reply's page number.
                        all = ReimburseAll.getAll((String) msg.obj);
                        list.addAll(all.getList());
                        page = all.getPage();
                        myadapter.notifyDataSetChanged();
                        break;
                    case -1:      //错误返回
                        ToastUtil.showShort(application, (String) msg.obj);
                        // On error page_no already points at the failed page, but page still holds
                        // the last successful one, so the next load-more asks for the same page
                        // again.
                        if (page_no == 1) {
                            ptrl.refreshFinish(1);
                        } else {
                            ptrl.loadmoreFinish(1);
                        }
                        break;
                }
            }
        };
    }

    private void initView() {
        ptrl = (PullToRefreshLayout) findViewById(R.id.my_follow_ptrl);
        rv_follow = (PullableRecyclerView) findViewById(R.id.my_follow_list);
        rv_follow.setLayoutManager(new LinearLayoutManager(this));

        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pulling down always restarts from page 1.
                loadData(1);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                loadMore();
            }
        });

        myadapter = new MyAdapter(this, list);
        rv_follow.setAdapter(myadapter);
    }

    @Override
    public void refresh(Object... param) {

    }

    class MyAdapter extends RecyclerCommonAdapter<Reimburse> {

        public MyAdapter(Context context, List<Reimburse> datas) {
            super(context, R.layout.item_home_follow, datas);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
            // Scales the inflated row view with AutoUtils before it is handed to the RecyclerView.
            AutoUtils.autoSize(viewHolder.getConvertView());
            return viewHolder;
        }

        @Override
        public void convert(ViewHolder holder, Reimburse reimburse) {

        }
    }

    /**
     * pageIndex is sent as a string, for example "2", with a fixed page size of "20"; the reply
     * comes back to the handler under code 49.
     */
    private void loadData(int pageIndex) {
        page_no = pageIndex;
        Map<String, String> params = new HashMap<>();
        params.put("page_size", "20");
        params.put("page_no", "" + pageIndex);
        getStringVolley("users/g-refund", params, 49);
    }

    private void loadMore() {
        if (page != null) {
            // Example: on page 2 of 5 this loads page 3; on page 5 of 5 no request is sent and the
            // indicator is closed with 2, the same as when no reply has arrived yet.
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
