/*
 * Shows one doctor's home page: a profile header with follow and booking buttons, above a paged
 * list of that doctor's posts. onCreate reads the doctor id from the intent, builds the reply
 * handler and the views, then requests page 1. Every server reply goes to requestHandler, which
 * fills the header on page 1 and appends posts to the list that backs the adapter. Follow, collect
 * and delete requests change the cached model or list in place once the reply arrives. Voice posts
 * share one MediaPlayer field and one animated icon, which are swapped on each play and torn down
 * in onStop.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.ListCommonAdapter;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.MyNumbers;
import com.elvalia.yiban.base.MyStrings;
import com.elvalia.yiban.base.TaskType;
import com.elvalia.yiban.base.Urls;
import com.elvalia.yiban.model.AppointmentDoctor;
import com.elvalia.yiban.model.Article;
import com.elvalia.yiban.model.ArticlePage;
import com.elvalia.yiban.model.Doctor;
import com.elvalia.yiban.model.DoctorHome;
import com.elvalia.yiban.model.Page;
import com.elvalia.yiban.utils.CacheUtil;
import com.elvalia.yiban.utils.MD5;
import com.elvalia.yiban.utils.SPUtils;
import com.elvalia.yiban.utils.StringUtils;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.MyMesureListView;
import com.elvalia.yiban.view.ObservableScrollView;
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
 * The row menus use their own anonymous dialog callbacks, so the MaterialDialog.ListCallback this
 * class implements does nothing here.
 */
public class DoctorHomeActivity extends BaseActivity implements View.OnClickListener, ObservableScrollView.Callbacks, MaterialDialog.ListCallback {

    /**
     * The pull layout's spinner state must be ended after every page reply or error, by
     * refreshFinish for page 1 and loadmoreFinish for later pages.
     */
    private PullToRefreshLayout ptrl;
    private PullableObservableScrollView scroll_content;
    private LinearLayout ll_top;
    /**
     * The header has two share buttons, and both route to the same case in onClick.
     */
    private ImageButton ib_share1, ib_share2;
    private TextView tv_name2;
    private RelativeLayout rl_head;
    private SimpleDraweeView iv_head;
    private TextView tv_name;
    private TextView tv_introduction;
    private TextView tv_title;
    private TextView tv_department;
    private TextView tv_fans;
    private TextView tv_follow;
    private TextView tv_order;
    private TextView tv_hospital, tv_goodat;
    private LinearLayout ll_info;
    private TextView tv_article;
    private MyMesureListView lv_article;

    /**
     * Created in onCreate and replaced by a new instance on each voice tap, after the previous one
     * is stopped and released; onStop releases whichever instance is current.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Read from the intent extra "id". The value "0" hides the introduction and info rows and
     * stops the header from opening the introduction screen.
     */
    private String user_id;
    /**
     * These stay null until the first page reply. That is why onClick ignores every tap while home
     * is null.
     */
    private DoctorHome home;
    private Doctor doctor;
    private ArticlePage all;
    /**
     * Paging info from the latest reply: p_no and p_total drive loadMore, and rows gives the
     * article count shown in the header.
     */
    private Page page;
    /**
     * The adapter is built over this same instance, so each change is made in place (clear,
     * addAll, remove) and followed by notifyDataSetChanged.
     */
    private List<Article> list = new ArrayList<>();
    private ListCommonAdapter adapter;
    /**
     * The page index last requested. loadData sets it before sending, so the handler can tell a
     * first-page reply, which rebuilds the list, from a later page, which appends.
     */
    private int page_no = 1;

