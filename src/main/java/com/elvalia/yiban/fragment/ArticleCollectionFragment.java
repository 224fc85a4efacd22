/*
 * Shows a paged list of collected articles for the id argument inside ArticleActivity, reusing
 * that activity's pull-to-refresh layout. loadData records the requested page and sends a request
 * whose reply reaches the handler with code 44, or -1 on failure. The handler finishes the refresh
 * or the load-more gesture depending on whether page 1 was requested. A page 1 reply replaces the
 * list and later pages are appended, and the parsed Page is kept so loadMore can ask for the next
 * page.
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
import com.elvalia.yiban.utils.SPUtils;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.MyMesureListView;
import com.elvalia.yiban.view.refresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticleCollectionFragment extends BaseFragment {
    private View view;
    private PullToRefreshLayout ptrl;
    private MyMesureListView lv_collection;
    private String id;
    private ArticleCollectionPage all;
    private ListCommonAdapter adapter;
    /**
     * Paging state from the last successful reply; it stays null until the first page arrives.
     */
    private Page page;
    /**
     * Page most recently requested; the handler reads it to tell a refresh from a load-more.
     */
    private int page_no = 1;
    private List<ArticleCollection> list = new ArrayList<>();
    private String user_type;

    public static ArticleCollectionFragment instance(String id) {
        ArticleCollectionFragment articleCollectionFragment = new ArticleCollectionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        articleCollectionFragment.setArguments(bundle);
        return articleCollectionFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.id = getArguments().getString("id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_article_collection, container, false);
        // Read each time the view is created. The empty-string default makes loadData use the
        // users endpoint.
        user_type = (String) SPUtils.get(application, "login_user_type", "");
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
                    case -1://请求失败
                        ToastUtil.showShort(application, (String) msg.obj);
                        // A failure finishes whichever gesture matches the last request, with
                        // status 1.
                        if (page_no == 1) {
                            ptrl.refreshFinish(1);
                        } else {
                            ptrl.loadmoreFinish(1);
                        }
                        break;
                    case 44://请求成功
                        // A first-page reply clears the old items before appending, so a refresh
                        // replaces them rather than duplicating them.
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
                        // The toast fires only when the whole list is empty, not when a later page
                        // adds nothing.
                        if(list.size() == 0){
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
        // This cast means the fragment works only inside ArticleActivity, whose ptrl must already
        // exist when the view is created.
        ptrl = ((ArticleActivity) getActivity()).ptrl;
        lv_collection = (MyMesureListView) view.findViewById(R.id.article_collection_list);
        adapter = new ListCommonAdapter<ArticleCollection>(baseActivity, R.layout.item_article_collection, list) {
            @Override
            public void convert(ViewHolder holder, ArticleCollection articleCollection) {
                holder.setImageURI(R.id.article_collection_img, Urls.getHeadUrl(articleCollection.getUid()));
                holder.setText(R.id.article_collection_name, articleCollection.getUname());
            }
        };
        lv_collection.setAdapter(adapter);
    }

    /**
     * Both endpoints get the same parameters with ten items per page. User type 1 selects
     * doc/g-translist, and any other value selects users/g-coll-list.
     */
    private void loadData(int p){
        page_no = p;
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("page_size", "10");
        params.put("page_no", p + "");
        if(user_type.equals("1")){
            getStringVolley("doc/g-translist", params, 44);
        }else{
            getStringVolley("users/g-coll-list", params, 44);
        }

    }

    public void loadMore() {
        // Code 2 is used both when the last page is reached (or passed, as with an empty result)
        // and when no page has loaded yet.
        if (page != null) {
            // For example, p_no 2 of p_total 3 requests page 3; at 3 of 3 nothing is sent.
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
