/*
 * Shows the paged article list for one tag, named by the "name" intent extra, with pull-to-refresh
 * and a subscribe button for that tag. initData builds one ApiRequest that serves both as the page
 * loader's data source and as the adapter's helper, and MVCUltraHelper runs the loading through
 * the pull-to-refresh layout. refresh receives commands such as delete, collect and all, which
 * store a list position or the page data and send a request. handleMessage then applies the result
 * by that stored position. An ArticleEvent on the main thread replaces or removes the matching
 * article.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.ArticleAdapter;
import com.elvalia.yiban.base.ApiRequest;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.RequestParams;
import com.elvalia.yiban.base.TaskType;
import com.elvalia.yiban.event.ArticleEvent;
import com.elvalia.yiban.model.Article;
import com.elvalia.yiban.model.ArticlePage;
import com.elvalia.yiban.utils.SPUtils;
import com.elvalia.yiban.utils.ToastUtil;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCUltraHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 订阅 / 文章列表
 */
public class ArticleListActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private Button subscribeButton;
    private PtrClassicFrameLayout ptrLayout;
    private ListView listView;
    /**
     * Passed to the adapter; the handler and the event method edit it in place and then call
     * notifyDataSetChanged.
     */
    private List<Article> articles = new ArrayList<Article>();
    /**
     * Holds the tag id and the attention flag used by subscribe and its result; it stays null
     * until refresh receives the "all" command.
     */
    private ArticlePage articlePage;
    private ArticleAdapter adapter;
    private MVCHelper<String> pageLoader;
    private ApiRequest dataRequest;
    private String tagName;
    /**
     * These three positions are saved when a delete, collect or buy request is sent and read back
     * when its result arrives, so each holds only the latest request of its kind.
     */
    private int deletePosition;
    private int collectPosition;
    private int buyPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_list);
        // The tag name is both the title text and the tag_name request parameter.
        tagName = getIntent().getStringExtra("name");
        initHandler();
        initViews();
        initData();
    }

    private void initHandler() {
        // Handles the results of the requests sent by this activity, keyed by request code
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Any result, error or not, first closes a showing loading dialog, such as the one
                // subscribe opens.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                switch (msg.what) {
                    case TaskType.ERROR:
                        // For errors the message object carries the text to show.
                        ToastUtil.showShort(application, (String) msg.obj);
                        break;
                    case TaskType.DOC_D_TWITTER:
                        ToastUtil.showShort(application, "删除成功");
                        articles.remove(deletePosition);
                        adapter.notifyDataSetChanged();
                        break;
                    case TaskType.USER_A_COLLECT:
                        Article article = articles.get(collectPosition);
                        // Flips the collected flag and moves the count by one: an article with
                        // is_collect 0 and collect 5 becomes 1 and 6, and a second success brings
                        // it back to 0 and 5.
                        if (article.getIs_collect() == 0) {
                            ToastUtil.showShort(application, "收藏成功");
                            article.setIs_collect(1);
                            article.setCollect(article.getCollect() + 1);
                        } else {
                            ToastUtil.showShort(application, "取消收藏成功");
                            article.setIs_collect(0);
                            article.setCollect(article.getCollect() - 1);
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    case TaskType.USER_A_TAG:
                        if (articlePage.getIs_attention() == 0) {
                            articlePage.setIs_attention(1);
                            subscribeButton.setText("取消订阅");
                            // The result code gives the calling screen the new state: 1 after
                            // subscribing, 0 after unsubscribing.
                            setResult(1);
                        } else {
                            articlePage.setIs_attention(0);
                            subscribeButton.setText("+订阅");
                            setResult(0);
                        }
                        break;
                    // Result of buyArticle, which sends request code 78. The bought article's vip
                    // value is cleared, so a later tap takes the open-at-once branch of the click
                    // listener, and the article is opened now.
                    case 78:
                        Article vipArticle = articles.get(buyPosition);
                        vipArticle.setVip("");
                        Intent intent = new Intent(ArticleListActivity.this, ArticleActivity.class);
                        intent.putExtra("id", vipArticle.getId());
                        startActivity(intent);
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        };
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null) {
            adapter.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pageLoader.destroy();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.article_list_title);
        subscribeButton = (Button) findViewById(R.id.article_list_subscribe);
        ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.article_list_ptr);
        listView = (ListView) findViewById(R.id.article_list_list);
        // The Material header is set both as the header view and as a UI handler, so it sits in
        // the layout and also follows the pull state.
        MaterialHeader header = new MaterialHeader(application);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, 45, 0, 30);
        header.setPtrFrameLayout(ptrLayout);
        // Loading stays visible for at least 800 ms, and the header takes 800 ms to close.
        ptrLayout.setLoadingMinTime(800);
        ptrLayout.setDurationToCloseHeader(800);
        ptrLayout.setHeaderView(header);
        ptrLayout.addPtrUIHandler(header);
        subscribeButton.setOnClickListener(this);
        titleView.setText(tagName);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Checks run in order. Articles with payed 0, or with an empty vip value, open at
                // once. "novip" shows a one-button join tip. "0" shows a tips dialog whose text
                // depends on whether voice_ is "0". A logged-out user goes to login. Anyone else
                // buys the article, and its position is kept for the result.
                if (articles.get(i).getPayed() == 0) {
                    Intent intent = new Intent(ArticleListActivity.this, ArticleActivity.class);
                    intent.putExtra("id", articles.get(i).getId());
                    startActivity(intent);
                } else if (articles.get(i).getVip().equals("")) {
                    Intent intent = new Intent(ArticleListActivity.this, ArticleActivity.class);
                    intent.putExtra("id", articles.get(i).getId());
                    startActivity(intent);
                } else if (articles.get(i).getVip().equals("novip")) {
                    mDialogUtils.showOneButtonTips("novip", "您还不是会员", "立马加入");
                } else if (articles.get(i).getVip().equals("0")) {
                    if (articles.get(i).getVoice_().equals("0")) {
                        mDialogUtils.showTips("vipnull", "本条文章需要消耗查看条数", "本月您可查看付费内容次数已用完");
                    } else {
                        mDialogUtils.showTips("vipnull", "本条录音需要消耗查看条数", "本月您可查看付费内容次数已用完");
                    }
                } else if (!(Boolean) SPUtils.get(application, "login", false)) {
                    Intent intentLogin = new Intent(ArticleListActivity.this, LoginFirstActivity.class);
                    startActivity(intentLogin);
                } else {
                    buyPosition = i;
                    buyArticle(articles.get(i).getId());
                }
            }
        });
    }

    private void initData() {
        Map<String, String> params = new HashMap<>();
        params.put("tag_name", tagName);
        // The first request asks for page 1 with 20 articles.
        params.put("page_size", "20");
        params.put("page_no", "1");
        dataRequest = new ApiRequest(new RequestParams("users/g-tag-tlist", params, 130, 0), application);
        // The same ApiRequest goes to the adapter and, below, to the page loader as its data
        // source.
        adapter = new ArticleAdapter(application, articles, this, this, dataRequest);
        listView.setAdapter(adapter);
        pageLoader = new MVCUltraHelper<>(ptrLayout);
        pageLoader.setDataSource(dataRequest);
        pageLoader.setAdapter(adapter);
        // Starts the first load through the pull-to-refresh layout.
        pageLoader.refresh();
    }

    private void collectArticle(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("t_id", id);
        // The third argument is the request code that handleMessage switches on to apply the
        // result.
        getStringVolley("users/a-collect", params, TaskType.USER_A_COLLECT);
    }

    private void deleteArticle(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("tid", id);
        getStringVolley("doc/d-twitter", params, TaskType.DOC_D_TWITTER);
    }

    private void buyArticle(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("tid", id);
        getStringVolley("users/buy-twitter", params, 78);
    }

    private void subscribe() {
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        // The handler decides from the local is_attention flag whether this request was a
        // subscribe or an unsubscribe, and flips it.
        params.put("id", articlePage.getTag_id());
        getStringVolley("users/a-tag", params, TaskType.USER_A_TAG);
    }

    @Override
    public void refresh(Object... objects) {
        // objects[0] names the command. For delete and collect, objects[1] holds the article id
        // and objects[2] the list position. For "all", objects[1] is the ArticlePage. Any other
        // string is ignored.
        switch ((String) objects[0]) {
            case "delete":
                deletePosition = (int) objects[2];
                deleteArticle((String) objects[1]);
                break;
            case "collect":
                collectPosition = (int) objects[2];
                collectArticle((String) objects[1]);
                break;
            case "novip":
                // Logged-out users are sent to login first; others open VipActivity with an empty
                // type.
                if (!(Boolean)SPUtils.get(application, "login",false)) {
                    startActivity(new Intent(this, LoginFirstActivity.class));
                }else{
                    Intent intent = new Intent(this, VipActivity.class);
                    intent.putExtra("type", "");
                    startActivity(intent);
                }
                break;
            case "all":
                articlePage = (ArticlePage) objects[1];
                if (articlePage.getIs_attention() == 0) {
                    subscribeButton.setText("+订阅");
                } else {
                    subscribeButton.setText("取消订阅");
                }
                break;
            case "refresh":
                // Setting the same adapter again makes the list rebuild its rows.
                listView.setAdapter(adapter);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.article_list_subscribe:
                // The tag id comes with the first page, so a tap before it is dropped.
                if (articlePage != null) {
                    subscribe();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ArticleEvent event) {
        Article article = event.getArticle();
        // Only non-advert rows are compared by id. Action 0 replaces the row with the event's
        // article, and any other action removes it.
        if (adapter != null && articles != null) {
            for (int i = 0; i < articles.size(); i++) {
                if (articles.get(i).getIs_advert() == 0) {
                    if (articles.get(i).getId().equals(article.getId())) {
                        if (event.getAction() == 0) {
                            articles.set(i, article);
                        } else {
                            articles.remove(i);
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

}