    /**
     * This group is the state of the current voice playback. image_playing is the icon of the row
     * last started and playing_voice is its URL, used to make a second tap on the same row stop
     * playback.
     */
    private AnimationDrawable animationDrawable;
    private ImageView image_playing;
    private String playing_voice = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_doctor_home);
        mediaPlayer = new MediaPlayer();
        user_id = getIntent().getStringExtra("id");
        initHandler();
        initView();
        loadData(1);
    }

    private void initHandler(){
        // Handles every network reply for this screen. It first dismisses any loading dialog, then
        // switches on msg.what, which is the TaskType passed to getStringVolley.
        requestHandler = new MyHandler(this){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (loadingDialog != null) loadingDialog.dismiss();
                switch (msg.what) {
                    // On error the message is shown as a toast, and the pull gesture that matches
                    // page_no is ended as failed; the list keeps its current rows.
                    case TaskType.ERROR://失败
                        ToastUtil.showShort(application,(String)msg.obj);
                        if (page_no == 1){
                            ptrl.refreshFinish(PullToRefreshLayout.FAIL);
                        }else {
                            ptrl.loadmoreFinish(PullToRefreshLayout.FAIL);
                        }
                        break;
                    case TaskType.USER_G_DOC_INDEX://医生主页
                        // Each reply replaces home, doctor and page, even for later pages, so page
                        // always describes the most recently loaded page.
                        home = DoctorHome.getDetail((String)msg.obj);
                        doctor = home.getDoc_info();
                        all = home.getTwitter_list();
                        page = all.getPage();
                        // A page-1 reply clears the list and redraws the header, while a later
                        // page only ends the load-more gesture. New posts are appended in both
                        // cases, e.g. with 10 per page, loading page 2 takes the list from 10 to
                        // 20 rows.
                        if (page_no == 1){
                            if (list != null){
                                list.clear();
                            }
                            initData();
                            ptrl.refreshFinish(PullToRefreshLayout.SUCCEED);
                        }else {
                            ptrl.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        }
                        list.addAll(all.getList());
                        adapter.notifyDataSetChanged();
                        break;
                    case TaskType.USER_S_M_ATTENTION://关注医生
                        // A successful follow updates the cached flag, so the next tap on the
                        // button sends a cancel. The fan count is adjusted locally, e.g. 12
                        // becomes 13, and is not fetched again.
                        home.setIs_atten_doc(1);
                        home.setAttention_count(home.getAttention_count() + 1);
                        tv_follow.setBackgroundResource(R.drawable.block_1_1_4_green);
                        tv_follow.setTextColor(getResources().getColor(R.color.theme_green));
                        tv_follow.setText("已关注");
                        tv_fans.setText("粉丝：" + home.getAttention_count());
                        break;
                    case TaskType.USER_D_ATTENTION://取消关注医生
                        // This mirrors the follow case: the flag is cleared so the next tap
                        // follows again, and the count drops by one locally.
                        home.setIs_atten_doc(0);
                        home.setAttention_count(home.getAttention_count() - 1);
                        tv_follow.setBackgroundResource(R.drawable.block_1_1_12_94);
                        tv_follow.setTextColor(getResources().getColor(R.color.grey_83));
                        tv_follow.setText("+关注");
                        tv_fans.setText("粉丝：" + home.getAttention_count());
                        break;
                    case TaskType.USER_A_COLLECT://收藏
                        // The same request both collects and uncollects, so the local is_collect
                        // flag decides how to read the reply, e.g. is_collect 0 with collect 5
                        // becomes 1 and 6. The row is found by collection_position, which is
                        // recorded in the row menu before the request.
                        Article article = list.get(collection_position);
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
                    case TaskType.USER_A_ZAN://点赞
                        // Works like the collect toggle, using is_zan and the zan count of the row
                        // at zan_position.
                        Article article2 = list.get(zan_position);
                        if (article2.getIs_zan() == 0) {
                            ToastUtil.showShort(application, "点赞成功");
                            article2.setIs_zan(1);
                            article2.setZan(article2.getZan() + 1);
                        } else {
                            ToastUtil.showShort(application, "取消点赞成功");
                            article2.setIs_zan(0);
                            article2.setZan(article2.getZan() - 1);
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    case TaskType.DOC_D_TWITTER://删除动态
                        ToastUtil.showShort(application, "删除成功");
                        // The row is removed by the index recorded when the delete was confirmed,
                        // so the list must not be reloaded or reordered between the request and
                        // the reply.
                        list.remove(del_position);
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        };
    }

    /**
     * Row indices are recorded before a collect, delete, like or comment action, so the matching
     * reply or result can find its row in list.
     */
    private int collection_position, del_position, zan_position, evalue_position;

    @Override
    public void onStop() {
        // Stops and releases the current player and resets the playing icon. An
        // IllegalStateException from stop, e.g. on a player already released after completion, is
        // caught and logged.
        super.onStop();
        try {
            if (mediaPlayer != null){
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        try {
            if (image_playing != null){
                // The icon's drawable is cast to the animation. If the icon already shows the
                // static image, the cast throws and the broad catch ignores it.
                animationDrawable = (AnimationDrawable) image_playing.getDrawable();
                animationDrawable.stop();
                image_playing.setImageResource(R.mipmap.video_replay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView(){

        ptrl = (PullToRefreshLayout) findViewById(R.id.doctor_home_ptrl);
        scroll_content = (PullableObservableScrollView) findViewById(R.id.doctor_home_scroll);
        ll_top = (LinearLayout) findViewById(R.id.doctor_home_top);
        ib_share1 = (ImageButton) findViewById(R.id.doctor_home_share1);
        ib_share2 = (ImageButton) findViewById(R.id.doctor_home_share2);
        tv_name2 = (TextView) findViewById(R.id.doctor_home_name2);
        rl_head = (RelativeLayout) findViewById(R.id.doctor_home_head);
        iv_head = (SimpleDraweeView) findViewById(R.id.doctor_home_img);
        tv_name = (TextView) findViewById(R.id.doctor_home_name);
        tv_introduction = (TextView) findViewById(R.id.doctor_home_introduction);
        ll_info = (LinearLayout) findViewById(R.id.doctor_home_info_ll);
        tv_title = (TextView) findViewById(R.id.doctor_home_title);
        tv_department = (TextView) findViewById(R.id.doctor_home_department);
        tv_fans = (TextView) findViewById(R.id.doctor_home_fans);
        tv_hospital = (TextView) findViewById(R.id.doctor_home_hospital);
        tv_goodat = (TextView) findViewById(R.id.doctor_home_goodat);
        tv_follow = (TextView) findViewById(R.id.doctor_home_follow);
        tv_order = (TextView) findViewById(R.id.doctor_home_order);
        tv_article = (TextView) findViewById(R.id.doctor_home_article_num);
        lv_article = (MyMesureListView) findViewById(R.id.doctor_home_article_list);

        // Every header tap goes to onClick(View), which switches on the view id.
        ib_share1.setOnClickListener(this);
        ib_share2.setOnClickListener(this);
        iv_head.setOnClickListener(this);
        tv_name.setOnClickListener(this);
        tv_introduction.setOnClickListener(this);
        tv_follow.setOnClickListener(this);
        tv_order.setOnClickListener(this);

        // Id "0" is treated as a page with no personal details, so the introduction and the info
        // block are hidden.
        if (user_id.equals("0")){
            tv_introduction.setVisibility(View.GONE);
            ll_info.setVisibility(View.GONE);
        }else {
            tv_introduction.setVisibility(View.VISIBLE);
            ll_info.setVisibility(View.VISIBLE);
        }

        // Pull-down refresh does nothing here and is also disabled below. Page 1 is fetched only
        // from onCreate, and pull-up loads the following pages through loadMore.
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                loadMore();
            }
        });

        scroll_content.setCallbacks(this);
        // Applies the header alpha again after each layout pass, so ll_top's alpha matches the
        // scroll offset before any scroll, e.g. after the data grows the content.
        scroll_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onScrollChanged(scroll_content.getScrollY());
            }
        });
        scroll_content.setDown_pullable(false);

        // convert runs for each row as it is bound. It chooses between the original-post and
        // forwarded-post layouts, and each branch handles voice, long title, image and text
        // blocks.
        adapter = new ListCommonAdapter<Article>(this, R.layout.item_home_follow, list) {
            @Override
            public void convert(final ViewHolder holder, final Article article) {

                // A new handler is made for each bind. CacheUtil.downloadSoundFile reports the
                // voice length to it as what 1 with the value in arg1, which is formatted into the
                // row.
                Handler handler = new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what){
                            case 1:
                                holder.setText(R.id.home_follow_voice_duration, StringUtils.formatDuration(msg.arg1));
                                break;
                        }
                    }
                };

                // uinfo is split on a literal "|" (escaped because split takes a regex). Field 0
                // is the name, and fields 1 and 2 form the department line, e.g. "A|B|C" gives
                // name A and "B  C". At least two fields are needed, otherwise info[1] throws.
                String[] info = article.getUinfo().split("\\|");

                // The avatar comes from this page's doctor and not from the uinfo fields.
                holder.setImageURI(R.id.home_follow_head_img, Urls.getHeadUrl(doctor.getUser_id()));
                holder.setText(R.id.home_follow_doctor_name, info[0]);
                if (info.length > 2){
                    holder.setText(R.id.home_follow_doctor_department, info[1] + "  " + info[2]);
                }else {
                    holder.setText(R.id.home_follow_doctor_department, info[1]);
                }
                holder.setText(R.id.home_follow_time, StringUtils.friendly_time(StringUtils.getDateToString2(article.getAdd_time())));

                // An empty transinfo doc_id marks an original post; any other value marks a
                // forward, drawn by the else branch further down.
                if (article.getTransinfo().getDoc_id().equals("")){
                    holder.setVisible(R.id.home_follow_forward_reason, false);
                    holder.setVisible(R.id.home_follow_forward_content, false);
                    holder.setBackgroundColor(R.id.home_follow_content_ll, getResources().getColor(R.color.white));
                    // A voice value of "0" means the post has no recording.
                    if (article.getVoice().equals("0")){
                        holder.setVisible(R.id.home_follow_voice_ll, false);
                        if (article.getTitle().equals("")){
                            holder.setVisible(R.id.home_follow_long_ll, false);
                        }else {
                            holder.setVisible(R.id.home_follow_long_ll, true);
                            holder.setText(R.id.home_follow_long_title, article.getTitle());
                        }
                        // The content block is hidden only when the post has neither images nor a
                        // long title.
                        if (article.getImgs().equals("")){
                            holder.setVisible(R.id.home_follow_imgs, false);
                            if (article.getTitle().equals("")){
                                holder.setVisible(R.id.home_follow_content_ll, false);
                            }else {
                                holder.setVisible(R.id.home_follow_content_ll, true);
                            }
                        }else {
                            holder.setVisible(R.id.home_follow_imgs, true);
                            holder.setVisible(R.id.home_follow_content_ll, true);
                            // imgs is a comma list: the first entry becomes the thumbnail and the
                            // entry count becomes the badge, e.g. "a,b,c" shows a and "3".
                            holder.setImageURI(R.id.home_follow_img, Urls.getImgUrlNormal(article.getImgs().split(",")[0]));
                            holder.setText(R.id.home_follow_img_num, "" + article.getImgs().split(",").length);
                        }
                        if (article.getInfo().equals("")){
                            holder.setVisible(R.id.home_follow_content, false);
                        }else {
                            holder.setVisible(R.id.home_follow_content, true);
                            TextView tv_content = holder.getView(R.id.home_follow_content);
                            // Clearing first is needed because append adds to whatever text the
                            // recycled row view still holds.
                            tv_content.setText("");
                            SpannableString ss_info,ss_all;
                            // Text longer than ARTICLE_CONTENT is cut to that many characters plus
                            // "...", and a blue "全文" marker is appended. Shorter text is shown
                            // whole with no marker.
                            if (article.getInfo().length() > MyNumbers.ARTICLE_CONTENT){
                                ss_info = new SpannableString(article.getInfo().substring(0,MyNumbers.ARTICLE_CONTENT)+ "...");
                            }else {
                                ss_info = new SpannableString(article.getInfo());
                            }
                            ss_all = new SpannableString("全文");
                            ss_all.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 0, ss_all.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            tv_content.append(ss_info);
                            if (article.getInfo().length() > MyNumbers.ARTICLE_CONTENT){
                                tv_content.append(ss_all);
                            }
                            // A transparent highlight stops the text view from drawing a colored
                            // background when pressed.
                            tv_content.setHighlightColor(Color.TRANSPARENT);
                        }
                    }else {
                        // A voice post shows only the voice block, with the post text as its
                        // title; the recording length arrives later through the row handler.
                        holder.setVisible(R.id.home_follow_content_ll, true);
                        holder.setVisible(R.id.home_follow_voice_ll, true);
                        holder.setVisible(R.id.home_follow_long_ll, false);
                        holder.setVisible(R.id.home_follow_imgs, false);
                        holder.setVisible(R.id.home_follow_content, false);
                        holder.setText(R.id.home_follow_voice_title, article.getInfo());
                        CacheUtil.downloadSoundFile(application, Urls.getMp3Url(article.getVoice()), handler);
                    }
                    // Tags are comma separated and shown with "·" between them, e.g. "a,b,c"
                    // becomes [a, ·, b, ·, c], with no separator after the last.
                    if (article.getTags().equals("")){
                        holder.setVisible(R.id.home_follow_tag_ll, false);
                    }else {
                        holder.setVisible(R.id.home_follow_tag_ll, true);
                        List<String> tags = new ArrayList<>();
                        String[] str = article.getTags().split(",");
                        for (int i = 0; i < str.length; i ++){
                            if (i == str.length - 1){
                                tags.add(str[i]);
                            }else {
                                tags.add(str[i]);
                                tags.add("·");
                            }
                        }
                        holder.setTags(R.id.home_follow_tag, tags);
                    }
                }else {
                    // A forward is drawn on a grey block. Its reason line falls back to "转发了" when
                    // the forwarder wrote no text, and the content line names the source doctor.
                    holder.setVisible(R.id.home_follow_forward_reason, true);
                    holder.setBackgroundColor(R.id.home_follow_content_ll, 0xFFEDEDED);
                    holder.setVisible(R.id.home_follow_content_ll, true);
                    holder.setVisible(R.id.home_follow_content, true);
                    holder.setVisible(R.id.home_follow_tag_ll, false);
                    if (article.getInfo().equals("")){
                        holder.setText(R.id.home_follow_forward_reason, "转发了");
                    }else {
                        holder.setText(R.id.home_follow_forward_reason, article.getInfo());
                    }
                    holder.setText(R.id.home_follow_content, "转发自  " + article.getTransinfo().getDoc_name());
                    // The forwarded post's own voice, title, images and text are laid out with the
                    // same rules as an original post, using the transinfo fields.
                    if (article.getTransinfo().getVoice().equals("0")){
                        holder.setVisible(R.id.home_follow_voice_ll, false);

                        if (article.getTransinfo().getTitle().equals("")){
                            holder.setVisible(R.id.home_follow_long_ll, false);
                        }else {
                            holder.setVisible(R.id.home_follow_long_ll, true);
                            holder.setText(R.id.home_follow_long_title, article.getTransinfo().getTitle());
                        }
                        if (article.getTransinfo().getImgs().equals("")){
                            holder.setVisible(R.id.home_follow_imgs, false);
                        }else {
                            holder.setVisible(R.id.home_follow_imgs, true);
                            holder.setImageURI(R.id.home_follow_img, Urls.getImgUrlNormal(article.getTransinfo().getImgs().split(",")[0]));
                            holder.setText(R.id.home_follow_img_num, "" + article.getTransinfo().getImgs().split(",").length);
                        }
                        if (article.getTransinfo().getInfo().equals("")){
                            holder.setVisible(R.id.home_follow_forward_content, false);
                        }else {
                            holder.setVisible(R.id.home_follow_forward_content, true);
                            TextView tv_content = holder.getView(R.id.home_follow_forward_content);
                            tv_content.setText("");
                            SpannableString ss_info,ss_all;
                            if (article.getTransinfo().getInfo().length() > MyNumbers.ARTICLE_CONTENT){
                                ss_info = new SpannableString(article.getTransinfo().getInfo().substring(0,MyNumbers.ARTICLE_CONTENT)+ "...");
                            }else {
                                ss_info = new SpannableString(article.getTransinfo().getInfo());
                            }
                            ss_all = new SpannableString("全文");
                            ss_all.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 0, ss_all.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            tv_content.append(ss_info);
                            if (article.getTransinfo().getInfo().length() > MyNumbers.ARTICLE_CONTENT){
                                tv_content.append(ss_all);
                            }
                            tv_content.setHighlightColor(Color.TRANSPARENT);
                        }
                    }else {
                        holder.setVisible(R.id.home_follow_voice_ll, true);
                        holder.setVisible(R.id.home_follow_long_ll, false);
                        holder.setVisible(R.id.home_follow_imgs, false);
                        holder.setVisible(R.id.home_follow_forward_content, false);
                        holder.setText(R.id.home_follow_voice_title, article.getTransinfo().getInfo());
                        CacheUtil.downloadSoundFile(application, Urls.getMp3Url(article.getTransinfo().getVoice()), handler);
                    }
                }

                // The bottom action bar of the shared row layout is always hidden on this page.
                holder.setVisible(R.id.home_follow_bottom, false);
                // Opens a photo popup over the whole window with every image of the post, taken
                // from the forwarded content when the post is a forward.
                holder.setOnClickListener(R.id.home_follow_imgs, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupWindow popupWindow;
                        if (article.getTransinfo().getDoc_id().equals("")){
                            popupWindow = mPopUtils.initPopPhoto(article.getImgs().split(","));
                        }else {
                            popupWindow = mPopUtils.initPopPhoto(article.getTransinfo().getImgs().split(","));
                        }
                        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                    }
                });
                // The more menu depends on login state. A logged-out user goes to login. User type
                // "1" viewing their own post gets share and delete; user type "1" on someone
                // else's post gets share, collect and report; any other type gets share and
                // report.
                holder.setOnClickListener(R.id.home_follow_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!(boolean) SPUtils.get(application, "login", false)) {
                            Intent intent = new Intent(DoctorHomeActivity.this, LoginFirstActivity.class);
                            startActivity(intent);
                        } else {
                            String user_type = (String) SPUtils.get(application, "login_user_type", "");
                            if (user_type.equals("1")) {
                                if (((String) SPUtils.get(application, "login_user_id", "")).equals(article.getDoc_id())) {
                                    new MaterialDialog.Builder(DoctorHomeActivity.this)
                                            .items(new String[]{"分享给朋友", "删除"})
                                            .itemsCallback(new MaterialDialog.ListCallback() {
                                                @Override
                                                public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                                    switch (which) {
                                                        case 0://分享
                                                            // Share text longer than ARTICLE_SHARE is cut to
                                                            // ARTICLE_SHARE_CUT characters plus a suffix. The
                                                            // share image starts as the launcher icon and is
                                                            // replaced by the first post image when one exists.
                                                            String str = article.getInfo();
                                                            if (str.length() > MyNumbers.ARTICLE_SHARE) {
                                                                str = str.substring(0, MyNumbers.ARTICLE_SHARE_CUT) + "…看更多请下载［医瓣app］";
                                                            }
                                                            UMImage umimg = new UMImage(DoctorHomeActivity.this, R.mipmap.ic_launcher);
                                                            if (article.getTransinfo().getDoc_id().equals("")) {
                                                                if (!article.getImgs().equals("")) {
                                                                    umimg = new UMImage(DoctorHomeActivity.this, Urls.getImgUrlNormal(article.getImgs().split(",")[0]));
                                                                }
                                                            } else {
                                                                if (!article.getTransinfo().getImgs().equals("")) {
                                                                    umimg = new UMImage(DoctorHomeActivity.this, Urls.getImgUrlNormal(article.getTransinfo().getImgs().split(",")[0]));
                                                                }
                                                            }
                                                            shareUm(MyStrings.getShareTitle(info[0]), str, umimg, Urls.getArticleShare(article.getId()));
                                                            break;
                                                        case 1://删除
                                                            new MaterialDialog.Builder(DoctorHomeActivity.this)
                                                                    .content("确定删除这篇文章吗？")
                                                                    .positiveText("确定")
                                                                    .negativeText("取消")
                                                                    .onAny(new MaterialDialog.SingleButtonCallback() {
                                                                        @Override
                                                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                                            // Only the positive button deletes. The row index is
                                                                            // recorded just before the request so the
                                                                            // DOC_D_TWITTER reply can remove that row.
                                                                            if (which.name().equals("POSITIVE")) {//确定
                                                                                del_position = holder.getItemPosition();
                                                                                delete(article.getId());
                                                                            }
                                                                        }
                                                                    })
                                                                    .show();
                                                            break;
                                                    }
                                                }
                                            })
                                            .show();
                                } else {
                                    new MaterialDialog.Builder(DoctorHomeActivity.this)
                                            .items(new String[]{"分享给朋友", "收藏", "举报"})
                                            .itemsCallback(new MaterialDialog.ListCallback() {
                                                @Override
                                                public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                                    switch (which) {
                                                        case 0://分享
                                                            String str = article.getInfo();
                                                            if (str.length() > MyNumbers.ARTICLE_SHARE) {
                                                                str = str.substring(0, MyNumbers.ARTICLE_SHARE_CUT) + "…看更多请下载［医瓣app］";
                                                            }
                                                            UMImage umimg = new UMImage(DoctorHomeActivity.this, R.mipmap.ic_launcher);
                                                            if (article.getTransinfo().getDoc_id().equals("")) {
                                                                if (!article.getImgs().equals("")) {
                                                                    umimg = new UMImage(DoctorHomeActivity.this, Urls.getImgUrlNormal(article.getImgs().split(",")[0]));
                                                                }
                                                            } else {
                                                                if (!article.getTransinfo().getImgs().equals("")) {
                                                                    umimg = new UMImage(DoctorHomeActivity.this, Urls.getImgUrlNormal(article.getTransinfo().getImgs().split(",")[0]));
                                                                }
                                                            }
                                                            shareUm(MyStrings.getShareTitle(info[0]), str, umimg, Urls.getArticleShare(article.getId()));
                                                            break;
                                                        case 1://收藏
                                                            // The index is recorded before the request, because
                                                            // the USER_A_COLLECT reply reads the row from
                                                            // collection_position.
                                                            collection_position = holder.getItemPosition();
                                                            setCollection(article.getId());
                                                            break;
                                                        case 2://举报
                                                            // The report screen gets the author name, the post
                                                            // id, the type "twitter" and the post text.
                                                            Intent intent = new Intent(DoctorHomeActivity.this, ReportActivity.class);
                                                            intent.putExtra("name", info[0]);
                                                            intent.putExtra("id", article.getId());
                                                            intent.putExtra("type", "twitter");
                                                            intent.putExtra("content", article.getInfo());
                                                            startActivity(intent);
                                                            break;
                                                    }
                                                }
                                            })
                                            .show();
                                }

                            } else {
                                new MaterialDialog.Builder(DoctorHomeActivity.this)
                                        .items(new String[]{"分享给朋友", "举报"})
                                        .itemsCallback(new MaterialDialog.ListCallback() {
                                            @Override
                                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                                switch (which) {
                                                    case 0://分享
                                                        String str = article.getInfo();
                                                        if (str.length() > MyNumbers.ARTICLE_SHARE) {
                                                            str = str.substring(0, MyNumbers.ARTICLE_SHARE_CUT) + "…看更多请下载［医瓣app］";
                                                        }
                                                        UMImage umimg = new UMImage(DoctorHomeActivity.this, R.mipmap.ic_launcher);
                                                        if (article.getTransinfo().getDoc_id().equals("")) {
                                                            if (!article.getImgs().equals("")) {
                                                                umimg = new UMImage(DoctorHomeActivity.this, Urls.getImgUrlNormal(article.getImgs().split(",")[0]));
                                                            }
                                                        } else {
                                                            if (!article.getTransinfo().getImgs().equals("")) {
                                                                umimg = new UMImage(DoctorHomeActivity.this, Urls.getImgUrlNormal(article.getTransinfo().getImgs().split(",")[0]));
                                                            }
                                                        }
                                                        shareUm(MyStrings.getShareTitle(info[0]), str, umimg, Urls.getArticleShare(article.getId()));
                                                        break;
                                                    case 1://举报
                                                        Intent intent = new Intent(DoctorHomeActivity.this, ReportActivity.class);
                                                        intent.putExtra("name", info[0]);
                                                        intent.putExtra("id", article.getId());
                                                        intent.putExtra("type", "twitter");
                                                        intent.putExtra("content", article.getInfo());
                                                        startActivity(intent);
                                                        break;
                                                }
                                            }
                                        })
                                        .show();
                            }
                        }
                    }
                });
                // A voice tap stops any current playback. It then either stops (a second tap on
                // the playing row) or starts the cached recording for this row.
                holder.setOnClickListener(R.id.home_follow_voice, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url;
                        if (article.getTransinfo().getDoc_id().equals("")){
                            url = Urls.getMp3Url(article.getVoice());
                        }else {
                            url = Urls.getMp3Url(article.getTransinfo().getVoice());
                        }
                        // The previous player is stopped and released before a new one is made.
                        // The exception from stopping an already released player is caught and
                        // logged.
                        try {
                            if (mediaPlayer != null) {
                                mediaPlayer.stop();
                                mediaPlayer.release();
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (image_playing != null){
                                animationDrawable = (AnimationDrawable) image_playing.getDrawable();
                                animationDrawable.stop();
                                image_playing.setImageResource(R.mipmap.video_replay);
                                // A second tap on the row that is still animating returns here,
                                // after the stop, which works as a stop toggle. If the icon no
                                // longer holds the animation, e.g. after playback finished, the
                                // cast above throws first, so the tap falls through and plays
                                // again.
                                if (url.equals(playing_voice)){
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Playback starts only when the recording is already cached. Otherwise the
                        // tap only stops the previous playback.
                        if (CacheUtil.checkSoundExist(url)){
                            playing_voice = url;
                            holder.setImageDrawable(R.id.home_follow_voice, getResources().getDrawable(R.drawable.animation_voice));
                            ImageView imageView = holder.getView(R.id.home_follow_voice);
                            image_playing = holder.getView(R.id.home_follow_voice);
                            animationDrawable = (AnimationDrawable) imageView.getDrawable();
                            animationDrawable.start();
                            // Each play uses a fresh player. The file is looked up in the
                            // sound_files directory under the MD5 of its URL.
                            mediaPlayer = new MediaPlayer();
                            playMusic(new File("/mnt/sdcard/Yiban/sound_files", MD5.MD5Encode(url)),mediaPlayer);
                            // On completion the row icon goes back to the replay image and the
                            // player is released. That static image is what makes the next tap on
                            // this row fall past the same-URL check.
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    ImageView imageView = holder.getView(R.id.home_follow_voice);
                                    animationDrawable = (AnimationDrawable) imageView.getDrawable();
                                    animationDrawable.stop();
                                    holder.setImageResource(R.id.home_follow_voice, R.mipmap.video_replay);
                                    mediaPlayer.release();
                                }
                            });
                        }
                    }
                });
            }
        };
        lv_article.setAdapter(adapter);
        // A row tap opens the full article, using the id of the post at that list position.
        lv_article.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DoctorHomeActivity.this, ArticleActivity.class);
                intent.putExtra("id", list.get(position).getId());
                startActivity(intent);
            }
        });
    }

    /**
     * Fills the header from doctor and home; the handler calls it only for page-1 replies. The
     * follow button style follows is_atten_doc, and the article count comes from the page's rows.
     */
    private void initData(){
        tv_name2.setText(doctor.getUser_name());
        tv_name.setText(doctor.getUser_name());
        iv_head.setImageURI(Uri.parse(Urls.getHeadUrl(doctor.getUser_id())));
        tv_title.setText(doctor.getTitle());
        tv_department.setText(doctor.getDepart_name());
        tv_hospital.setText(doctor.getHos_name());
        tv_goodat.setText("擅长："+doctor.getIlls_info());
        tv_fans.setText("粉丝："+home.getAttention_count());
        if (home.getIs_atten_doc() == 0){
            tv_follow.setBackgroundResource(R.drawable.block_1_1_12_94);
            tv_follow.setTextColor(getResources().getColor(R.color.grey_83));
            tv_follow.setText("+关注");
        }else {
            tv_follow.setBackgroundResource(R.drawable.block_1_1_4_green);
            tv_follow.setTextColor(getResources().getColor(R.color.theme_green));
            tv_follow.setText("已关注");
        }
        tv_article.setText(page.getRows()+"篇文章");
    }

    /**
     * Records the page index before sending, because the handler reads page_no to decide whether
     * to rebuild or append. Pages are requested 10 posts at a time.
     */
    private void loadData(int page_index){
        page_no = page_index;
        Map<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("page_size","10");
        params.put("page_no",""+page_index);
        getStringVolley("users/g-doc-index", params, TaskType.USER_G_DOC_INDEX);
    }

    /**
     * The next page loads only while p_no is below p_total. On or past the last page, or before the
     * first reply, the pull-up is ended with state 2 and no request is sent.
     */
    private void loadMore(){
        if (page != null){
            if (page.getP_no() < page.getP_total()){
                loadData(page.getP_no() + 1);
            }else {
                ptrl.loadmoreFinish(PullToRefreshLayout.NO_MORE);
            }
        }else {
            ptrl.loadmoreFinish(PullToRefreshLayout.NO_MORE);
        }
    }

    /**
     * Sends one toggle request for post id. The reply decides collect or uncollect from the row's
     * current flag.
     */
    private void setCollection(String id){
        Map<String, String> params = new HashMap<>();
        params.put("t_id", id);
        getStringVolley("users/a-collect", params, TaskType.USER_A_COLLECT);
    }

    /**
     * Sends the like toggle for post id. The USER_A_ZAN reply flips the row at zan_position.
     */
    private void setZan(String id){
        Map<String, String> params = new HashMap<>();
        params.put("t_id", id);
        getStringVolley("users/a-zan", params, TaskType.USER_A_ZAN);
    }

    /**
     * Shows the loading dialog, which the handler dismisses on the reply whether it succeeded or
     * failed.
     */
    private void setAttention(String id){
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        params.put("doc_id", id);
        getStringVolley("users/s-m-attention", params, TaskType.USER_S_M_ATTENTION);
    }

    /**
     * Like setAttention, but the USER_D_ATTENTION reply clears the follow flag and lowers the
     * count.
     */
    private void cancelAttention(String id){
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        params.put("doc_id", id);
        getStringVolley("users/d-attention", params, TaskType.USER_D_ATTENTION);
    }

    /**
     * The delete endpoint takes the post id under "tid", while collect and like use "t_id".
     */
    private void delete(String id){
        Map<String, String> params = new HashMap<>();
        params.put("tid", id);
        getStringVolley("doc/d-twitter", params, TaskType.DOC_D_TWITTER);
    }

    @Override
    public void refresh(Object... param) {
        switch ((String) param[0]) {
            case "share":
                switch ((int) param[1]) {
                    case 0:
                        // Shares the doctor's page: name and title, hospital and department, the
                        // head image and the app's invitation link.
                        shareUm(doctor.getUser_name() + "  " + doctor.getTitle(), doctor.getHos_name() + "  " + doctor.getDepart_name(),
                                new UMImage(this, Urls.getHeadUrl(doctor.getUser_id())), Urls.URL_INVITE + SPUtils.get(application, "login_invite_code", ""));
                        break;
                    case 1:
                        Intent intent = new Intent(this, ReportActivity.class);
                        startActivity(intent);
                        break;
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == 1) {
                    Article article = list.get(evalue_position);
                    article.setComcount(article.getComcount() + 1);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Every header tap is ignored until the first page reply has set home.
        if (home != null){
            switch (v.getId()){
                case R.id.doctor_home_img:
                case R.id.doctor_home_name:
                case R.id.doctor_home_introduction:
                    // The introduction screen opens only for a real doctor id, which matches the
                    // id "0" case hiding the introduction in initView.
                    if (!user_id.equals("0")){
                        Intent intent = new Intent(this, DoctorIntroductionActivity.class);
                        intent.putExtra("user_id", user_id);
                        startActivity(intent);
                    }
                    break;
                case R.id.doctor_home_follow:
                    // Following needs a login. Otherwise the cached is_atten_doc flag chooses
                    // between follow and cancel.
                    if (!(boolean) SPUtils.get(application, "login", false)) {
                        Intent intent = new Intent(this, LoginFirstActivity.class);
                        startActivity(intent);
                    }else {
                        if (home.getIs_atten_doc() == 0){
                            setAttention(doctor.getUser_id());
                        }else {
                            cancelAttention(doctor.getUser_id());
                        }
                    }
                    break;
                case R.id.doctor_home_order:
                    // Booking is refused with a toast when the doctor has not enabled it
                    // (is_register 0). Otherwise it needs a login and then opens the booking
                    // screen.
                    if (home.getIs_register() == 0){
                        ToastUtil.showShort(application, "该医生未开启预约服务");
                    }else {
                        if (!(boolean) SPUtils.get(application, "login", false)) {
                            Intent intent = new Intent(this, LoginFirstActivity.class);
                            startActivity(intent);
                        }else {
                            Intent intent = new Intent(this, AppointmentDoctorActivity.class);
                            AppointmentDoctor doc = new AppointmentDoctor();
                            doc.setDoc_id(doctor.getUser_id());
                            // Packs the doctor into one "|" separated string, e.g.
                            // name|hospital|department|title.
                            doc.setDoc_info(doctor.getUser_name() + "|" + doctor.getHos_name() + "|" + doctor.getDepart_name() + "|" + doctor.getTitle());
                            doc.setDoc_hot(home.getDoc_hot());
                            intent.putExtra("doc", doc);
                            startActivity(intent);
                        }
                    }
                    break;
                case R.id.doctor_home_share1:
                case R.id.doctor_home_share2:
                    // Sharing also needs a login. The dialog's choice comes back through refresh.
                    if (!(boolean) SPUtils.get(application, "login", false)) {
                        Intent intent = new Intent(this, LoginFirstActivity.class);
                        startActivity(intent);
                    }else {
                        mDialogUtils.showShare("share");
                    }
                    break;
            }
        }
    }

    /**
     * prepare is synchronous, so the file is read before start. Any failure, e.g. a missing or
     * unreadable file, is logged and the player is left unstarted.
     */
    private void playMusic(File file, MediaPlayer mediaPlayer){
        try {
            Log.d("PageBbsActivity", "now playing music ...and file is " +file);
            mediaPlayer.setDataSource(file.getAbsolutePath());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollChanged(int scrollY) {
        // Fades the top bar in as the page scrolls, e.g. with a head 400 px high, scrollY 200
        // gives alpha 0.5. Before the head is measured its height is 0, so the float division
        // gives NaN or infinity instead of throwing.
        ll_top.setAlpha(Math.abs((float) scrollY / rl_head.getMeasuredHeight()));
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent() {

    }

    @Override
    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {

    }
}
