/*
 * Shows one tag's articles as a two-column staggered grid that refreshes on pull-down and loads
 * further pages on pull-up. onCreateView builds the response handler and the views before it
 * requests page 1. loadData records the requested page in page_no and sends the request with code
 * 56. The handler reads page_no to choose between replacing and appending rows and between ending
 * the refresh or the load-more, and keeps the returned paging info in page for loadMore to use.
 */
package com.elvalia.yiban.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.activity.ArticleActivity;
import com.elvalia.yiban.adapter.HeaderAndFooterWrapper;
import com.elvalia.yiban.adapter.OnItemClickListener;
import com.elvalia.yiban.adapter.RecyclerCommonAdapter;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.base.BaseFragment;
import com.elvalia.yiban.base.Urls;
import com.elvalia.yiban.model.Page;
import com.elvalia.yiban.model.SubscribeArticle;
import com.elvalia.yiban.model.SubscribeArticlePage;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.refresh.PullToRefreshLayout;
import com.elvalia.yiban.view.refresh.PullableRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindNewFragment extends BaseFragment {

    private View view;
    private RecyclerCommonAdapter adapter;
    private HeaderAndFooterWrapper wrapper;
    private PullToRefreshLayout ptrl;                                           // 下拉刷新
    private PullableRecyclerView rv_find;
    private List<SubscribeArticle> list = new ArrayList<>();                    // 数据列表
    /**
     * The page number the latest request asked for, set by loadData before the request goes out,
     * so the response handler knows whether it is answering a refresh (1) or a later page.
     */
    private int page_no = 1;                                                    // 分页变量
    /**
     * Paging info from the last successful response; it stays null until one arrives, which makes
     * loadMore end without requesting.
     */
    private Page page;                                                          // 分页数据返回
    private SubscribeArticlePage all;                                           // 分页数据获得
    private String id;
    private String type;

    /**
     * Packs type and id into the fragment arguments, which onCreate reads back; both become
     * request parameters in loadData.
     */
    public static FindNewFragment instance(String type, String id) {
        FindNewFragment fragment = new FindNewFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            id = getArguments().getString("id");
            type = getArguments().getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_find_new, container, false);
        // Order matters: the handler must exist before any request is sent, and initView must
        // create ptrl and wrapper before loadData, because the handler uses both when a response
        // arrives.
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
                switch (msg.what) {
                    // Success path: 56 is the code loadData passes with its request. Page 1
                    // replaces the rows and later pages append to them. msg.obj is the raw
                    // response string, parsed into rows and paging info.
                    case 56:
                        if (page_no == 1) {
                            if (list != null) {
                                list.clear();
                            }
                            ptrl.refreshFinish(0);
                        } else {
                            ptrl.loadmoreFinish(0);
                        }
                        all = SubscribeArticlePage.getPage((String) msg.obj);
                        list.addAll(all.getList());
                        page = all.getPage();
                        // The RecyclerView is bound to the wrapper, so the wrapper is the one
                        // notified.
                        wrapper.notifyDataSetChanged();
                        break;
                    // Failure path: show the message and end the gesture that started the request:
                    // the refresh for page 1, the load-more for later pages.
                    case -1:
                        ToastUtil.showShort(application, (String) msg.obj);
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
        ptrl = (PullToRefreshLayout) view.findViewById(R.id.find_new_ptrl);
        rv_find = (PullableRecyclerView) view.findViewById(R.id.find_new_recycler);
        // Two columns, vertical scrolling, with items of uneven height packed by the staggered
        // layout.
        rv_find.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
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

        // The adapter is bound to the same list object the handler clears and fills, so the rows
        // change in place.
        adapter = new RecyclerCommonAdapter<SubscribeArticle>(baseActivity, R.layout.item_find_new, list) {
            @Override
            public void convert(ViewHolder holder, SubscribeArticle article) {
                holder.setText(R.id.find_new_text, article.getInfo());
                // Concatenating with an empty string turns the numeric like count into text.
                holder.setText(R.id.find_new_zan, "" + article.getZan());
                // is_zan 0 shows the plain like icon and any other value shows the highlighted
                // one.
                if (article.getIs_zan() == 0) {
                    holder.setImageResource(R.id.find_new_zan_img, R.mipmap.icon_zan_small);
                } else {
                    holder.setImageResource(R.id.find_new_zan_img, R.mipmap.icon_zan_small_on);
                }
                // imgs holds comma-separated names. An empty value hides the image, otherwise only
                // the first entry is shown, for example "a.jpg,b.jpg" loads a.jpg through
                // Urls.getImgUrl.
                if (article.getImgs().equals("")) {
                    holder.setVisible(R.id.find_new_img, false);
                } else {
                    holder.setVisible(R.id.find_new_img, true);
                    holder.setImageURI(R.id.find_new_img, Urls.getImgUrl(article.getImgs().split(",")[0]));
                }
            }
        };
        // The wrapper adds one empty TextView header and one empty TextView footer around the
        // adapter's rows.
        wrapper = new HeaderAndFooterWrapper(adapter);

        TextView headerView = new TextView(getActivity());
        TextView footerView = new TextView(getActivity());

        wrapper.addHeaderView(headerView);
        wrapper.addFootView(footerView);

        rv_find.setAdapter(wrapper);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, Object item, int position) {
                // The handler treats position as counting the header row. It accepts 1 to
                // list.size() and reads list index position - 1, so position 1 opens the first
                // article and position 0 is ignored.
                if (position <= list.size() && position > 0) {
                    Intent intent = new Intent(getActivity(), ArticleActivity.class);
                    intent.putExtra("id", list.get(position - 1).getId());
                    startActivity(intent);
                }
            }

            @Override
            public boolean onItemLongClick(ViewGroup parent, View view, Object item, int position) {
                return false;
            }
        });

    }

    /**
     * 加载数据
     */
    private void loadData(int pageIndex) {
        page_no = pageIndex;
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        // Each page asks for 10 rows. The id and type given to instance are sent along with the
        // page number.
        params.put("page_size", "10");
        params.put("page_no", "" + pageIndex);
        params.put("type", type);
        getStringVolley("users/g-tag-twitter", params, 56);
    }

    /**
     * 加载更多
     */
    public void loadMore() {
        // Example: p_no 3 of p_total 5 requests page 4. With no paging info yet, or on or past the
        // last page, load-more ends with state 2.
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
