/*
 * Shows one post, fetched by the id in the launching intent, with its author header, text, images,
 * voice clip and tags, and a tab bar below that swaps between three list fragments. onCreate sets
 * up the request handler, the views and then sends the detail request. When that response arrives,
 * initData fills the header and initFragment adds the fragments. Collect, zan, comment and delete
 * actions send requests whose responses land in the same handler, which updates the shared article
 * object and returns it to the caller through the result intent. Every click handler waits for
 * article to be set, since that happens only once the detail response is in.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.BaseFragment;
import com.elvalia.yiban.base.MyNumbers;
import com.elvalia.yiban.base.MyStrings;
import com.elvalia.yiban.base.TaskType;
import com.elvalia.yiban.base.Urls;
import com.elvalia.yiban.fragment.ArticleCollectionFragment;
import com.elvalia.yiban.fragment.ArticleEvalueFragment;
import com.elvalia.yiban.fragment.ArticleZanFragment;
import com.elvalia.yiban.model.Article;
import com.elvalia.yiban.model.ArticleDetail;
import com.elvalia.yiban.utils.CacheUtil;
import com.elvalia.yiban.utils.MD5;
import com.elvalia.yiban.utils.SPUtils;
import com.elvalia.yiban.utils.StringUtils;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.MyMesureListView;
import com.elvalia.yiban.view.ObservableScrollView;
import com.elvalia.yiban.view.TagCloudView;
import com.elvalia.yiban.view.refresh.PullToRefreshLayout;
import com.elvalia.yiban.view.refresh.PullableObservableScrollView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity listens to its own views, to scroll callbacks from the scroll view and to fragment
 * callbacks, so one onClick and one onScrollChanged serve the whole screen.
 */
