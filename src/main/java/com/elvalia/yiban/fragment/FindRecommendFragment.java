/*
 * Shows a feed of recommended articles below a pager of hot tags, and lets the user play, share,
 * collect, like, forward, comment on, report or delete each article. On creation it builds the
 * views and requests the hot tags and page 1 of the feed. Each request code passed to
 * getStringVolley comes back as msg.what in requestHandler, whose switch updates list_recommend,
 * the pager pages or the pull-to-refresh state. Row actions save the row index in a position field
 * before sending a request or starting an activity. The reply or onActivityResult then reads that
 * index to patch the matching Article and redraw the list. One MediaPlayer and one playing icon
 * are shared by all rows; starting a clip first stops the previous one, and onStop releases the
 * player.
 */
package com.elvalia.yiban.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elvalia.yiban.R;
import com.elvalia.yiban.activity.ArticleActivity;
import com.elvalia.yiban.activity.ArticleEvalueActivity;
import com.elvalia.yiban.activity.ArticleForwardActivity;
import com.elvalia.yiban.activity.DoctorHomeActivity;
import com.elvalia.yiban.activity.DoctorHomeMyActivity;
import com.elvalia.yiban.activity.FindMoreActivity;
import com.elvalia.yiban.activity.LoginFirstActivity;
import com.elvalia.yiban.activity.ReportActivity;
import com.elvalia.yiban.adapter.ListCommonAdapter;
import com.elvalia.yiban.adapter.MyFragmentAdapter;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.base.BaseFragment;
import com.elvalia.yiban.base.MyNumbers;
import com.elvalia.yiban.base.MyStrings;
import com.elvalia.yiban.base.Urls;
import com.elvalia.yiban.model.Article;
import com.elvalia.yiban.model.ArticlePage;
import com.elvalia.yiban.model.Page;
import com.elvalia.yiban.model.SubscribeHot;
import com.elvalia.yiban.utils.CacheUtil;
import com.elvalia.yiban.utils.MD5;
import com.elvalia.yiban.utils.SPUtils;
import com.elvalia.yiban.utils.StringUtils;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.MyMesureListView;
import com.elvalia.yiban.view.ObservableScrollView;
import com.elvalia.yiban.view.refresh.PullToRefreshLayout;
import com.elvalia.yiban.view.refresh.PullableObservableScrollView;
import com.umeng.socialize.media.UMImage;
import com.zhy.magicviewpager.transformer.ScaleInTransformer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推荐
 */
public class FindRecommendFragment extends BaseFragment implements View.OnClickListener, ObservableScrollView.Callbacks {

    private View view;
    private PullToRefreshLayout ptrl;
    private PullableObservableScrollView scrollView;
    private TextView tv_more;
    private RelativeLayout rl_pager;
    private ViewPager pager;
    private LinearLayout ll_sticky_visible, ll_sticky_invisible;
    private MyMesureListView lv_recommend;

    private ListCommonAdapter adapter;
    /**
     * Last parsed RECOMMEND reply; its list is appended to list_recommend and its page info is
     * copied into page.
     */
    private ArticlePage all;
    /**
     * Paging info from the latest RECOMMEND reply. It stays null until the first reply arrives,
     * and loadMore treats null as having no further page.
     */
    private Page page;

    /**
     * Voice playback state shared by every row: the running animation, the single player, and the
     * icon of the row whose clip was started last.
     */
    private AnimationDrawable animationDrawable;
    private MediaPlayer mediaPlayer;
    private ImageView image_playing;

