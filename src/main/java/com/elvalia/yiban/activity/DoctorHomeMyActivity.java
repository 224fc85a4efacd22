/*
 * Shows a doctor's home page for the id stored as the login user: a header with profile fields,
 * fan count and article total, above a paged list of that doctor's posts. Each post is original or
 * forwarded and may carry text, images, tags or a voice clip. onCreate reads the id and loadData
 * asks for page 1. The reply reaches requestHandler, which parses a DoctorHome, fills the header
 * on page 1 and appends posts to the list the adapter renders; pulling up runs loadMore for later
 * pages. Row menus share, delete or report a post, and one shared MediaPlayer with image_playing
 * tracks the clip now playing.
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
import android.view.Window;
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
 * Scroll offsets from ObservableScrollView.Callbacks drive the fading top bar, and
 * View.OnClickListener handles the header buttons. requestHandler, application, MyHandler,
 * getStringVolley, shareUm, mPopUtils and mDialogUtils are not declared here and come from the
 * superclass chain.
 */
public class DoctorHomeMyActivity extends BaseActivity implements View.OnClickListener, ObservableScrollView.Callbacks {
    private ImageButton ib_share1, ib_share2;
    private LinearLayout ll_top;
    private RelativeLayout rl_head;
    private TextView tv_fans, tv_department, tv_title, tv_introduction, tv_name, tv_hospital, tv_goodat, tv_order, tv_article, tv_name2;
    private SimpleDraweeView iv_head;
    private MyMesureListView lv_article;
    private PullableObservableScrollView scroll_content;
    private PullToRefreshLayout ptrl;

    /**
     * user_id is read once in onCreate and sent as the doctor to load; it is "" when nothing is
     * stored. playing_voice is the URL of the last clip started, "" until any clip plays, and is
     * never cleared afterwards.
     */
    private String user_id, playing_voice = "";
    /**
     * loadData sets page_no before each request, and the reply handler reads it to choose between
     * ending a refresh and ending a load-more. del_position is the list index saved when a delete
     * is confirmed, and the DOC_D_TWITTER reply removes that row.
     */
    private int page_no = 1, del_position;
    /**
     * all, page, doctor and home are null until the first successful reply and are replaced on
     * every later one, which is why onClick and loadMore test for null first.
     */
    private ArticlePage all;
    private Page page;
    private Doctor doctor;
    private DoctorHome home;

    /**
     * Backing list shared with the adapter: it is cleared on page-1 replies and appended on every
     * page reply.
     */
    private List<Article> list = new ArrayList<>();
    private ListCommonAdapter adapter;