public class ArticleActivity extends BaseActivity implements View.OnClickListener, ObservableScrollView.Callbacks,
        BaseFragment.OnFragmentInteractionListener{

    /**
     * Post id read from the launching intent; it is the only input to the detail request.
     */
    private String id;
    /**
     * Result intent shared by every action. Each change puts the latest article into it, so the
     * caller receives the last state whatever order the actions came in.
     */
    private Intent back;
    /**
     * Login user type read once at creation. "1" turns the collect slot into a forward slot, and
     * "0" lets the collect button send a request.
     */
    private String user_type;
    private MediaPlayer mediaPlayer;
    private AnimationDrawable animationDrawable;

    private ImageButton ib_more;
    private ImageView iv_voice;
    private TextView tv_voice;
    private SimpleDraweeView iv_img;
    private TextView tv_img;
    private RelativeLayout rl_img;
    private TagCloudView tag;
    private LinearLayout ll_tag;
    private TextView tv_time;
    private TextView tv_duration;
    private TextView tv_content;
    private TextView tv_doctor_name;
    private SimpleDraweeView iv_head_img;
    private LinearLayout ll_content;
    private LinearLayout ll_voice;
    private LinearLayout ll_long;
    private TextView tv_long_title;
    private TextView tv_forward_reason;
    private TextView tv_forward_content;
    private TextView tv_doctor_department;

    private LinearLayout ll_collection_tab;
    private TextView tv_collection_tab;
    private ImageView iv_collection_tab;
    private LinearLayout ll_evalue_tab;
    private TextView tv_evalue_tab;
    private ImageView iv_evalue_tab;
    private LinearLayout ll_zan_tab;
    private TextView tv_zan_tab;
    private ImageView iv_zan_tab;

    private LinearLayout ll_sticky_visible;
    private LinearLayout ll_sticky_invisible;
    private MyMesureListView lv_evalue;

    private LinearLayout ll_collection;
    private ImageView iv_collection;
    private TextView tv_collection;
    private LinearLayout ll_evalue;
    private LinearLayout ll_zan;
    private ImageView iv_zan;

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private ArticleCollectionFragment mCollectionFragment;
    private ArticleEvalueFragment mEvalueFragment;
    private ArticleZanFragment mZanFragment;

    private PullableObservableScrollView scrollView;
    public PullToRefreshLayout ptrl;
    /**
     * Which tab's fragment is showing: 1 collection, 2 evalue, 3 zan. It starts at 2 because
     * initFragment adds the evalue fragment first; onLoadMore reads it.
     */
    private int which_fragment = 2;

    /**
     * Both stay null until the detail response is parsed. onClick checks article for null so taps
     * before that point do nothing.
     */
    private ArticleDetail detail;
    private Article article;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        // A player exists from the start. Voice playback replaces it with a fresh instance, and a
        // released player is dropped, so no call reaches it after release.
        mediaPlayer=new MediaPlayer();

        // A missing extra leaves id null, and that null is then put into the detail request's
        // parameters.
        id = getIntent().getStringExtra("id");

        // SPUtils.get is given a String default, so the cast holds when the key has never been
        // saved.
        user_type = (String) SPUtils.get(this,"login_user_type","");

        fragmentManager = getSupportFragmentManager();
        // The transaction is started here and committed only in initFragment, once the fragments
        // exist. Later tab switches begin new transactions, since a committed one cannot be
        // reused.
        fragmentTransaction = fragmentManager.beginTransaction();

        back = new Intent();

        // The handler has to exist before getDetail sends the request its response is delivered
        // to; initView comes before initData because initData writes into the views it finds.
        initHandler();
        initView();
        getDetail();
    }

    /**
     * Every request in this activity is tagged with a TaskType code, and this switch picks its
     * reaction by the code in msg.what. For detail it parses the JSON body in msg.obj; for the
     * toggles it flips the local state.
     */
    private void initHandler() {
        requestHandler = new MyHandler(this) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Parsing, view filling and fragment creation happen in this order because
                    // initFragment reads both detail and article, and the evalue fragment gets its
                    // first page from the detail's twitter list.
                    case TaskType.USER_G_TWITTER_DETAIL:
                        detail = ArticleDetail.getDetail((String) msg.obj);
                        article = detail.getTwitter_info();
                        initData();
                        initFragment();
                        break;
                    case TaskType.USER_A_COLLECT:
                        // The same endpoint is used to add and to remove, and the local flag
                        // decides which way the reply is read. For example is_collect 0 with
                        // collect 5 becomes is_collect 1 with collect 6 and the filled icon; a
                        // second tap goes back to 0 and 5.
                        if (article.getIs_collect()==0){
                            ToastUtil.showShort(application,"收藏成功");
                            article.setIs_collect(1);
                            article.setCollect(article.getCollect()+1);
                            iv_collection.setImageResource(R.mipmap.icon_follow_on);
                        }else {
                            ToastUtil.showShort(application,"取消收藏成功");
                            article.setIs_collect(0);
                            article.setCollect(article.getCollect()-1);
                            iv_collection.setImageResource(R.mipmap.icon_follow);
                        }
                        tv_collection_tab.setText("收藏 "+article.getCollect());
                        // Result code 1 carries the changed article back, so the caller can
                        // refresh its copy without fetching it again.
                        back.putExtra("article",article);
                        setResult(1,back);
                        break;
                    case TaskType.USER_A_ZAN:
                        // Same toggle as collect: is_zan 0 with zan 3 becomes 1 and 4, and the tab
                        // count follows.
                        if (article.getIs_zan()==0){
                            ToastUtil.showShort(application,"点赞成功");
                            article.setIs_zan(1);
                            article.setZan(article.getZan()+1);
                            iv_zan.setImageResource(R.mipmap.icon_zan2_on);
                        }else {
                            ToastUtil.showShort(application,"取消点赞成功");
                            article.setIs_zan(0);
                            article.setZan(article.getZan()-1);
                            iv_zan.setImageResource(R.mipmap.icon_zan2);
                        }
                        tv_zan_tab.setText("赞 "+article.getZan());
                        back.putExtra("article",article);
                        setResult(1,back);
                        break;
                    case 76:
                        ToastUtil.showShort(application,"发布成功");
                        break;
                    case TaskType.DOC_D_TWITTER:
                        ToastUtil.showShort(application,"删除成功");
                        // Result code 2 with no data tells the caller the post is gone, and finish
                        // closes this screen straight away.
                        setResult(2);
                        finish();
                        break;
                    case TaskType.ERROR:
                        ToastUtil.showShort(application, (String) msg.obj);
                        break;
                }
            }
        };
    }

    @Override
    public void onStop() {
        super.onStop();
        // stop is wrapped because a player in the wrong state, for example one that never played,
        // throws IllegalStateException. The player is released either way and dropped, so the
        // next voice tap makes a fresh one.
        try {
            if(mediaPlayer!=null){
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Finds every view, sends all clickable ones to onClick, and sets up the sticky tab bar and
     * the load-more gesture. Nothing here reads article, so it is safe to run before the detail
     * arrives.
     */
    private void initView() {
        ib_more = (ImageButton)findViewById(R.id.article_more);
        ptrl = (PullToRefreshLayout) findViewById(R.id.article_ptrl);
        scrollView = (PullableObservableScrollView) findViewById(R.id.article_scroll);

        iv_head_img = (SimpleDraweeView) findViewById(R.id.article_head_img);
        tv_doctor_name = (TextView)findViewById(R.id.article_doctor_name);
        tv_doctor_department = (TextView)findViewById(R.id.article_doctor_department);
        tv_time = (TextView)findViewById(R.id.article_time);
        tv_forward_reason = (TextView)findViewById(R.id.article_forward_reason);
        ll_content = (LinearLayout)findViewById(R.id.article_content_ll);
        ll_voice = (LinearLayout)findViewById(R.id.article_voice_ll);
        tv_voice = (TextView)findViewById(R.id.article_voice_title);
        iv_voice = (ImageView)findViewById(R.id.article_voice);
        tv_duration = (TextView)findViewById(R.id.article_voice_duration);
        ll_long = (LinearLayout)findViewById(R.id.article_long_ll);
        tv_long_title = (TextView)findViewById(R.id.article_long_title);
        rl_img = (RelativeLayout)findViewById(R.id.article_imgs);
        iv_img = (SimpleDraweeView)findViewById(R.id.article_img);
        tv_img = (TextView)findViewById(R.id.article_img_num);
        tv_forward_content = (TextView)findViewById(R.id.article_forward_content);
        tv_content = (TextView)findViewById(R.id.article_content);
        ll_tag = (LinearLayout)findViewById(R.id.article_tag_ll);
        tag = (TagCloudView)findViewById(R.id.article_tag);

        ll_collection_tab = (LinearLayout)findViewById(R.id.article_collection_tab);
        tv_collection_tab = (TextView)findViewById(R.id.article_collection_text);
        iv_collection_tab = (ImageView)findViewById(R.id.article_collection_underline);
        ll_evalue_tab = (LinearLayout)findViewById(R.id.article_evalue_tab);
        tv_evalue_tab = (TextView)findViewById(R.id.article_evalue_text);
        iv_evalue_tab = (ImageView)findViewById(R.id.article_evalue_underline);
        ll_zan_tab = (LinearLayout)findViewById(R.id.article_zan_tab);
        tv_zan_tab = (TextView)findViewById(R.id.article_zan_text);
        iv_zan_tab = (ImageView)findViewById(R.id.article_zan_underline);

        ll_sticky_visible = (LinearLayout)findViewById(R.id.article_sticky_visible);
        ll_sticky_invisible = (LinearLayout)findViewById(R.id.article_sticky_invisible);
        lv_evalue = (MyMesureListView)findViewById(R.id.article_evalue_list);

        ll_collection = (LinearLayout)findViewById(R.id.article_collection);
        iv_collection = (ImageView) findViewById(R.id.article_collection_img);
        tv_collection = (TextView)findViewById(R.id.article_collection_name);
        ll_evalue = (LinearLayout)findViewById(R.id.article_evalue);
        ll_zan = (LinearLayout)findViewById(R.id.article_zan);
        iv_zan = (ImageView) findViewById(R.id.article_zan_img);

        ib_more.setOnClickListener(this);
        iv_head_img.setOnClickListener(this);
        iv_voice.setOnClickListener(this);
        rl_img.setOnClickListener(this);
        ll_collection_tab.setOnClickListener(this);
        ll_evalue_tab.setOnClickListener(this);
        ll_zan_tab.setOnClickListener(this);
        ll_collection.setOnClickListener(this);
        ll_evalue.setOnClickListener(this);
        ll_zan.setOnClickListener(this);

        // The evalue tab starts selected, so it is made unclickable to match what the tab handlers
        // do for the tab that is showing.
        ll_evalue_tab.setClickable(false);
        lv_evalue.setSelected(true);

        scrollView.setCallbacks(this);
        // Runs after every layout pass, so the sticky bar is placed again when content changes
        // height, for example after the detail fills the header, and not only when the user
        // scrolls.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onScrollChanged(scrollView.getScrollY());
            }
        });

        // Only pulling up for more does anything on this screen; onRefresh is left empty.
        scrollView.setDown_pullable(false);
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {}
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Load-more goes to whichever fragment is showing. The fragments exist only after
                // the detail has loaded; before that the gesture just ends.
                if (mEvalueFragment == null) {
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
                    return;
                }
                switch (which_fragment){
                    case 1:
                        mCollectionFragment.loadMore();
                        break;
                    case 2:
                        mEvalueFragment.loadMore();
                        break;
                    case 3:
                        mZanFragment.loadMore();
                        break;
                }
            }
        });
    }

    /**
     * Creates all three fragments from the post id but adds only the evalue one, using the
     * transaction begun in onCreate. The others are swapped in later by the tab clicks, which use
     * replace.
     */
    private void initFragment(){
        mCollectionFragment = ArticleCollectionFragment.instance(article.getId());
        mEvalueFragment = ArticleEvalueFragment.instance(detail.getTwitter_list(),article.getId());
        mZanFragment = ArticleZanFragment.instance(article.getId());

        fragmentTransaction.add(R.id.article_include, mEvalueFragment);
        fragmentTransaction.commit();
    }

    /**
     * Fills the header from article. A post whose transinfo has an empty doc_id is an original;
     * any other value means a forward, shown on a grey background with the forwarded post's
     * fields. In each case a voice value of "0" means a text post, and anything else is used to
     * build the clip URL.
     */
    private void initData(){
        // Gets the clip duration once the sound file has been fetched. It is handed only to
        // downloadSoundFile, and message 1 carries the length in arg1 for formatDuration.
        final Handler handler= new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 1:
                        tv_duration.setText( StringUtils.formatDuration(msg.arg1));
                        break;
                }
            }
        };

        // doc_info is pipe separated. "A|B|C" gives name A and department "B  C", and "A|B" gives
        // "B". With "A" alone the department view keeps its layout text; String.split drops
        // trailing empties, so "A||" also yields one part.
        String[] info =article.getDoc_info().split("\\|");
        iv_head_img.setImageURI(Uri.parse(Urls.getHeadUrl(article.getDoc_id())));
        tv_doctor_name.setText(info[0]);
        if (info.length>2) {
            tv_doctor_department.setText(info[1]+"  "+info[2]);
        }else if(info.length>1){
            tv_doctor_department.setText(info[1]);
        }

        tv_time.setText(StringUtils.friendly_time(StringUtils.getDateToString2(article.getAdd_time())));
        // Empty transinfo doc_id means the post is not a forward, so the forward reason and
        // forwarded-content views are hidden.
        if (article.getTransinfo().getDoc_id().equals("")){
            tv_forward_reason.setVisibility(View.GONE);
            tv_forward_content.setVisibility(View.GONE);
            ll_content.setBackgroundColor(getResources().getColor(R.color.white));
            // Text post: the long-title row, the image block and the body text are each shown only
            // when their field is non-empty.
            if (article.getVoice().equals("0")){
                ll_voice.setVisibility(View.GONE);
                if (article.getTitle().equals("")){
                    ll_long.setVisibility(View.GONE);
                }else {
                    ll_long.setVisibility(View.VISIBLE);
                    tv_long_title.setText(article.getTitle());
                }
                // With no images, the content box is kept only if there is a title. Otherwise it
                // would be an empty white block.
                if (article.getImgs().equals("")){
                    rl_img.setVisibility(View.GONE);
                    if (article.getTitle().equals("")){
                        ll_content.setVisibility(View.GONE);
                    }else {
                        ll_content.setVisibility(View.VISIBLE);
                    }
                }else {
                    rl_img.setVisibility(View.VISIBLE);
                    ll_content.setVisibility(View.VISIBLE);
                    // imgs is a comma list. "a.jpg,b.jpg,c.jpg" shows a.jpg as the cover and "3"
                    // as the count.
                    iv_img.setImageURI(Uri.parse(Urls.getImgUrlNormal(article.getImgs().split(",")[0])));
                    tv_img.setText(""+article.getImgs().split(",").length);
                }
                if (article.getInfo().equals("")){
                    tv_content.setVisibility(View.GONE);
                }else {
                    tv_content.setVisibility(View.VISIBLE);
                    tv_content.setText(article.getInfo());
                }
            }else {
                ll_content.setVisibility(View.VISIBLE);
                ll_voice.setVisibility(View.VISIBLE);
                ll_long.setVisibility(View.GONE);
                rl_img.setVisibility(View.GONE);
                tv_content.setVisibility(View.GONE);
                tv_voice.setText(article.getInfo());
                // Voice post: only the voice row and its caption stay. The clip is downloaded into
                // the cache so the voice tap can play it from a local file, and the handler above
                // receives its length.
                CacheUtil.downloadSoundFile(application, Urls.getMp3Url(article.getVoice()), handler);
            }
            // Tags are comma separated, and each piece becomes one tag in the cloud, duplicates
            // included.
            if (article.getTags().equals("")){
                ll_tag.setVisibility(View.GONE);
            }else {
                ll_tag.setVisibility(View.VISIBLE);
                List<String> tags = new ArrayList<>();
                String[] str = article.getTags().split(",");
                for (String s:str){
                    tags.add(s);
                }
                tag.setTags(tags);
            }
        }else {
            tv_forward_reason.setVisibility(View.VISIBLE);
            ll_content.setBackgroundColor(0xffededed);
            ll_content.setVisibility(View.VISIBLE);
            tv_content.setVisibility(View.VISIBLE);
            ll_tag.setVisibility(View.GONE);
            if(article.getInfo().equals("")){
                tv_forward_reason.setText("转发了");
            }else {
                tv_forward_reason.setText(article.getInfo());
            }
            tv_content.setText("转发自  "+article.getTransinfo().getDoc_name());
            if (article.getTransinfo().getVoice().equals("0")){
                ll_voice.setVisibility(View.GONE);
                if (article.getTransinfo().getTitle().equals("")){
                    ll_long.setVisibility(View.GONE);
                }else {
                    ll_long.setVisibility(View.VISIBLE);
                    tv_long_title.setText(article.getTransinfo().getTitle());
                }
                if (article.getTransinfo().getImgs().equals("")){
                    rl_img.setVisibility(View.GONE);
                }else {
                    rl_img.setVisibility(View.VISIBLE);
                    iv_img.setImageURI(Uri.parse(Urls.getImgUrlNormal(article.getTransinfo().getImgs().split(",")[0])));
                    tv_img.setText(""+(article.getTransinfo().getImgs().split(",").length));
                }
                if (article.getTransinfo().getInfo().equals("")){
                    tv_forward_content.setVisibility(View.GONE);
                }else {
                    tv_forward_content.setVisibility(View.VISIBLE);
                    tv_forward_content.setText(article.getTransinfo().getInfo());
                }
            }else {
                ll_voice.setVisibility(View.VISIBLE);
                ll_long.setVisibility(View.GONE);
                rl_img.setVisibility(View.GONE);
                tv_forward_content.setVisibility(View.GONE);
                tv_voice.setText(article.getTransinfo().getInfo());
                CacheUtil.downloadSoundFile(application, Urls.getMp3Url(article.getTransinfo().getVoice()), handler);
            }
        }

        // Tab counts come from the article as loaded; the collect and zan handlers and
        // onActivityResult change them later.
        tv_evalue_tab.setText("评论 "+article.getComcount());
        tv_zan_tab.setText("赞 "+article.getZan());

        // Type "1" users see a forward action and the transmit count in this slot; everyone else
        // sees collect and the collect count. Both use is_collect for the icon state.
        if (user_type.equals("1")){
            tv_collection.setText("转发");
            tv_collection_tab.setText("转发 "+article.getTransmit());
            if(article.getIs_collect()==0){
                iv_collection.setImageResource(R.mipmap.icon_forward_small_off);
            }else {
                iv_collection.setImageResource(R.mipmap.icon_forward_small_on);
            }
        }else {
            tv_collection.setText("收藏");
            tv_collection_tab.setText("收藏 "+article.getCollect());
            if(article.getIs_collect()==0){
                iv_collection.setImageResource(R.mipmap.icon_follow);
            }else {
                iv_collection.setImageResource(R.mipmap.icon_follow_on);
            }
        }
        if (article.getIs_zan()==0){
            iv_zan.setImageResource(R.mipmap.icon_zan2);
        }else {
            iv_zan.setImageResource(R.mipmap.icon_zan2_on);
        }
    }

    /**
     * Detail request for the intent id; its reply arrives under USER_G_TWITTER_DETAIL and drives
     * initData and initFragment.
     */
    private void getDetail(){
        Map<String,String> params =new HashMap<>();
        params.put("id", id);
        getStringVolley("users/g-twitter-detail",params,TaskType.USER_G_TWITTER_DETAIL);
    }

    /**
     * Toggle request: the server gets only the post id, and the handler works out the new state
     * from article.is_collect.
     */
    private void setCollection(String id){
        Map<String,String> params =new HashMap<>();
        params.put("t_id", id);
        getStringVolley("users/a-collect",params,TaskType.USER_A_COLLECT);
    }

    private void setZan(String id){
        Map<String,String> params =new HashMap<>();
        params.put("t_id", id);
        getStringVolley("users/a-zan",params,TaskType.USER_A_ZAN);
    }

    /**
     * Delete request; note the parameter key is "tid" here, where the toggles send "t_id".
     */
    private void delete(String id){
        Map<String,String> params =new HashMap<>();
        params.put("tid",id);
        getStringVolley("doc/d-twitter",params,TaskType.DOC_D_TWITTER);
    }

    /**
     * Dialog callback. param[0] is the key given to showChoose or showTips in onClick, and
     * param[1] is the chosen index into that options array. "more" holds share, collect and report
     * at 0 to 2, "more_del" holds share and delete at 0 and 1, and "del" is the confirmed delete.
     */
    @Override
    public void refresh(Object... param) {
        switch ((String) param[0]) {
            case "more":
                switch ((int) param[1]) {
                    case 0:
                        // Share text longer than ARTICLE_SHARE characters is cut to its first
                        // ARTICLE_SHARE_CUT characters, and a download prompt is added.
                        String str = article.getInfo();
                        if (str.length() > MyNumbers.ARTICLE_SHARE){
                            str = str.substring(0,MyNumbers.ARTICLE_SHARE_CUT)+ "…看更多请下载［医瓣app］";
                        }
                        UMImage image = new UMImage(this, R.mipmap.ic_launcher);
                        // The share image is the launcher icon unless the post, or the forwarded
                        // post for a forward, has images, in which case the first image is used.
                        if (article.getTransinfo().getDoc_id().equals("")){
                            if (!article.getImgs().equals("")){
                                image = new UMImage(this, Urls.getImgUrlNormal(article.getImgs().split(",")[0]));
                            }
                        }else {
                            if (!article.getTransinfo().getImgs().equals("")){
                                image = new UMImage(this, Urls.getImgUrlNormal(article.getTransinfo().getImgs().split(",")[0]));
                            }
                        }
                        // The share title is built from the author name, the first pipe field of
                        // doc_info.
                        shareUm(MyStrings.getShareTitle(article.getDoc_info().split("\\|")[0]),str,image, Urls.getArticleShare(article.getId()));
                        break;
                    case 1:
                        setCollection(article.getId());
                        break;
                    case 2:
                        Intent intent = new Intent(this, ReportActivity.class);
                        intent.putExtra("name",article.getDoc_info().split("\\|")[0]);
                        intent.putExtra("id",article.getId());
                        intent.putExtra("type","twitter");
                        intent.putExtra("content",article.getInfo());
                        startActivity(intent);
                        break;
                }
                break;
            // Shown only to the author. Delete first asks for confirmation; the dialog's "del" key
            // comes back here and sends the request.
            case "more_del":
                switch ((int) param[1]) {
                    case 0:
                        String str = article.getInfo();
                        if (str.length() > MyNumbers.ARTICLE_SHARE){
                            str = str.substring(0,MyNumbers.ARTICLE_SHARE_CUT)+ "…看更多请下载［医瓣app］";
                        }
                        UMImage image = new UMImage(this, R.mipmap.ic_launcher);
                        if (article.getTransinfo().getDoc_id().equals("")){
                            if (!article.getImgs().equals("")){
                                image = new UMImage(this, Urls.getImgUrlNormal(article.getImgs().split(",")[0]));
                            }
                        }else {
                            if (!article.getTransinfo().getImgs().equals("")){
                                image = new UMImage(this, Urls.getImgUrlNormal(article.getTransinfo().getImgs().split(",")[0]));
                            }
                        }

                        shareUm(MyStrings.getShareTitle(article.getDoc_info().split("\\|")[0]),str,image, Urls.getArticleShare(article.getId()));
                        break;
                    case 1:
                        mDialogUtils.showTips("del","确定删除这篇文章吗？");
                        break;
                }
                break;
            case "del":
                delete(article.getId());
                break;
        }
    }

    /**
     * Request code 1 is the comment screen opened from the evalue button. Result 1 means a comment
     * was posted.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == 1) {
                    // The count is raised locally instead of fetching the detail again, and the
                    // comment fragment loads its data again so the new entry shows.
                    article.setComcount(article.getComcount()+1);
                    tv_evalue_tab.setText("评论 "+ article.getComcount());
                    mEvalueFragment.loadData(1);
                    back.putExtra("article",article);
                    setResult(1,back);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Every button needs the loaded article, so clicks before the detail response are ignored.
        if(article != null){
            switch (v.getId()){
                case R.id.article_more:
                    // The saved "login" flag is read as a Boolean with a false default, so a fresh
                    // install is treated as logged out and sent to the login screen.
                    if (!(boolean) SPUtils.get(application,"login",false)){
                        Intent intent = new Intent(this,LoginFirstActivity.class);
                        startActivity(intent);
                    }else {
                        // The author check: a type "1" user whose saved id equals the post's
                        // doc_id gets share and delete; anyone else gets share, collect and
                        // report.
                        if (((String) SPUtils.get(application,"login_user_type","")).equals("1")&&
                                ((String) SPUtils.get(application,"login_user_id","")).equals(article.getDoc_id())){
                            mDialogUtils.showChoose("more_del", new String[]{"分享给朋友","删除"});
                        }else {
                            mDialogUtils.showChoose("more", new String[]{"分享给朋友","收藏","举报"});
                        }
                    }
                    break;
                case R.id.article_head_img:
                    if (((String) SPUtils.get(application,"login_user_type","")).equals("1")&&
                            ((String) SPUtils.get(application,"login_user_id","")).equals(article.getDoc_id())){
                        Intent intent = new Intent(application,DoctorHomeMyActivity.class);
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(application,DoctorHomeActivity.class);
                        intent.putExtra("id",article.getDoc_id());
                        startActivity(intent);
                    }
                    break;
                // The clip URL comes from the forwarded post for a forward; the local file is
                // named by MD5.MD5Encode of that URL, matching where the cache stores it.
                case R.id.article_voice:
                    String url;
                    if (article.getTransinfo().getDoc_id().equals("")){
                        url = Urls.getMp3Url(article.getVoice());
                    }else {
                        url = Urls.getMp3Url(article.getTransinfo().getVoice());
                    }
                    try {
                        // A tap while playing stops the clip and the animation and shows the
                        // replay icon. The player is kept and is replaced by a new one on the next
                        // play.
                        if(mediaPlayer!=null && mediaPlayer.isPlaying()){
                            mediaPlayer.stop();
                            animationDrawable = (AnimationDrawable) iv_voice.getDrawable();
                            animationDrawable.stop();
                            iv_voice.setImageResource(R.mipmap.video_replay);
                        }else {
                            // Playback starts only if the download has finished, so a tap before
                            // then does nothing.
                            if (CacheUtil.checkSoundExist(url)) {
                                iv_voice.setImageDrawable(getResources().getDrawable(R.drawable.animation_voice));
                                animationDrawable = (AnimationDrawable) iv_voice.getDrawable();
                                animationDrawable.start();
                                mediaPlayer=new MediaPlayer();
                                playMusic(new File("/mnt/sdcard/Yiban/sound_files", MD5.MD5Encode(url)), mediaPlayer);
                                // On completion the player is released and the field cleared, so
                                // onStop and the next tap find null rather than a released player.
                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        animationDrawable = (AnimationDrawable) iv_voice.getDrawable();
                                        animationDrawable.stop();
                                        iv_voice.setImageResource(R.mipmap.video_replay);
                                        mediaPlayer.release();
                                        mediaPlayer = null;
                                    }
                                });
                            }
                        }
                    } catch (IllegalStateException e) {
                        // On a state error the voice animation is stopped if it was running, so
                        // the icon does not keep moving after playback has failed.
                        e.printStackTrace();
                        animationDrawable = (AnimationDrawable) iv_voice.getDrawable();
                        if(animationDrawable.isRunning()){
                            animationDrawable.stop();
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Opens the photo popup with every image of the post, or of the forwarded post,
                // anchored at the bottom of the window.
                case R.id.article_imgs:
                    PopupWindow popupWindow;
                    if (article.getTransinfo().getDoc_id().equals("")){
                        popupWindow = mPopUtils.initPopPhoto(article.getImgs().split(","));
                    }else {
                        popupWindow = mPopUtils.initPopPhoto(article.getTransinfo().getImgs().split(","));
                    }
                    popupWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                    break;
                // The three tab handlers share one pattern: the chosen tab turns dark, shows its
                // underline and becomes unclickable, the other two are reset and clickable again,
                // and the chosen fragment replaces the one in the container.
                case R.id.article_collection_tab:
                    tv_collection_tab.setTextColor(getResources().getColor(R.color.grey_2a));
                    iv_collection_tab.setVisibility(View.VISIBLE);
                    ll_collection_tab.setClickable(false);
                    tv_evalue_tab.setTextColor(getResources().getColor(R.color.grey_83));
                    iv_evalue_tab.setVisibility(View.INVISIBLE);
                    ll_evalue_tab.setClickable(true);
                    tv_zan_tab.setTextColor(getResources().getColor(R.color.grey_83));
                    iv_zan_tab.setVisibility(View.INVISIBLE);
                    ll_zan_tab.setClickable(true);
                    // A fresh transaction is needed on each switch because the field may hold one
                    // that has already been committed.
                    fragmentTransaction =fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.article_include, mCollectionFragment);
                    fragmentTransaction.commit();
                    // Recorded so onLoadMore sends the pull-up to this fragment.
                    which_fragment = 1;
                    break;
                case R.id.article_evalue_tab:
                    tv_collection_tab.setTextColor(getResources().getColor(R.color.grey_83));
                    iv_collection_tab.setVisibility(View.INVISIBLE);
                    ll_collection_tab.setClickable(true);
                    tv_evalue_tab.setTextColor(getResources().getColor(R.color.grey_2a));
                    iv_evalue_tab.setVisibility(View.VISIBLE);
                    ll_evalue_tab.setClickable(false);
                    tv_zan_tab.setTextColor(getResources().getColor(R.color.grey_83));
                    iv_zan_tab.setVisibility(View.INVISIBLE);
                    ll_zan_tab.setClickable(true);
                    fragmentTransaction =fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.article_include, mEvalueFragment);
                    fragmentTransaction.commit();
                    which_fragment = 2;
                    break;
                case R.id.article_zan_tab:
                    tv_collection_tab.setTextColor(getResources().getColor(R.color.grey_83));
                    iv_collection_tab.setVisibility(View.INVISIBLE);
                    ll_collection_tab.setClickable(true);
                    tv_evalue_tab.setTextColor(getResources().getColor(R.color.grey_83));
                    iv_evalue_tab.setVisibility(View.INVISIBLE);
                    ll_evalue_tab.setClickable(true);
                    tv_zan_tab.setTextColor(getResources().getColor(R.color.grey_2a));
                    iv_zan_tab.setVisibility(View.VISIBLE);
                    ll_zan_tab.setClickable(false);
                    fragmentTransaction =fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.article_include, mZanFragment);
                    fragmentTransaction.commit();
                    which_fragment = 3;
                    break;
                // Type "0" sends the collect toggle, type "1" opens the forward screen with the
                // whole article, and any other type does nothing.
                case R.id.article_collection:
                    if (!(boolean) SPUtils.get(application,"login",false)){
                        Intent intent = new Intent(this,LoginFirstActivity.class);
                        startActivity(intent);
                    }else {
                        if (user_type.equals("0")){
                            setCollection(article.getId());
                        }else if (user_type.equals("1")){
                            Intent intent = new Intent(this, ArticleForwardActivity.class);
                            intent.putExtra("article",article);
                            startActivity(intent);
                        }
                    }
                    break;
                case R.id.article_evalue:
                    if (!(boolean) SPUtils.get(application,"login",false)){
                        Intent intent = new Intent(this,LoginFirstActivity.class);
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(this,ArticleEvalueActivity.class);
                        intent.putExtra("from",1);
                        intent.putExtra("id",article.getId());
                        intent.putExtra("doc_id",article.getDoc_id());
                        // Started for a result so onActivityResult can raise the comment count
                        // when a comment was posted.
                        startActivityForResult(intent,1);
                    }
                    break;
                // Logged-in users send the zan toggle; the handler flips the icon and count when
                // the reply arrives.
                case R.id.article_zan:
                    if (!(boolean) SPUtils.get(application,"login",false)){
                        Intent intent = new Intent(this,LoginFirstActivity.class);
                        startActivity(intent);
                    }else {
                        setZan(article.getId());
                    }
                    break;
            }
        }
    }

    @Override
    public void onFragmentInteraction(Object... args) {}

    @Override
    public void onDownMotionEvent() {}

    @Override
    public void onUpOrCancelMotionEvent() {}

    /**
     * Keeps the tab bar pinned. It sits at the placeholder's offset until the scroll passes it,
     * then follows the scroll: with the placeholder top at 400, scrollY 150 gives 400, while
     * scrollY 600 gives 600.
     */
    @Override
    public void onScrollChanged(int scrollY) {
        ll_sticky_visible.setTranslationY(Math.max(ll_sticky_invisible.getTop(), scrollY));
    }

    /**
     * Prepares the given player synchronously from the file path and starts it. Any exception is
     * printed and not rethrown, so the caller cannot tell whether playback began.
     */
    private void playMusic(File file,MediaPlayer mediaPlayer) { //传入的是file，根据file的语音还原出来
        try {
            Log.d("PageBbsActivity","now playing music ...and file is " +file);
            mediaPlayer.setDataSource(file.getAbsolutePath());
            mediaPlayer.prepare();
            mediaPlayer.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
