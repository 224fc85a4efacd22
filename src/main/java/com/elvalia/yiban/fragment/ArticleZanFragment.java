/*
 * Shows who liked an article as a paged list of avatars and names. onCreateView builds the handler
 * and the list and then requests page 1 right away, and loadMore asks for each following page.
 * Replies come back through requestHandler as code 45 with the page data, or as -1 with a message,
 * and page_no, set by each loadData call, decides whether a reply replaces the list or extends it.
 * The pull-to-refresh layout belongs to the host activity, which must be an ArticleActivity.
 */
package com.elvalia.yiban.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvalia.yiban.R;
import com.elvalia.yiban.activity.ArticleActivity;
import com.elvalia.yiban.adapter.ListCommonAdapter;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.base.BaseFragment;
import com.elvalia.yiban.base.Urls;
import com.elvalia.yiban.model.ArticleCollection;
import com.elvalia.yiban.model.ArticleCollectionPage;
import com.elvalia.yiban.model.Page;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.MyMesureListView;
import com.elvalia.yiban.view.refresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticleZanFragment extends BaseFragment {
    private View view;
    /**
     * Article id sent with every like-list request.
     */
    private String id;
    private PullToRefreshLayout ptrl;
    private ListCommonAdapter adapter;

    /**
     * Stores only the article id; unlike the comment list, no first page is passed in, so the data
     * comes from the request in onCreateView.
     */
    public static ArticleZanFragment instance(String id) {
        ArticleZanFragment fragment = new ArticleZanFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            id = getArguments().getString("id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_article_zan, container, false);
        // initHandler and initView run before loadData(1) because the code-45 handling uses ptrl
        // and adapter, which initView sets.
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
                    // A -1 reply toasts its message, then finishes the refresh or load-more
                    // gesture that matches page_no with state 1 so the indicator does not stay
                    // open.
                    case -1:
                        ToastUtil.showShort(application, (String) msg.obj);
                        if (page_no == 1) {
                            ptrl.refreshFinish(1);
                        } else {
                            ptrl.loadmoreFinish(1);
                        }
                        break;
                    case 45:
                        // Page 1 replaces the rows and later pages append, while the list object
                        // stays the one the adapter was built with.
                        if (page_no == 1) {
                            if (list != null) {
                                list.clear();
                            }
                            ptrl.refreshFinish(0);
                        } else {
                            ptrl.loadmoreFinish(0);
                        }
                        all = ArticleCollectionPage.getPage((String) msg.obj);
                        list.addAll(all.getList());
                        page = all.getPage();
                        adapter.notifyDataSetChanged();
                        // The empty-data toast shows only when the whole list is empty after this
                        // reply, so an empty later page on top of existing rows shows nothing.
                        if (list.size() == 0) {
                            ToastUtil.showShort(application, "暂无数据");
                        }
                        break;
                }
            }
        };
    }

    /**
     * Paging info from the latest reply, null until the first reply arrives.
     */
    private Page page;
    private List<ArticleCollection> list = new ArrayList<>();
    private ArticleCollectionPage all;
    /**
     * Page of the latest request, set by loadData and read by both reply branches.
     */
    private int page_no = 1;
    private MyMesureListView lv_collection;
    private void initView() {
        // The cast throws ClassCastException unless the host is an ArticleActivity.
        ptrl = ((ArticleActivity) getActivity()).ptrl;
        lv_collection = (MyMesureListView) view.findViewById(R.id.article_zan_list);
        // Each row shows only the liker's avatar, built by Urls.getHeadUrl from the uid, and the
        // name, using the collection row layout and the ArticleCollection model.
        adapter = new ListCommonAdapter<ArticleCollection>(baseActivity, R.layout.item_article_collection, list) {
            @Override
            public void convert(ViewHolder holder, ArticleCollection collection) {
                holder.setImageURI(R.id.article_collection_img, Urls.getHeadUrl(collection.getUid()));
                holder.setText(R.id.article_collection_name, collection.getUname());
            }
        };
        lv_collection.setAdapter(adapter);
    }

    /**
     * Stores the page number for the handler, then asks for ten likers of this article on that
     * page; the reply returns as code 45.
     */
    private void loadData(int page_no) {
        this.page_no = page_no;
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", id);
        map.put("page_size", "10");
        map.put("page_no", page_no + "");
        getStringVolley("users/g-zan-list", map, 45);
    }

    /**
     * Asks for the next page only while p_no is below p_total. At or past the last page, or when no
     * page has arrived yet, it reports no more data (state 2). ptrl is used unchecked, so this must run
     * after onCreateView.
     */
    public void loadMore() {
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