    /**
     * A new player is built for each clip, and it is released on completion, in onStop, or before
     * the next clip starts, so this field may hold a released instance.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Voice icon whose animation is running, or was last started; it is kept so the animation can
     * be stopped when another clip starts or the activity stops.
     */
    private ImageView image_playing;
    private AnimationDrawable animationDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // A translucent status bar lets the layout's header draw under the status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_doctor_home_my);
        user_id = (String) SPUtils.get(this, "login_user_id", "");
        // Created up front so onStop and the first voice tap have an instance to stop. stop() on a
        // player that never played throws IllegalStateException, which those try blocks catch.
        mediaPlayer = new MediaPlayer();
        // Order matters: replies are delivered to requestHandler, so it must exist before
        // loadData, and reply handling uses ptrl and adapter, so initView must run before the
        // first request.
        initHandler();
        initView();
        loadData(1);
    }

    private void initHandler() {
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // msg.what names the kind of reply. Any value not listed below does nothing beyond
                // the superclass call.
                switch (msg.what) {
                    // Error reply; msg.obj holds the text to show. The gesture that started the
                    // request ends as failed: the refresh for page 1, the load-more for later pages.
                    case TaskType.ERROR:
                        ToastUtil.showShort(application, (String) msg.obj);
                        if (page_no == 1) {
                            ptrl.refreshFinish(PullToRefreshLayout.FAIL);
                        } else {
                            ptrl.loadmoreFinish(PullToRefreshLayout.FAIL);
                        }
                        break;
                    // Success reply for the home page request. msg.obj is the raw response text
                    // parsed into a DoctorHome, and doctor, all and page are overwritten even for
                    // pages after the first.
                    case TaskType.USER_G_DOC_INDEX:
                        home = DoctorHome.getDetail((String) msg.obj);
                        doctor = home.getDoc_info();
                        all = home.getTwitter_list();
                        page = all.getPage();
                        // A page-1 reply starts over: the list is cleared so a reload does not
                        // duplicate posts, and the header is filled only here.
                        if (page_no == 1) {
                            if (list != null) {
                                list.clear();
                            }
                            initData();
                            ptrl.refreshFinish(PullToRefreshLayout.SUCCEED);
                        } else {
                            ptrl.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        }
                        // Runs for every page. With 10 rows per request, page 3 grows the list
                        // from 20 to 30 rows.
                        list.addAll(all.getList());
                        adapter.notifyDataSetChanged();
                        break;
                    // The server confirmed the delete, so the row is removed at the index saved
                    // when the user confirmed, without reloading the page.
                    case TaskType.DOC_D_TWITTER:
                        ToastUtil.showShort(application, "删除成功");
                        list.remove(del_position);
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        };
    }

    /**
     * Runs each time the activity leaves the foreground. It stops and releases the player and puts
     * the replay icon back, so no clip keeps playing in the background.
     */
    @Override
    public void onStop() {
        super.onStop();
        // The two try blocks are separate so the icon is still reset when stopping the player
        // throws, for example on an already released player.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        try {
            if (image_playing != null) {
                // The cast succeeds only while the icon still holds the animation drawable. After
                // a clip has ended the icon is a plain image, the cast throws, and the catch skips
                // the reset.
                animationDrawable = (AnimationDrawable) image_playing.getDrawable();
                animationDrawable.stop();
                image_playing.setImageResource(R.mipmap.video_replay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        ptrl = (PullToRefreshLayout) findViewById(R.id.doctor_home_my_ptrl);
        scroll_content = (PullableObservableScrollView) findViewById(R.id.doctor_home_my_scroll);
        ll_top = (LinearLayout) findViewById(R.id.doctor_home_my_top);
        ib_share1 = (ImageButton) findViewById(R.id.doctor_home_my_share1);
        ib_share2 = (ImageButton) findViewById(R.id.doctor_home_my_share2);
        tv_name2 = (TextView) findViewById(R.id.doctor_home_my_name2);
        rl_head = (RelativeLayout) findViewById(R.id.doctor_home_my_head);
        iv_head = (SimpleDraweeView) findViewById(R.id.doctor_home_my_img);
        tv_name = (TextView) findViewById(R.id.doctor_home_my_name);
        tv_introduction = (TextView) findViewById(R.id.doctor_home_my_introduction);
        tv_title = (TextView) findViewById(R.id.doctor_home_my_title);
        tv_department = (TextView) findViewById(R.id.doctor_home_my_department);
        tv_fans = (TextView) findViewById(R.id.doctor_home_my_fans);
        tv_hospital = (TextView) findViewById(R.id.doctor_home_my_hospital);
        tv_goodat = (TextView) findViewById(R.id.doctor_home_my_goodat);
        tv_order = (TextView) findViewById(R.id.doctor_home_my_order);
        tv_article = (TextView) findViewById(R.id.doctor_home_my_article_num);
        lv_article = (MyMesureListView) findViewById(R.id.doctor_home_my_article_list);

        // Every header click goes to onClick, which does nothing until the first reply has set
        // home.
        ib_share1.setOnClickListener(this);
        ib_share2.setOnClickListener(this);
        iv_head.setOnClickListener(this);
        tv_name.setOnClickListener(this);
        tv_introduction.setOnClickListener(this);
        tv_order.setOnClickListener(this);

        //刷新
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            // Empty on purpose: setDown_pullable(false) is applied to the scroll view below, and
            // only the load-more gesture is handled here.
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                loadMore();
            }
        });

        scroll_content.setCallbacks(this);
        // Recomputes the top bar's alpha on every layout pass, not only on scrolls, so the bar
        // starts transparent at scrollY 0 before the user moves.
        scroll_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                onScrollChanged(scroll_content.getScrollY());
            }
        });
        scroll_content.setDown_pullable(false);

        //加载文章列表
        adapter = new ListCommonAdapter<Article>(this, R.layout.item_home_follow, list) {
            @Override
            public void convert(final ViewHolder holder, final Article article) {
                // A new per-row handler is created on every bind. A message with what 1 carries a
                // duration in arg1, which StringUtils.formatDuration turns into the duration
                // label. It is handed to CacheUtil.downloadSoundFile below.
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 1:
                                holder.setText(R.id.home_follow_voice_duration, StringUtils.formatDuration(msg.arg1));
                                break;
                        }
                    }
                };

                //最上方：医生信息
                final String[] info = article.getUinfo().split("\\|");
                // The avatar uses the page doctor's id rather than data from the post. doctor has
                // already been set by the reply before notifyDataSetChanged triggers this bind.
                holder.setImageURI(R.id.home_follow_head_img, Urls.getHeadUrl(doctor.getUser_id()));
                // uinfo is split on "|". "A|B|C" shows name A and department "B  C", while "A|B"
                // shows B alone. The else branch reads info[1], so uinfo needs at least two
                // fields.
                holder.setText(R.id.home_follow_doctor_name, info[0]);
                if (info.length > 2) {
                    holder.setText(R.id.home_follow_doctor_department, info[1] + "  " + info[2]);
                } else {
                    holder.setText(R.id.home_follow_doctor_department, info[1]);
                }
                // add_time is first turned into a date string and then into a relative time label.
                holder.setText(R.id.home_follow_time, StringUtils.friendly_time(StringUtils.getDateToString2(article.getAdd_time())));

                // A post with an empty transinfo doc_id is treated as original. Otherwise it is a
                // forward, and the forwarded post's fields are shown inside a grey box.
                if (article.getTransinfo().getDoc_id().equals("")) {   //未转发
                    holder.setVisible(R.id.home_follow_forward_reason, false);
                    holder.setVisible(R.id.home_follow_forward_content, false);
                    holder.setBackgroundColor(R.id.home_follow_content_ll, getResources().getColor(R.color.white));
                    // voice is "0" when there is no recording; any other value is the clip id
                    // passed to Urls.getMp3Url.
                    if (article.getVoice().equals("0")) {  //无录音
                        holder.setVisible(R.id.home_follow_voice_ll, false);
                        if (article.getTitle().equals("")) {  //无标题
                            holder.setVisible(R.id.home_follow_long_ll, false);
                        } else {
                            holder.setVisible(R.id.home_follow_long_ll, true);
                            holder.setText(R.id.home_follow_long_title, article.getTitle());
                        }
                        if (article.getImgs().equals("")) {   //无图
                            holder.setVisible(R.id.home_follow_imgs, false);
                            // With neither a title nor images, the whole content box is hidden.
                            if (article.getTitle().equals("")) {  //无标题无图，隐藏内容区
                                holder.setVisible(R.id.home_follow_content_ll, false);
                            } else {   //无图有标题
                                holder.setVisible(R.id.home_follow_content_ll, true);
                            }
                        } else {   //有图
                            holder.setVisible(R.id.home_follow_imgs, true);
                            holder.setVisible(R.id.home_follow_content_ll, true);
                            // imgs is a comma-separated list. The first entry becomes the
                            // thumbnail and the count is the number of parts, so "a,b,c" shows a
                            // and 3.
                            holder.setImageURI(R.id.home_follow_img, Urls.getImgUrlNormal(article.getImgs().split(",")[0]));
                            holder.setText(R.id.home_follow_img_num, article.getImgs().split(",").length + "");
                        }
                        if (article.getInfo().equals("")) {  //无内容
                            holder.setVisible(R.id.home_follow_content, false);
                        } else {  //有内容
                            holder.setVisible(R.id.home_follow_content, true);
                            TextView tv_content = (TextView) holder.getView(R.id.home_follow_content);
                            // The text is cleared before appending because the holder is reused;
                            // without this, text from earlier binds would pile up.
                            tv_content.setText("");
                            SpannableString ss_info;
                            // Text longer than ARTICLE_CONTENT chars is cut to that length and
                            // given "...", and only then is the blue "全文" (full text) marker
                            // appended after it. Text of exactly ARTICLE_CONTENT chars shows
                            // whole, with no marker.
                            if (article.getInfo().length() > MyNumbers.ARTICLE_CONTENT) {
                                ss_info = new SpannableString(article.getInfo().substring(0, MyNumbers.ARTICLE_CONTENT) + "...");
                            } else {
                                ss_info = new SpannableString(article.getInfo());
                            }
                            SpannableString ss_all = new SpannableString("全文");
                            ss_all.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 0, ss_all.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            tv_content.append(ss_info);
                            if (article.getInfo().length() > MyNumbers.ARTICLE_CONTENT) {
                                tv_content.append(ss_all);
                            }
                            // Sets the TextView's text highlight color to transparent.
                            tv_content.setHighlightColor(Color.TRANSPARENT);
                        }
                    } else {   //有录音
                        // A voice post shows only the content box and the voice row. Title, images
                        // and body are hidden, and info becomes the clip's caption.
                        holder.setVisible(R.id.home_follow_content_ll, true);
                        holder.setVisible(R.id.home_follow_voice_ll, true);
                        holder.setVisible(R.id.home_follow_long_ll, false);
                        holder.setVisible(R.id.home_follow_imgs, false);
                        holder.setVisible(R.id.home_follow_content, false);
                        holder.setText(R.id.home_follow_voice_title, article.getInfo());

                        // The mp3 URL is built from the voice id. The row's handler above fills in
                        // the duration label when it receives what 1.
                        CacheUtil.downloadSoundFile(application, Urls.getMp3Url(article.getVoice()), handler);
                    }
                    // Tags are comma-separated and get a "·" between neighbours, so "a,b,c"
                    // becomes [a, ·, b, ·, c] for setTags. Forwarded posts always hide tags.
                    if (article.getTags().equals("")) {
                        holder.setVisible(R.id.home_follow_tag_ll, false);
                    } else {
                        holder.setVisible(R.id.home_follow_tag_ll, true);
                        List<String> tags = new ArrayList<>();
                        String[] str = article.getTags().split(",");
                        for (int i = 0; i < str.length; i++) {
                            if (i == str.length - 1) {
                                tags.add(str[i]);
                            } else {
                                tags.add(str[i]);
                                tags.add("·");
                            }
                        }
                        holder.setTags(R.id.home_follow_tag, tags);
                    }
                } else {   //已转发
                    // For a forward, the post's own info is the reason line, or "转发了" (forwarded)
                    // when info is empty. The content line names the source doctor, and the
                    // forwarded fields fill the grey box.
                    holder.setVisible(R.id.home_follow_forward_reason, true);
                    holder.setBackgroundColor(R.id.home_follow_content_ll, 0xffEDEDED);
                    holder.setVisible(R.id.home_follow_content_ll, true);
                    holder.setVisible(R.id.home_follow_content, true);
                    holder.setVisible(R.id.home_follow_tag_ll, false);
                    if (article.getInfo().equals("")) {
                        holder.setText(R.id.home_follow_forward_reason, "转发了");
                    } else {
                        holder.setText(R.id.home_follow_forward_reason, article.getInfo());
                    }
                    holder.setText(R.id.home_follow_content, "转发自  " + article.getTransinfo().getDoc_name());
                    // Same rules as the original branch, but read from transinfo. The content box
                    // stays visible even when the forward has no title or images.
                    if (article.getTransinfo().getVoice().equals("0")) {   //无录音
                        holder.setVisible(R.id.home_follow_voice_ll, false);
                        if (article.getTransinfo().getTitle().equals("")) {   //无标题
                            holder.setVisible(R.id.home_follow_long_ll, false);
                        } else {
                            holder.setVisible(R.id.home_follow_long_ll, true);
                            holder.setText(R.id.home_follow_long_title, article.getTransinfo().getTitle());
                        }
                        if (article.getTransinfo().getImgs().equals("")) {   //无图
                            holder.setVisible(R.id.home_follow_imgs, false);
                        } else {   //有图
                            holder.setVisible(R.id.home_follow_imgs, true);
                            holder.setImageURI(R.id.home_follow_img, Urls.getImgUrlNormal(article.getTransinfo().getImgs().split(",")[0]));
                            holder.setText(R.id.home_follow_img_num, article.getTransinfo().getImgs().split(",").length + "");
                        }
                        if (article.getTransinfo().getInfo().equals("")) {  //无内容
                            holder.setVisible(R.id.home_follow_forward_content, false);
                        } else {  //有内容
                            holder.setVisible(R.id.home_follow_forward_content, true);
                            TextView tv_content = (TextView) holder.getView(R.id.home_follow_forward_content);
                            tv_content.setText("");
                            SpannableString ss_info;
                            if (article.getTransinfo().getInfo().length() > MyNumbers.ARTICLE_CONTENT) {
                                ss_info = new SpannableString(article.getTransinfo().getInfo().substring(0, MyNumbers.ARTICLE_CONTENT) + "...");
                            } else {
                                ss_info = new SpannableString(article.getTransinfo().getInfo());
                            }
                            SpannableString ss_all = new SpannableString("全文");
                            ss_all.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 0, ss_all.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            tv_content.append(ss_info);
                            if (article.getTransinfo().getInfo().length() > MyNumbers.ARTICLE_CONTENT) {
                                tv_content.append(ss_all);
                            }
                            tv_content.setHighlightColor(Color.TRANSPARENT);
                        }
                    } else {   //有录音
                        holder.setVisible(R.id.home_follow_voice_ll, true);
                        holder.setVisible(R.id.home_follow_long_ll, false);
                        holder.setVisible(R.id.home_follow_imgs, false);
                        holder.setVisible(R.id.home_follow_forward_content, false);
                        holder.setText(R.id.home_follow_voice_title, article.getTransinfo().getInfo());
                        CacheUtil.downloadSoundFile(application, Urls.getMp3Url(article.getTransinfo().getVoice()), handler);
                    }
                }
                //最下方
                holder.setVisible(R.id.home_follow_bottom, false);
                //点击图片
                holder.setOnClickListener(R.id.home_follow_imgs, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupWindow popupWindow;
                        if (article.getTransinfo().getDoc_id().equals("")) {
                            popupWindow = mPopUtils.initPopPhoto(article.getImgs().split(","));
                        } else {
                            popupWindow = mPopUtils.initPopPhoto(article.getTransinfo().getImgs().split(","));
                        }
                        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                    }
                });
                //更多操作
                holder.setOnClickListener(R.id.home_follow_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (((String) SPUtils.get(application, "login_user_type", "")).equals("1")) {
                            if (((String) SPUtils.get(application, "login_user_id", "")).equals(user_id)) {
                                new MaterialDialog.Builder(DoctorHomeMyActivity.this)
                                        .items("分享给朋友", "删除")
                                        .itemsCallback(new MaterialDialog.ListCallback() {
                                            @Override
                                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                                switch (which) {
                                                    case 0:
                                                        String share = article.getInfo();
                                                        // Share text is the post's own info even for
                                                        // forwards. Text longer than ARTICLE_SHARE is cut to
                                                        // ARTICLE_SHARE_CUT chars plus a suffix inviting
                                                        // download of the app.
                                                        if (share.length() > MyNumbers.ARTICLE_SHARE) {
                                                            share = share.substring(0, MyNumbers.ARTICLE_SHARE_CUT) + "…看更多请下载［医瓣app］";
                                                        }
                                                        // The app icon is the fallback image. It is replaced
                                                        // by the first image of the original or forwarded
                                                        // post when that post has one.
                                                        UMImage image = new UMImage(DoctorHomeMyActivity.this, R.mipmap.ic_launcher);
                                                        if (article.getTransinfo().getDoc_id().equals("")) {
                                                            if (!article.getImgs().equals("")) {
                                                                image = new UMImage(DoctorHomeMyActivity.this, Urls.getImgUrlNormal(article.getImgs().split(",")[0]));
                                                            }
                                                        } else {
                                                            if (!article.getTransinfo().getImgs().equals("")) {
                                                                image = new UMImage(DoctorHomeMyActivity.this, Urls.getImgUrlNormal(article.getTransinfo().getImgs().split(",")[0]));
                                                            }
                                                        }
                                                        // The share title is built from the author name
                                                        // info[0], and the link comes from the post id.
                                                        shareUm(MyStrings.getShareTitle(info[0]), share, image, Urls.getArticleShare(article.getId()));
                                                        break;
                                                    case 1:
                                                        new MaterialDialog.Builder(DoctorHomeMyActivity.this)
                                                                .content("确定删除这篇文章吗？")
                                                                .positiveText("确定")
                                                                .negativeText("取消")
                                                                .onAny(new MaterialDialog.SingleButtonCallback() {
                                                                    @Override
                                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                                        // Only the positive button deletes. The row position
                                                                        // is saved before the request so the reply handler
                                                                        // removes the same row.
                                                                        if (which.name().equals("POSITIVE")) {
                                                                            del_position = holder.getItemPosition();
                                                                            delete(article.getId());
                                                                        }
                                                                    }
                                                                }).show();
                                                        break;
                                                }
                                            }
                                        }).show();
                            }
                        } else {
                            // Users whose stored type is not "1" get share and report instead of
                            // delete.
                            new MaterialDialog.Builder(DoctorHomeMyActivity.this)
                                    .items("分享给朋友", "举报")
                                    .itemsCallback(new MaterialDialog.ListCallback() {
                                        @Override
                                        public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                            switch (which) {
                                                case 0:
                                                    String share = article.getInfo();
                                                    if (share.length() > MyNumbers.ARTICLE_SHARE) {
                                                        share = share.substring(0, MyNumbers.ARTICLE_SHARE_CUT) + "…看更多请下载［医瓣app］";
                                                    }
                                                    UMImage image = new UMImage(DoctorHomeMyActivity.this, R.mipmap.ic_launcher);
                                                    if (article.getTransinfo().getDoc_id().equals("")) {
                                                        if (!article.getImgs().equals("")) {
                                                            image = new UMImage(DoctorHomeMyActivity.this, Urls.getImgUrlNormal(article.getImgs().split(",")[0]));
                                                        }
                                                    } else {
                                                        if (!article.getTransinfo().getImgs().equals("")) {
                                                            image = new UMImage(DoctorHomeMyActivity.this, Urls.getImgUrlNormal(article.getTransinfo().getImgs().split(",")[0]));
                                                        }
                                                    }
                                                    shareUm(MyStrings.getShareTitle(info[0]), share, image, Urls.getArticleShare(article.getId()));
                                                    break;
                                                case 1:
                                                    // The report screen gets the author name, post id,
                                                    // the type "twitter" and the post's text.
                                                    Intent intent = new Intent(DoctorHomeMyActivity.this, ReportActivity.class);
                                                    intent.putExtra("name", info[0]);
                                                    intent.putExtra("id", article.getId());
                                                    intent.putExtra("type", "twitter");
                                                    intent.putExtra("content", article.getInfo());
                                                    startActivity(intent);
                                                    break;
                                            }
                                        }
                                    }).show();
                        }
                    }
                });
                //播放语音
                holder.setOnClickListener(R.id.home_follow_voice, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url;
                        if (article.getTransinfo().getDoc_id().equals("")) {
                            url = Urls.getMp3Url(article.getVoice());
                        } else {
                            url = Urls.getMp3Url(article.getTransinfo().getVoice());
                        }
                        try {
                            if (mediaPlayer != null) {
                                mediaPlayer.stop();
                                mediaPlayer.release();
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (image_playing != null) {
                                animationDrawable = (AnimationDrawable) image_playing.getDrawable();
                                animationDrawable.stop();
                                image_playing.setImageResource(R.mipmap.video_replay);
                                // Tapping the clip that is playing stops it and returns, so a tap
                                // toggles playback off. On the next tap the icon is a plain image,
                                // the cast throws and is caught, and this check is skipped, so the
                                // clip plays again.
                                if (url.equals(playing_voice)) {
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Nothing plays when the clip is not cached yet; the tap then has only
                        // stopped whatever was playing.
                        if (CacheUtil.checkSoundExist(url)) {
                            playing_voice = url;
                            holder.setImageDrawable(R.id.home_follow_voice, getResources().getDrawable(R.drawable.animation_voice));
                            ImageView imageView = (ImageView) holder.getView(R.id.home_follow_voice);
                            image_playing = (ImageView) holder.getView(R.id.home_follow_voice);
                            animationDrawable = (AnimationDrawable) imageView.getDrawable();
                            animationDrawable.start();
                            // A fresh player is needed because the previous one was released just
                            // above.
                            mediaPlayer = new MediaPlayer();
                            // The cached clip is looked up under a fixed directory, with the file
                            // named by the MD5 of its URL.
                            playMusic(new File("/mnt/sdcard/Yiban/sound_files", MD5.MD5Encode(url)), mediaPlayer);
                            // When the clip ends, the row's animation stops, the replay icon
                            // returns and the player is released. The field keeps the released
                            // player, and the next stop() on it throws and is caught.
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    ImageView imageView = (ImageView) holder.getView(R.id.home_follow_voice);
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
        // Tapping a row without a stored login opens the login screen. Otherwise the post opens by
        // its id taken from list at the tapped position.
        lv_article.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!(boolean) SPUtils.get(application, "login", false)) {
                    Intent intent = new Intent(DoctorHomeMyActivity.this, LoginFirstActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(DoctorHomeMyActivity.this, ArticleActivity.class);
                    intent.putExtra("id", list.get(position).getId());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Fills the header from doctor, home and page. It is called only for page-1 replies, so those
     * fields must already be set by the reply.
     */
    private void initData() {
        //设置基本信息
        tv_name2.setText(doctor.getUser_name());
        tv_name.setText(doctor.getUser_name());
        iv_head.setImageURI(Uri.parse(Urls.getHeadUrl(doctor.getUser_id())));
        tv_title.setText(doctor.getTitle());
        tv_department.setText(doctor.getDepart_name());
        tv_hospital.setText(doctor.getHos_name());
        tv_goodat.setText("擅长：" + doctor.getIlls_info());
        tv_fans.setText("粉丝：" + home.getAttention_count());
        // page.getRows() is shown as the doctor's total article count.
        tv_article.setText(page.getRows() + "篇文章");
    }

    //从接口加载数据
    private void loadData(int pageIndex) {
        // Set before sending so the reply or error handler knows which page the result belongs to.
        // The page size is fixed at 10.
        page_no = pageIndex;
        Map<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("page_size", "10");
        params.put("page_no", pageIndex + "");
        // The reply is delivered to requestHandler with what set to USER_G_DOC_INDEX, and errors
        // arrive as TaskType.ERROR.
        getStringVolley("users/g-doc-index", params, TaskType.USER_G_DOC_INDEX);
    }

    //加载下一页
    private void loadMore() {
        // Requests the next page while the current page is below the total. At or past the last
        // page, or before any page has arrived, the load-more state is finished with code 2.
        if (page != null) {
            // Example: p_no 2 of p_total 5 requests page 3, while p_no 5 of 5 ends the load-more.
            if (page.getP_no() < page.getP_total()) {
                loadData(page.getP_no() + 1);
            } else {
                ptrl.loadmoreFinish(PullToRefreshLayout.NO_MORE);
            }
        } else {
            ptrl.loadmoreFinish(PullToRefreshLayout.NO_MORE);
        }
    }

    /**
     * Sends the post id as tid. The reply arrives as DOC_D_TWITTER, which removes the row at
     * del_position.
     */
    private void delete(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("tid", id);
        getStringVolley("doc/d-twitter", params, TaskType.DOC_D_TWITTER);
    }

    /**
     * Overrides a supertype method and does nothing on this page.
     */
    @Override
    public void refresh(Object... param) {

    }

    @Override
    public void onScrollChanged(int scrollY) {
        // Alpha is the scroll offset divided by the header's measured height. With a 600px header,
        // scrollY 300 gives 0.5 and scrollY 600 gives 1. Math.abs keeps a negative overscroll
        // offset from producing a negative alpha.
        ll_top.setAlpha(Math.abs((float) scrollY / rl_head.getMeasuredHeight()));
    }

    /**
     * Required by ObservableScrollView.Callbacks; touch events need no handling here.
     */
    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent() {

    }

    @Override
    public void onClick(View v) {
        // Clicks before the first reply are ignored because doctor would still be null.
        if (home != null) {
            switch (v.getId()) {
                case R.id.doctor_home_my_share1:
                case R.id.doctor_home_my_share2:
                    //分享个人
                    mDialogUtils.showShare("share");
                    break;
                case R.id.doctor_home_my_img:
                case R.id.doctor_home_my_name:
                case R.id.doctor_home_my_introduction:
                    //跳转至医生介绍页
                    Intent intent = new Intent(this, DoctorIntroductionActivity.class);
                    intent.putExtra("user_id", doctor.getUser_id());
                    startActivity(intent);
                    break;
                // The booking settings screen opens without extras.
                case R.id.doctor_home_my_order:
                    //跳转至预约设置页面
                    Intent intent1 = new Intent(this, OrderSetActivity.class);
                    startActivity(intent1);
                    break;
            }
        }
    }

    /**
     * Prepares and starts the file synchronously on the calling thread. Any exception is printed
     * and not rethrown, so the caller gets no signal that playback failed.
     */
    private void playMusic(File file, MediaPlayer mediaPlayer) {
        try {
            Log.d("PageBbsActivity", "now playing music ...and file is " + file);
            mediaPlayer.setDataSource(file.getAbsolutePath());
            mediaPlayer.prepare(); //预加载音频
            mediaPlayer.start(); //播放
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