    /**
     * Hot tags from the DETAIL reply. Index i here is also the index of pager page i, which
     * subscribe relies on.
     */
    private List<SubscribeHot> list = new ArrayList<>();
    private List<Fragment> list_pager_fragment = new ArrayList<>();
    private MyFragmentAdapter adapter_pager;
    /**
     * Rows shown by adapter. The code only changes this list in place (clear, addAll, set, remove)
     * and then calls notifyDataSetChanged.
     */
    private List<Article> list_recommend = new ArrayList<>();
    /**
     * Page most recently requested by loadData. The RECOMMEND and error cases read it to choose
     * between finishing a refresh and finishing a load-more.
     */
    private int page_no = 1;  //页数ID
    /**
     * URL of the clip started last. A second tap on that same clip only stops it.
     */
    private String playing_voice = "";
    /**
     * Request codes passed to getStringVolley and matched against msg.what. They must differ from
     * each other and from -1, which the handler uses for errors.
     */
    private final int DETAIL = 58;
    private final int RECOMMEND = 75;
    private final int COLLECTION = 35;
    private final int ZAN = 37;
    private final int DELETE = 108;
    private final int SUBSCRIBE = 57;
    /**
     * Indexes into list_recommend taken when a row action starts and read when its reply or
     * activity result arrives.
     */
    private int collection_position, zan_position, evalue_position, del_position;  //收藏、点赞、评论、删除
    /**
     * Row index of the article opened in ArticleActivity, used by request code 2 in
     * onActivityResult.
     */
    private int intent_position;  //跳转
    /**
     * Pager page whose tag is being subscribed; the SUBSCRIBE reply notifies that page.
     */
    private int sub_position;  //订阅

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_find_recommend, container, false);
        // The handler must exist before the two requests are sent, and the views before replies
        // arrive, because the reply cases touch ptrl, adapter and pager.
        initHandler();
        initView();
        getDetail();
        loadData(1);
        return view;
    }

    private void initHandler() {
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Every reply dismisses the activity's loading dialog if there is one, whatever
                // its code, errors included.
                if (baseActivity.loadingDialog != null) {
                    baseActivity.loadingDialog.dismiss();
                }
                switch (msg.what) {
                    case DETAIL: //获取详情
                        // A DETAIL reply replaces the hot tag list, and initData rebuilds every
                        // pager page from it.
                        list = SubscribeHot.getList((String) msg.obj);
                        initData();
                        break;
                    case RECOMMEND: //获取推荐信息
                        // Page 1 means a fresh load: old rows are cleared and the refresh finishes
                        // with 0. Any later page keeps the old rows and finishes the load-more
                        // instead.
                        if (page_no == 1) {
                            if (list_recommend != null) {
                                list_recommend.clear();
                            }
                            ptrl.refreshFinish(0);
                        } else {
                            ptrl.loadmoreFinish(0);
                        }
                        all = ArticlePage.getPage((String) msg.obj);
                        // For example, after page 1 gives 10 rows, a page 2 reply adds its rows
                        // after them as indexes 10 onward.
                        list_recommend.addAll(all.getList());
                        // loadMore compares this page's P_no with P_total to decide whether to ask
                        // for another page.
                        page = all.getPage();
                        adapter.notifyDataSetChanged();
                        break;
                    case COLLECTION: //收藏
                        // A reply is taken as a successful toggle, and the local state flips from
                        // its previous value. For example, is_collect 0 with collect 4 becomes
                        // is_collect 1 with collect 5; the reverse gives 0 and 3.
                        Article a_colloction = list_recommend.get(collection_position);
                        if (a_colloction.getIs_collect() == 0) {
                            ToastUtil.showShort(application, "收藏成功");
                            a_colloction.setIs_collect(1);
                            a_colloction.setCollect(a_colloction.getCollect() + 1);
                        } else {
                            ToastUtil.showShort(application, "取消收藏成功");
                            a_colloction.setIs_collect(0);
                            a_colloction.setCollect(a_colloction.getCollect() - 1);
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    case ZAN: //点赞
                        // Same toggle as collecting. For example, is_zan 1 with zan 7 becomes
                        // is_zan 0 with zan 6, shown with the "取消点赞成功" toast.
                        Article a_zan = list_recommend.get(zan_position);
                        if (a_zan.getIs_zan() == 0) {
                            ToastUtil.showShort(application, "点赞成功");
                            a_zan.setIs_zan(1);
                            a_zan.setZan(a_zan.getZan() + 1);
                        } else {
                            ToastUtil.showShort(application, "取消点赞成功");
                            a_zan.setIs_zan(0);
                            a_zan.setZan(a_zan.getZan() - 1);
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    case SUBSCRIBE:
                        ((FindPagerFragment) list_pager_fragment.get(sub_position)).setSubscribe();
                        break;
                    case DELETE:
                        ToastUtil.showShort(application, "删除成功");
                        // del_position was taken when the user confirmed the delete dialog.
                        list_recommend.remove(del_position);
                        adapter.notifyDataSetChanged();
                        break;
                    // Error replies carry a message string. The gesture that started the request
                    // is finished: the refresh for page 1, the load-more for later pages.
                    case -1: //错误返回
                        ToastUtil.showShort(application, (String) msg.obj);
                        if (page_no == 1) {
                            ptrl.refreshFinish(1);
                        } else {
                            ptrl.loadmoreFinish(1);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onStop() {
        super.onStop();
        // stop on a player that was already released throws IllegalStateException, which is caught
        // here. The completion listener also releases the player.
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
                // Stops the icon animation and shows the replay image. The broad catch covers the
                // cast when the icon no longer holds an AnimationDrawable.
                animationDrawable = (AnimationDrawable) image_playing.getDrawable();
                animationDrawable.stop();
                image_playing.setImageResource(R.mipmap.video_replay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        ptrl = (PullToRefreshLayout) view.findViewById(R.id.find_recommend_ptrl);
        scrollView = (PullableObservableScrollView) view.findViewById(R.id.find_recommend_scroll);
        tv_more = (TextView) view.findViewById(R.id.find_recommend_more);
        rl_pager = (RelativeLayout) view.findViewById(R.id.find_recommend_pager_rl);
        pager = (ViewPager) view.findViewById(R.id.find_recommend_pager);
        ll_sticky_visible = (LinearLayout) view.findViewById(R.id.find_recommend_sticky_visible);
        ll_sticky_invisible = (LinearLayout) view.findViewById(R.id.find_recommend_sticky_invisible);
        lv_recommend = (MyMesureListView) view.findViewById(R.id.find_recommend_list);

        scrollView.setDown_pullable(false);
        // Scroll positions from the scroll view reach onScrollChanged, which pins the sticky
        // header.
        scrollView.setCallbacks(this);
        // Each layout pass can move ll_sticky_invisible without any scroll. Re-running
        // onScrollChanged with the current scroll keeps the header in line after content changes.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onScrollChanged(scrollView.getScrollY());
            }
        });

        // Only load-more sends requests here; onRefresh is empty, so page 1 is loaded only from
        // onCreateView.
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            }
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                loadMore();
            }
        });

        // Every touch on the pager container is handed to the pager, and the pager's return value
        // decides whether the touch counts as handled.
        rl_pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return pager.dispatchTouchEvent(event);
            }
        });

        tv_more.setOnClickListener(this);

        // convert binds one Article into an item_home_follow row each time the adapter draws that
        // row.
        adapter = new ListCommonAdapter<Article>(baseActivity, R.layout.item_home_follow, list_recommend) {
            @Override
            public void convert(final ViewHolder holder, final Article article) {
                //处理handler
                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 1:
                                holder.setText(R.id.home_follow_voice_duration, StringUtils.formatDuration(msg.arg1));
                                break;
                            default:
                                break;
                        }
                    }
                };
                //用户信息以|分隔
                final String[] info = article.getUinfo().split("\\|");
                holder.setImageURI(R.id.home_follow_head_img, Urls.getHeadUrl(article.getUid()));
                holder.setText(R.id.home_follow_doctor_name, info[0]);
                if (info.length > 2) {
                    holder.setText(R.id.home_follow_doctor_department, info[1] + "  " + info[2]);
                } else if (info.length > 1) {
                    holder.setText(R.id.home_follow_doctor_department, info[1]);
                }
                holder.setText(R.id.home_follow_time, StringUtils.friendly_time(StringUtils.getDateToString2(article.getAdd_time())));
                // Forward fields are hidden and the content block gets a white background in every
                // row of this feed.
                holder.setVisible(R.id.home_follow_forward_reason, false);
                holder.setVisible(R.id.home_follow_forward_content, false);
                holder.setBackgroundColor(R.id.home_follow_content_ll, getResources().getColor(R.color.white));
                // A voice value of "0" marks a text article. Any other value is the clip id that
                // Urls.getMp3Url turns into a URL.
                if (article.getVoice().equals("0")) {
                    holder.setVisible(R.id.home_follow_voice_ll, false);
                    //查看有无标题
                    if (article.getTitle().equals("")) {
                        holder.setVisible(R.id.home_follow_long_ll, false);
                    } else {
                        holder.setVisible(R.id.home_follow_long_ll, true);
                        holder.setText(R.id.home_follow_long_title, article.getTitle());
                    }
                    //查看有无图片
                    if (article.getImgs().equals("")) {
                        holder.setVisible(R.id.home_follow_imgs, false);
                        //判断标题是否为空
                        if (article.getTitle().equals("")) {
                            holder.setVisible(R.id.home_follow_content_ll, false);
                        } else {
                            holder.setVisible(R.id.home_follow_content_ll, true);
                        }
                    } else {
                        holder.setVisible(R.id.home_follow_imgs, true);
                        holder.setVisible(R.id.home_follow_content_ll, true);
                        // imgs is a comma-separated list. For example, "a,b,c" shows image a with
                        // count "3".
                        holder.setImageURI(R.id.home_follow_img, Urls.getImgUrlNormal(article.getImgs().split(",")[0]));
                        holder.setText(R.id.home_follow_img_num, "" + article.getImgs().split(",").length);
                    }
                    //查看有无文字
                    if (article.getInfo().equals("")) {
                        holder.setVisible(R.id.home_follow_content, false);
                    } else {
                        holder.setVisible(R.id.home_follow_content, true);
                        TextView tv_content = (TextView) holder.getView(R.id.home_follow_content);
                        // append adds to whatever the view already holds, so the text is cleared
                        // first.
                        tv_content.setText("");
                        SpannableString ss_info;
                        // Text longer than MyNumbers.ARTICLE_CONTENT is cut to that many
                        // characters plus "...". The blue "全文" link is appended only in that case.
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
                        // A highlight color of 0 is fully transparent, so the text is not tinted
                        // when touched.
                        tv_content.setHighlightColor(0);
                    }
                } else {
                    // Voice rows show only the player block, with the article text as the clip
                    // title. Each bind starts a download of the clip through CacheUtil.
                    holder.setVisible(R.id.home_follow_content_ll, true);
                    holder.setVisible(R.id.home_follow_voice_ll, true);
                    holder.setVisible(R.id.home_follow_long_ll, false);
                    holder.setVisible(R.id.home_follow_imgs, false);
                    holder.setVisible(R.id.home_follow_content, false);
                    holder.setText(R.id.home_follow_voice_title, article.getInfo());
                    CacheUtil.downloadSoundFile(application, Urls.getMp3Url(article.getVoice()), handler);
                }
                //查看有无标签
                if (article.getTags().equals("")) {
                    holder.setVisible(R.id.home_follow_tag_ll, false);
                } else {
                    holder.setVisible(R.id.home_follow_tag_ll, true);
                    List<String> tags = new ArrayList<>();
                    // Tags are joined with a dot between them. For example, "a,b,c" becomes [a, ·,
                    // b, ·, c], and a single tag gets no dot.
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

                // User type "1" sees a forward count and forwarded icon in the collection slot.
                // Its click handler forwards instead of collecting. Other users see the collect
                // count and state.
                if (((String) SPUtils.get(application, "login_user_type", "")).equals("1")) {
                    if (article.getTransmit() == 0) {
                        holder.setText(R.id.home_follow_collection_text, "转发");
                    } else {
                        holder.setText(R.id.home_follow_collection_text, "" + article.getTransmit());
                    }
                    if (article.getIs_trans() == 0) {
                        holder.setImageResource(R.id.home_follow_collection_img, R.mipmap.icon_forward_small_off);
                    } else {
                        holder.setImageResource(R.id.home_follow_collection_img, R.mipmap.icon_forward_small_on);
                    }
                } else {
                    //收藏
                    if (article.getCollect() == 0) {
                        holder.setText(R.id.home_follow_collection_text, "收藏");
                    } else {
                        holder.setText(R.id.home_follow_collection_text, "" + article.getCollect());
                    }
                    if (article.getIs_collect() == 0) {
                        holder.setImageResource(R.id.home_follow_collection_img, R.mipmap.icon_follow_small_off);
                    } else {
                        holder.setImageResource(R.id.home_follow_collection_img, R.mipmap.icon_follow_small_on);
                    }
                }
                //评论
                if (article.getComcount() == 0) {
                    holder.setText(R.id.home_follow_evalue_text, "评论");
                } else {
                    holder.setText(R.id.home_follow_evalue_text, "" + article.getComcount());
                }
                //赞
                if (article.getZan() == 0) {
                    holder.setText(R.id.home_follow_zan_text, "赞");
                } else {
                    holder.setText(R.id.home_follow_zan_text, "" + article.getZan());
                }
                if (article.getIs_zan() == 0) {
                    holder.setImageResource(R.id.home_follow_zan_img, R.mipmap.icon_zan_small);
                } else {
                    holder.setImageResource(R.id.home_follow_zan_img, R.mipmap.icon_zan_small_on);
                }
                //监听器
                holder.setOnClickListener(R.id.home_follow_head_img, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a type "1" user tapping their own avatar opens
                        // DoctorHomeMyActivity; anyone else opens DoctorHomeActivity with the
                        // author id.
                        if (((String) SPUtils.get(application, "login_user_type", "")).equals("1") && ((String) SPUtils.get(application, "login_user_id", "")).equals(article.getUid())) {
                            Intent intent = new Intent(application, DoctorHomeMyActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(application, DoctorHomeActivity.class);
                            intent.putExtra("id", article.getUid());
                            startActivity(intent);
                        }
                    }
                });
                //点击看大图
                holder.setOnClickListener(R.id.home_follow_imgs, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens a photo popup over the whole window with every image id from the
                        // comma-separated list.
                        PopupWindow popupWindow = mPopUtils.initPopPhoto(article.getImgs().split(","));
                        popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                    }
                });
                //点击分享更多
                holder.setOnClickListener(R.id.home_follow_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a login the menu is replaced by the login screen. Otherwise the
                        // menu offers share and delete for the author's own article, share,
                        // collect and report for another article seen by a type "1" user, and
                        // share and report for everyone else.
                        if (!(boolean) SPUtils.get(application, "login", false)) {
                            Intent intent = new Intent(baseActivity, LoginFirstActivity.class);
                            startActivity(intent);
                        } else {
                            if (((String) SPUtils.get(application, "login_user_type", "")).equals("1")) {
                                if (((String) SPUtils.get(application, "login_user_id", "")).equals(article.getUid())) {
                                    new MaterialDialog.Builder(getActivity())
                                            .items("分享给朋友", "删除")
                                            .itemsCallback(new MaterialDialog.ListCallback() {
                                                @Override
                                                public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                                    switch (which) {
                                                        case 0: //分享
                                                            String s = article.getInfo();
                                                            // Share text longer than MyNumbers.ARTICLE_SHARE is
                                                            // cut to MyNumbers.ARTICLE_SHARE_CUT characters plus
                                                            // the download note. The image is the launcher icon
                                                            // unless the article has images, in which case the
                                                            // first one is used.
                                                            if (s.length() > MyNumbers.ARTICLE_SHARE) {
                                                                s = s.substring(0, MyNumbers.ARTICLE_SHARE_CUT) + "…看更多请下载［医瓣app］";
                                                            }
                                                            UMImage image = new UMImage(baseActivity, R.mipmap.ic_launcher);//分享图片
                                                            if (!article.getImgs().equals("")) {
                                                                image = new UMImage(baseActivity, Urls.getImgUrlNormal(article.getImgs().split(",")[0]));
                                                            }
                                                            baseActivity.shareUm(MyStrings.getShareTitle(info[0]), s, image, Urls.getArticleShare(article.getId()));
                                                            break;
                                                        case 1: //删除
                                                            new MaterialDialog.Builder(getActivity())
                                                                    .content("确定删除这篇文章吗？")
                                                                    .positiveText("确定")
                                                                    .negativeText("取消")
                                                                    .onAny(new MaterialDialog.SingleButtonCallback() {
                                                                        @Override
                                                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                                            // onAny fires for both buttons, so only the positive
                                                                            // one deletes. The row index is read at confirm
                                                                            // time.
                                                                            if (which.name().equals("POSITIVE")) {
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
                                    new MaterialDialog.Builder(getActivity())
                                            .items("分享给朋友", "收藏", "举报")
                                            .itemsCallback(new MaterialDialog.ListCallback() {
                                                @Override
                                                public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                                    switch (which) {
                                                        case 0: //分享
                                                            // Share text is built the same way as in the
                                                            // author's own menu, cut when longer than
                                                            // ARTICLE_SHARE.
                                                            String s = article.getInfo();
                                                            if (s.length() > MyNumbers.ARTICLE_SHARE) {
                                                                s = s.substring(0, MyNumbers.ARTICLE_SHARE_CUT) + "…看更多请下载［医瓣app］";
                                                            }
                                                            UMImage image = new UMImage(baseActivity, R.mipmap.ic_launcher);//分享图片
                                                            if (!article.getImgs().equals("")) {
                                                                image = new UMImage(baseActivity, Urls.getImgUrlNormal(article.getImgs().split(",")[0]));
                                                            }
                                                            baseActivity.shareUm(MyStrings.getShareTitle(info[0]), s, image, Urls.getArticleShare(article.getId()));
                                                            break;
                                                        case 1: //收藏
                                                            // Collecting from this menu uses the same request
                                                            // and toggle as the collection button.
                                                            collection_position = holder.getItemPosition();
                                                            setCollection(article.getId());
                                                            break;
                                                        case 2: //举报
                                                            // The report screen gets the author name, article
                                                            // id, the type "twitter" and the full article text.
                                                            Intent intent = new Intent(getActivity(), ReportActivity.class);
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
                                new MaterialDialog.Builder(getActivity())
                                        .items("分享给朋友", "举报")
                                        .itemsCallback(new MaterialDialog.ListCallback() {
                                            @Override
                                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                                switch (which) {
                                                    case 0: //分享
                                                        // Share text is built the same way as in the other
                                                        // two menus.
                                                        String s = article.getInfo();
                                                        if (s.length() > MyNumbers.ARTICLE_SHARE) {
                                                            s = s.substring(0, MyNumbers.ARTICLE_SHARE_CUT) + "…看更多请下载［医瓣app］";
                                                        }
                                                        UMImage image = new UMImage(baseActivity, R.mipmap.ic_launcher);//分享图片
                                                        if (!article.getImgs().equals("")) {
                                                            image = new UMImage(baseActivity, Urls.getImgUrlNormal(article.getImgs().split(",")[0]));
                                                        }
                                                        baseActivity.shareUm(MyStrings.getShareTitle(info[0]), s, image, Urls.getArticleShare(article.getId()));
                                                        break;
                                                    case 1: //举报
                                                        // Report uses the same extras as in the menu for
                                                        // type "1" users.
                                                        Intent intent = new Intent(getActivity(), ReportActivity.class);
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
                //点击语音播放
                holder.setOnClickListener(R.id.home_follow_voice, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any running clip is stopped and released, and the previous icon is
                        // reset. If that icon belonged to this same URL, the tap ends here, so a
                        // second tap works as stop.
                        String url = Urls.getMp3Url(article.getVoice());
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
                                // This early return is reached only when an icon was playing;
                                // otherwise a tap on the same URL starts it again.
                                if (url.equals(playing_voice)) {
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Plays only when the clip is already cached. Otherwise the tap does
                        // nothing, since downloading was started when the row was bound.
                        if (CacheUtil.checkSoundExist(url)) {
                            playing_voice = url;
                            holder.setImageDrawable(R.id.home_follow_voice, getResources().getDrawable(R.drawable.animation_voice));
                            ImageView imageView = (ImageView) holder.getView(R.id.home_follow_voice);
                            image_playing = (ImageView) holder.getView(R.id.home_follow_voice);
                            animationDrawable = (AnimationDrawable) imageView.getDrawable();
                            animationDrawable.start();
                            mediaPlayer = new MediaPlayer();
                            // Plays the file named by the MD5 of the URL in the sound_files
                            // directory, using a new player stored in the shared field.
                            playMusic(new File("/mnt/sdcard/Yiban/sound_files", MD5.MD5Encode(url)), mediaPlayer);
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    // When the clip ends, the row's animation stops, the replay
                                    // icon is shown and the player is released.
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
                //评论
                holder.setOnClickListener(R.id.home_follow_evalue, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!(boolean) SPUtils.get(application, "login", false)) {
                            Intent intent = new Intent(getActivity(), LoginFirstActivity.class);
                            startActivity(intent);
                        } else {
                            // Request code 1 lets onActivityResult add one to this row's comment
                            // count.
                            evalue_position = holder.getItemPosition();
                            Intent intent = new Intent(getActivity(), ArticleEvalueActivity.class);
                            intent.putExtra("from", 1);
                            intent.putExtra("id", article.getId());
                            intent.putExtra("doc_id", article.getUid());
                            startActivityForResult(intent, 1);
                        }
                    }
                });
                //收藏或转发
                holder.setOnClickListener(R.id.home_follow_collection, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!(boolean) SPUtils.get(application, "login", false)) {
                            Intent intent = new Intent(getActivity(), LoginFirstActivity.class);
                            startActivity(intent);
                        } else {
                            // Type "1" users open the forward screen with the whole article.
                            // Others send the collect toggle for this row.
                            if (((String) SPUtils.get(application, "login_user_type", "")).equals("1")) {
                                Intent intent = new Intent(getActivity(), ArticleForwardActivity.class);
                                intent.putExtra("article", article);
                                startActivity(intent);
                            } else {
                                collection_position = holder.getItemPosition();
                                setCollection(article.getId());
                            }
                        }
                    }
                });
                //赞
                holder.setOnClickListener(R.id.home_follow_zan, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!(boolean) SPUtils.get(application, "login", false)) {
                            Intent intent = new Intent(getActivity(), LoginFirstActivity.class);
                            startActivity(intent);
                        } else {
                            // Sends the like toggle; the ZAN reply flips is_zan and adjusts the
                            // count for this row.
                            zan_position = holder.getItemPosition();
                            setZan(article.getId());
                        }
                    }
                });
            }
        };
        //跳转到详情
        lv_recommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Request code 2 lets onActivityResult replace or remove this row using the saved
                // index.
                intent_position = position;
                Intent intent = new Intent(getActivity(), ArticleActivity.class);
                intent.putExtra("id", list_recommend.get(position).getId());
                startActivityForResult(intent, 2);
            }
        });
        lv_recommend.setAdapter(adapter);
    }

    private void initData() {
        // Keeps every hot tag page alive offscreen, so pages are not rebuilt while paging.
        pager.setOffscreenPageLimit(list.size());
        // Each DETAIL response replaces the pager fragments; each gets its index i. The pages are
        // nested in this fragment, so its child manager holds them; the pages of an earlier
        // response leave it, or the pager would show them again in place of the new ones.
        if (!list_pager_fragment.isEmpty()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            for (Fragment f : list_pager_fragment) {
                transaction.remove(f);
            }
            transaction.commitNowAllowingStateLoss();
            list_pager_fragment.clear();
        }
        // Page i is built from hot tag i, so pager indexes match indexes in list.
        for (int i = 0; i < list.size(); i++) {
            list_pager_fragment.add(FindPagerFragment.instance(list.get(i), i));
        }
        //处理adapter
        adapter_pager = new MyFragmentAdapter(getChildFragmentManager(), list_pager_fragment);
        pager.setAdapter(adapter_pager);
        // true draws pages in reverse order while ScaleInTransformer scales them during paging.
        pager.setPageTransformer(true, new ScaleInTransformer());
    }

    private void getDetail() {
        Map<String, String> params = new HashMap<>();
        // Sends the hot tag request; the reply is handled by the DETAIL case.
        getStringVolley("users/g-hot-tags", params, DETAIL, 1);
    }

    private void loadData(int page_no) {
        // The requested page is stored before sending, so the reply and any error know whether a
        // refresh or a load-more is finishing.
        this.page_no = page_no;
        Map<String, String> params = new HashMap<>();
        // Pages hold 10 rows. For example, loadMore after a reply with P_no 2 asks for page_no 3.
        params.put("page_size", "10");
        params.put("page_no", "" + page_no);
        getStringVolley("users/g-recommend-twi", params, RECOMMEND);
    }

    /**
     * The next page is fetched while p_no is below p_total, so p_no 2 of 5 loads page 3. At or
     * past the last page, or before any page info exists, load-more finishes with state 2.
     */
    private void loadMore() {
        if (page != null) {
            if (page.getP_no() < page.getP_total()) {
                loadData(page.getP_no() + 1);
            }  else {
                ptrl.loadmoreFinish(2);
            }
        } else {
            ptrl.loadmoreFinish(2);
        }
    }

    /**
     * The same request is sent to both collect and uncollect; the COLLECTION case flips the local
     * state after the reply.
     */
    private void setCollection(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("t_id", id);
        getStringVolley("users/a-collect", params, COLLECTION);
    }

    /**
     * Like and unlike share this request; the ZAN case flips the local state.
     */
    private void setZan(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("t_id", id);
        getStringVolley("users/a-zan", params, ZAN);
    }

    /**
     * This request names the article id tid, where the collect and like requests use t_id.
     */
    private void delete(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("tid", id);
        getStringVolley("doc/d-twitter", params, DELETE);
    }

    /**
     * Subscribes the hot tag shown on the given pager page; its page shows "已订阅" once done.
     */
    public void subscribe(int position) {
        sub_position = position;
        Map<String, String> params = new HashMap<>();
        // position is a pager index and also an index into list, since initData builds the pages
        // in list order.
        params.put("id", list.get(position).getId());
        getStringVolley("users/a-tag", params, SUBSCRIBE);
    }

    @Override
    public void onFragmentInteraction(Object... param) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request codes match the startActivityForResult calls: 1 from the comment button, 2
        // from a row tap.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Result 1 from the comment screen means one comment was added, so the row's count
                // goes up by one.
                if (resultCode == 1) {
                    Article a = list_recommend.get(evalue_position);
                    a.setComcount(a.getComcount() + 1);
                    adapter.notifyDataSetChanged();
                }
                break;
            case 2:
                if (resultCode == 1) {
                    // Result 1 from the detail screen returns the updated article under "article",
                    // which replaces the row. Result 2 removes the row.
                    Article article = (Article) data.getSerializableExtra("article");
                    list_recommend.set(intent_position, article);
                    adapter.notifyDataSetChanged();
                } else if (resultCode == 2) {
                    list_recommend.remove(intent_position);
                    adapter.notifyDataSetChanged();
                }
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // The "more" label is the only view whose click is sent to this listener; it opens
        // FindMoreActivity.
        switch (v.getId()) {
            case R.id.find_recommend_more: //更多
                Intent intent = new Intent(baseActivity, FindMoreActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Required by ObservableScrollView.Callbacks; touch down needs no handling here.
     */
    @Override
    public void onDownMotionEvent() {

    }

    /**
     * Required by ObservableScrollView.Callbacks; touch up and cancel need no handling here.
     */
    @Override
    public void onUpOrCancelMotionEvent() {

    }

    @Override
    public void onScrollChanged(int scrollY) {
        // The visible header sits at the placeholder's top until the scroll passes it, then
        // follows the scroll. For example, with a placeholder top of 600, scrollY 200 gives 600
        // and scrollY 900 gives 900, which keeps it at the top of the viewport.
        ll_sticky_visible.setTranslationY(Math.max(ll_sticky_invisible.getTop(), scrollY));
    }

    private void playMusic(File file, MediaPlayer mediaPlayer) {
        try {
            Log.d("PageBbsActivity", "now playing music ...and file is " + file);
            // prepare runs synchronously before start. Any failure is printed and leaves the
            // player unstarted.
            mediaPlayer.setDataSource(file.getAbsolutePath());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
