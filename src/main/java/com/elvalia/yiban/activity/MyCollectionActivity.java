/*
 * Shows the signed-in user's collected articles in a pull-to-refresh list, fetched from
 * users/g-collect ten at a time. Each row can be liked, collected or forwarded, commented on,
 * shared, reported, deleted, opened or played as voice. Network calls go through getStringVolley
 * with a TaskType, and the handler built in initHandler applies each outcome to the shared list
 * and refreshes the adapter. Because outcomes arrive later, click handlers first store the row
 * index in a position field, and the handler or onActivityResult reads it back. One MediaPlayer
 * field serves every row, so starting a voice stops the previous one, and onStop releases it.
 */
package com.elvalia.yiban.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.OnItemClickListener;
import com.elvalia.yiban.adapter.RecyclerCommonAdapter;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.MyNumbers;
import com.elvalia.yiban.base.MyStrings;
import com.elvalia.yiban.base.TaskType;
import com.elvalia.yiban.base.Urls;
import com.elvalia.yiban.model.Article;
import com.elvalia.yiban.model.ArticlePage;
import com.elvalia.yiban.model.Page;
import com.elvalia.yiban.utils.CacheUtil;
import com.elvalia.yiban.utils.MD5;
import com.elvalia.yiban.utils.SPUtils;
import com.elvalia.yiban.utils.StringUtils;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.refresh.PullToRefreshLayout;
import com.elvalia.yiban.view.refresh.PullableRecyclerView;
import com.umeng.socialize.media.UMImage;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的收藏
 */
public class MyCollectionActivity extends BaseActivity {
    /**
     * Hosts the list; its refresh and load-more callbacks call loadData and loadMore, and the
     * USER_G_COLLECT case ends each gesture with refreshFinish or loadmoreFinish.
     */
    private PullToRefreshLayout ptrl;
    private PullableRecyclerView rv_collection;//收藏列表
    private MyAdapter myadapter;//适配器
    /**
     * Backing list handed to the adapter by reference in initView, so the handler and
     * onActivityResult change it in place and then call notifyDataSetChanged instead of passing a
     * new list.
     */
    private List<Article> list = new ArrayList<>();

    /**
     * Row indexes saved when a request or child screen starts and read when its outcome arrives:
     * del_position for DOC_D_TWITTER, collection_position for USER_A_COLLECT, zan_position for
     * USER_A_ZAN, evalue_position for request code 1 and intent_position for request code 2.
     */
    private int del_position;
    private int collection_position;
    private int zan_position;
    private int evalue_position;
    private int intent_position;//当前操作博文位置

    /**
     * Page number of the request last sent; the USER_G_COLLECT case reads it to choose between
     * replacing the list (page 1) and appending to it.
     */
    private int page_no = 1;
    /**
     * Paging info from the newest page, null until the first page arrives; loadMore compares its
     * P_no with P_total.
     */
    private Page page;//分页信息
    private ArticlePage all;

    /**
     * One player shared by every row; it is released by onStop, by each completed clip and by each
     * voice click, and a fresh one is created for each play.
     */
    private MediaPlayer mediaPlayer;//播放器
    /**
     * Voice icon of the row now playing, so the next click or onStop can stop its animation and
     * restore the replay image; playing_voice holds that row's mp3 URL so a second click on the
     * same voice only stops it.
     */
    private ImageView image_playing;
    private AnimationDrawable animationDrawable;

    private String playing_voice = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        mediaPlayer = new MediaPlayer();
        initHandler();
        initView();
        loadData(1);
    }

    /**
     * Builds requestHandler, which receives each request's outcome under the TaskType given to
     * getStringVolley; an ERROR message carries the text to show in msg.obj.
     */
    private void initHandler() {
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case TaskType.ERROR:
                        ToastUtil.showShort(application, (String) msg.obj);
                        break;
                    case TaskType.USER_A_COLLECT:
                        // Collecting from this screen is handled as removing the collection, so
                        // the row saved in collection_position leaves the list.
                        list.remove(collection_position);
                        ToastUtil.showShort(application, "取消收藏成功");
                        myadapter.notifyDataSetChanged();
                        break;
                    case TaskType.USER_G_COLLECT:
                        // Page 1 means a refresh, so old rows are cleared before the new ones are
                        // added; any other page closes the load-more gesture and keeps the rows
                        // already shown.
                        if (page_no == 1) {
                            if (list != null) {
                                list.clear();
                            }
                            ptrl.refreshFinish(0);
                        } else {
                            ptrl.loadmoreFinish(0);
                        }
                        // msg.obj is the reply body as a String; getPage parses it into rows and
                        // paging info, and page is replaced so the next loadMore continues from
                        // this page.
                        all = ArticlePage.getPage((String) msg.obj);
                        list.addAll(all.getList());
                        page = all.getPage();
                        myadapter.notifyDataSetChanged();
                        // Checked after adding, so the empty-data toast appears only when the list
                        // is still empty, such as a first page with no rows.
                        if (list.size() == 0) {
                            ToastUtil.showShort(application, "暂无数据");
                        }
                        break;
                    case TaskType.USER_A_ZAN:
                        // The like toggles on the local is_zan flag: zan 5 with is_zan 0 becomes
                        // zan 6, is_zan 1, and a second like returns it to 5 and 0. The count is
                        // changed locally, not read from msg.obj.
                        Article article = list.get(zan_position);
                        if (article.getIs_zan() == 0) {
                            ToastUtil.showShort(application, "点赞成功");
                            article.setIs_zan(1);
                            article.setZan(article.getZan() + 1);
                        } else {
                            ToastUtil.showShort(application, "取消点赞成功");
                            article.setIs_zan(0);
                            article.setZan(article.getZan() - 1);
                        }
                        myadapter.notifyDataSetChanged();
                        break;
                    case TaskType.DOC_D_TWITTER:
                        // The delete was accepted, so the row stored in del_position by the
                        // confirm dialog is removed.
                        ToastUtil.showShort(application, "删除成功");
                        list.remove(del_position);
                        myadapter.notifyDataSetChanged();
                        break;
                }
            }
        };
    }

    /**
     * 窗体离开时释放播放器.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Same stop-then-release guard as the voice click, so a player already released by a
        // finished clip still reaches release here through the catch.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mediaPlayer.release();
        }
        try {
            // If the icon no longer holds an AnimationDrawable, the cast throws and the broad
            // catch only logs it, so the activity still stops normally.
            if (image_playing != null) {
                animationDrawable = (AnimationDrawable) image_playing.getDrawable();
                animationDrawable.stop();
                image_playing.setImageResource(R.mipmap.video_replay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {//初始化页面
        // Wires the pull gestures to loadData(1) and loadMore and binds the adapter to the shared
        // list.
        ptrl = (PullToRefreshLayout) findViewById(R.id.my_collection_ptrl);
        rv_collection = (PullableRecyclerView) findViewById(R.id.my_collection_list);
        rv_collection.setLayoutManager(new LinearLayoutManager(application));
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
        myadapter = new MyAdapter(MyCollectionActivity.this, list);
        rv_collection.setAdapter(myadapter);
        myadapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, Object o, int position) {
                // Remembers the tapped row and opens the article with request code 2, so
                // onActivityResult can replace or remove that row afterwards.
                intent_position = position;
                Intent intent = new Intent(MyCollectionActivity.this, ArticleActivity.class);
                intent.putExtra("id", list.get(position).getId());
                startActivityForResult(intent, 2);
            }

            @Override
            public boolean onItemLongClick(ViewGroup parent, View view, Object o, int position) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    /**
     * Has no body; this screen reloads only through the pull-to-refresh callbacks.
     */
    @Override
    public void refresh(Object... param) {

    }

    /**
     * @param pageIndex 页码
     *                  获取加载数据
     */
    private void loadData(int pageIndex) {
        // page_no is set before sending so the handler knows, when the page arrives, whether it
        // answers a refresh. Page size is fixed at 10, so pageIndex 3 asks for rows 21 to 30.
        page_no = pageIndex;
        Map<String, String> params = new HashMap<>();
        params.put("page_size", "10");
        params.put("page_no", pageIndex + "");
        getStringVolley("users/g-collect", params, TaskType.USER_G_COLLECT);
    }

    /**
     * 加载更多
     */
    private void loadMore() {

        // Asks for the page after the last one received: with P_no 2 of P_total 3 it loads page 3;
        // with P_no 3 of 3, or before any page arrived, it ends the gesture at once with
        // loadmoreFinish(2) and sends nothing.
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


    /**
     * @param id 文章id
     *           设置收藏
     */
    private void setCollection(String id) {
        // Sends the article id as t_id; on this screen the outcome removes the row saved in
        // collection_position.
        Map<String, String> params = new HashMap<>();
        params.put("t_id", id);
        getStringVolley("users/a-collect", params, TaskType.USER_A_COLLECT);
    }


    /**
     * 给文章点赞
     */
    private void setZan(String id) {
        // Same t_id request as setCollection; the USER_A_ZAN case flips the like at zan_position.
        Map<String, String> params = new HashMap<>();
        params.put("t_id", id);
        getStringVolley("users/a-zan", params, TaskType.USER_A_ZAN);
    }


    /**
     * 删除
     */
    private void delete(String id) {
        // This endpoint takes the id under the key tid rather than t_id.
        Map<String, String> params = new HashMap<>();
        params.put("tid", id);
        getStringVolley("doc/d-twitter", params, TaskType.DOC_D_TWITTER);
    }


    /**
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        数据
     *                    接收返回值
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from the comment screen opened by the comment button, 2 from the
        // article screen opened by a row tap; other codes are ignored.
        switch (requestCode) {
            case 1:
                // Result 1 means a comment was posted, so the saved row's comment count rises by
                // one without a reload.
                if (resultCode == 1) {
                    //评论成功
                    Article article = list.get(evalue_position);
                    article.setComcount(article.getComcount() + 1);
                    myadapter.notifyDataSetChanged();
                }
                break;
            case 2:
                // Result 1 brings the edited article back as the Serializable extra article, which
                // replaces the row; result 2 removes the row; other results leave the list
                // unchanged.
                if (resultCode == 1) {
                    //更新博文
                    list.set(intent_position, (Article) data.getSerializableExtra("article"));
                    myadapter.notifyDataSetChanged();
                } else if (resultCode == 2) {
                    //删除博文
                    list.remove(intent_position);
                    myadapter.notifyDataSetChanged();
                }
                break;
        }
    }


    /**
     * @param file        playing file
     * @param mediaPlayer player
     *                    播放声音
     */
    private void playMusic(File file, MediaPlayer mediaPlayer) {
        // prepare() runs synchronously on the calling thread before start(); exceptions from any
        // of the three calls are printed and not rethrown.
        try {
            Log.d("PageBbsActivity", "now playing music ...and file is " + file);
            mediaPlayer.setDataSource(file.getAbsolutePath());
            mediaPlayer.prepare();
            mediaPlayer.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * RecyclerView适配器
     */
    class MyAdapter extends RecyclerCommonAdapter<Article> {
        /**
         * Binds every row from the item_home_follow layout.
         */
        public MyAdapter(Context context, List<Article> datas) {
            super(context, R.layout.item_home_follow, datas);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // autoSize scales the row's views once, when the holder is created, so recycled
            // holders are not scaled again on rebind.
            ViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
            AutoUtils.autoSize(viewHolder.getConvertView());
            return viewHolder;
        }

        @Override
        public void convert(final ViewHolder holder, final Article article) {
            // A new Handler for each bind receives the voice duration: message 1 carries the
            // length in arg1, which formatDuration turns into this holder's duration text.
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

            // doc_info holds '|'-separated fields: 'a|b|c' shows name a and department 'b  c',
            // 'a|b' shows department b, and 'a' sets no department text. info[0] is also the name
            // used for sharing and reporting.
            String[] info = article.getDoc_info().split("\\|");
            //基本信息
            holder.setImageURI(R.id.home_follow_head_img, Urls.getHeadUrl(article.getDoc_id()));
            holder.setText(R.id.home_follow_doctor_name, info[0]);
            if (info.length > 2) {
                holder.setText(R.id.home_follow_doctor_department, info[1] + "  " + info[2]);
            } else if (info.length > 1) {
                holder.setText(R.id.home_follow_doctor_department, info[1]);
            }
            holder.setText(R.id.home_follow_time, StringUtils.friendly_time(StringUtils.getDateToString2(article.getAdd_time())));

            // An empty transinfo doc_id marks an original post; otherwise the row is a forward and
            // the forwarded post fills the content area. Branches set visibility explicitly so a
            // recycled row does not keep the layout of the article it showed before.
            if (article.getTransinfo().getDoc_id().equals("")) {
                //不是转发.
                holder.setVisible(R.id.home_follow_forward_reason, false);
                holder.setVisible(R.id.home_follow_forward_content, false);
                holder.setBackgroundColor(R.id.home_follow_content_ll, getResources().getColor(R.color.white));

                //判断是否是语音播报
                if (article.getVoice().equals("0")) {
                    //不是语音
                    holder.setVisible(R.id.home_follow_voice_ll, false);

                    // Text post (voice "0"): the title block shows only for a non-empty title.
                    if (article.getTitle().equals("")) {
                        //没有标题
                        holder.setVisible(R.id.home_follow_long_ll, false);
                    } else {
                        //有标题
                        holder.setVisible(R.id.home_follow_long_ll, true);
                        holder.setText(R.id.home_follow_long_title, article.getTitle());
                    }

                    // imgs is a comma-separated list: the first entry is the cover and the label
                    // shows how many, so 'p1,p2,p3' shows p1 and 3. With no images, the content
                    // block hides as well when the title is empty.
                    if (article.getImgs().equals("")) {
                        //没有图片资源
                        holder.setVisible(R.id.home_follow_imgs, false);
                        //没有图片，判断是不是只有成文章.
                        if (article.getTitle().equals("")) {
                            //没有标题.只有正文
                            holder.setVisible(R.id.home_follow_content_ll, false);
                        } else {
                            holder.setVisible(R.id.home_follow_content_ll, true);
                        }
                    } else {
                        //有图片
                        holder.setVisible(R.id.home_follow_imgs, true);
                        holder.setVisible(R.id.home_follow_content_ll, true);
                        holder.setImageURI(R.id.home_follow_img, Urls.getImgUrlNormal(article.getImgs().split(",")[0]));
                        holder.setText(R.id.home_follow_img_num, article.getImgs().split(",").length + "");
                    }
                    //判断是否有文字
                    if (article.getInfo().equals("")) {
                        holder.setVisible(R.id.home_follow_content, false);
                    } else {
                        holder.setVisible(R.id.home_follow_content, true);
                        // setText("") clears what a recycled row showed. The body is cut at
                        // MyNumbers.ARTICLE_CONTENT characters plus '...' and then gets a blue 全文
                        // span; text at or under the limit shows whole and without it.
                        TextView tv_content = (TextView) holder.getView(R.id.home_follow_content);
                        tv_content.setText("");
                        SpannableString ss_info;
                        if (article.getInfo().length() > MyNumbers.ARTICLE_CONTENT) {
                            ss_info = new SpannableString(article.getInfo().substring(0, MyNumbers.ARTICLE_CONTENT) + "...");
                        } else {
                            ss_info = new SpannableString(article.getInfo());
                        }


                        SpannableString ss_all = new SpannableString("全文");
                        ss_all.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 0, ss_all.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        tv_content.append(ss_info);
                        if (article.getInfo().length() > MyNumbers.ARTICLE_CONTENT) {
                            tv_content.append(ss_all);
                        }
                        // Sets the selection highlight to 0, a transparent color.
                        tv_content.setHighlightColor(0);
                    }
                } else {
                    //是语音播报
                    holder.setVisible(R.id.home_follow_content_ll, true);

                    // Voice post: only the voice bar and content block stay, the info text becomes
                    // the voice title, and the mp3 is fetched through CacheUtil with this bind's
                    // handler, which later fills in the duration.
                    holder.setVisible(R.id.home_follow_voice_ll, true);
                    holder.setVisible(R.id.home_follow_long_ll, false);
                    holder.setVisible(R.id.home_follow_imgs, false);
                    holder.setVisible(R.id.home_follow_content, false);
                    holder.setText(R.id.home_follow_voice_title, article.getInfo());
                    CacheUtil.downloadSoundFile(application, Urls.getMp3Url(article.getVoice()), handler);
                }

                if (article.getTags().equals("")) {
                    holder.setVisible(R.id.home_follow_tag_ll, false);
                } else {
                    holder.setVisible(R.id.home_follow_tag_ll, true);
                    // 'a,b,c' becomes [a, ·, b, ·, c]: a dot between neighbours and none after the
                    // last.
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
            } else {
                //是转发.
                holder.setVisible(R.id.home_follow_forward_reason, true);

                // Forwarded rows give the content block a fixed color value instead of white and
                // show the forwarder's info as the reason, or 转发了 when it is empty.
                holder.setBackgroundColor(R.id.home_follow_content_ll, -1184275);
                holder.setVisible(R.id.home_follow_content_ll, true);

                holder.setVisible(R.id.home_follow_content, true);
                holder.setVisible(R.id.home_follow_tag_ll, false);

                if (article.getInfo().equals("")) {
                    holder.setText(R.id.home_follow_forward_reason, "转发了");
                } else {
                    holder.setText(R.id.home_follow_forward_reason, article.getInfo());
                }
                // This line names the forwarded author; the forwarded text itself goes to
                // home_follow_forward_content below.
                holder.setText(R.id.home_follow_content, "转发自  " + article.getTransinfo().getDoc_name());

                //判断原文是否为语音播报.
                if (article.getTransinfo().getVoice().equals("0")) {
                    //原文不是语音是文章.
                    holder.setVisible(R.id.home_follow_voice_ll, false);

                    // Same title, image and text rules as an original post, read from transinfo;
                    // unlike the original branch, the content block stays visible when there are
                    // no images.
                    if (article.getTransinfo().getTitle().equals("")) {
                        //没有标题
                        holder.setVisible(R.id.home_follow_long_ll, false);
                    } else {
                        //有标题
                        holder.setVisible(R.id.home_follow_long_ll, true);
                        holder.setText(R.id.home_follow_long_title, article.getTransinfo().getTitle());
                    }

                    if (article.getTransinfo().getImgs().equals("")) {
                        //没有图片资源
                        holder.setVisible(R.id.home_follow_imgs, false);
                    } else {
                        //有图片
                        holder.setVisible(R.id.home_follow_imgs, true);
                        holder.setImageURI(R.id.home_follow_img, Urls.getImgUrlNormal(article.getTransinfo().getImgs().split(",")[0]));
                        holder.setText(R.id.home_follow_img_num, article.getTransinfo().getImgs().split(",").length + "");
                    }
                    //判断是否有文字
                    if (article.getTransinfo().getInfo().equals("")) {
                        holder.setVisible(R.id.home_follow_forward_content, false);
                    } else {
                        holder.setVisible(R.id.home_follow_forward_content, true);
                        TextView tv_content = (TextView) holder.getView(R.id.home_follow_forward_content);
                        tv_content.setText("");
                        SpannableString ss_info;
                        // Same ARTICLE_CONTENT cut and 全文 span as the original text.
                        if (article.getTransinfo().getInfo().length() > MyNumbers.ARTICLE_CONTENT) {
                            ss_info = new SpannableString(article.getTransinfo().getInfo().substring(0, MyNumbers.ARTICLE_CONTENT) + "...");
                        } else {
                            ss_info = new SpannableString(article.getTransinfo().getInfo());
                        }

                        SpannableString ss_all = new SpannableString("全文");
                        ss_all.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 0, ss_all.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        tv_content.append(ss_info);
                        if (article.getTransinfo().getInfo().length() > MyNumbers.ARTICLE_CONTENT) {
                            tv_content.append(ss_all);
                        }
                        tv_content.setHighlightColor(0);
                    }
                } else {
                    //原文是语音播报.
                    holder.setVisible(R.id.home_follow_voice_ll, true);
                    holder.setVisible(R.id.home_follow_long_ll, false);
                    holder.setVisible(R.id.home_follow_imgs, false);
                    holder.setVisible(R.id.home_follow_forward_content, false);
                    holder.setText(R.id.home_follow_voice_title, article.getTransinfo().getInfo());
                    CacheUtil.downloadSoundFile(application, Urls.getMp3Url(article.getTransinfo().getVoice()), handler);
                }
            }

            // login_user_type '1' switches the third button: other users see the collect count and
            // state, type '1' sees the forward count and state. A zero count shows the label
            // instead of 0.
            if (!((String) SPUtils.get(application, "login_user_type", "")).equals("1")) {
                //不是医生
                if (article.getCollect() == 0) {
                    holder.setText(R.id.home_follow_collection_text, "收藏");
                } else {
                    holder.setText(R.id.home_follow_collection_text, article.getCollect() + "");
                }
                if (article.getIs_collect() == 0) {
                    //未收藏
                    holder.setImageResource(R.id.home_follow_collection_img, R.mipmap.icon_follow_small_off);
                } else {
                    //已收藏
                    holder.setImageResource(R.id.home_follow_collection_img, R.mipmap.icon_follow_small_on);
                }

            } else {
                //是医生
                if (article.getTransmit() == 0) {
                    holder.setText(R.id.home_follow_collection_text, "转发");
                } else {
                    holder.setText(R.id.home_follow_collection_text, article.getTransmit() + "");
                }
                if (article.getIs_trans() == 0) {
                    holder.setImageResource(R.id.home_follow_collection_img, R.mipmap.icon_forward_small_off);
                } else {
                    holder.setImageResource(R.id.home_follow_collection_img, R.mipmap.icon_forward_small_on);
                }
            }


            // Zero counts show the label and others the number: comcount 0 shows 评论, comcount 4
            // shows 4.
            if (article.getComcount() == 0) {
                holder.setText(R.id.home_follow_evalue_text, "评论");
            } else {
                holder.setText(R.id.home_follow_evalue_text, article.getComcount() + "");
            }

            if (article.getZan() == 0) {
                holder.setText(R.id.home_follow_zan_text, "赞");
            } else {
                holder.setText(R.id.home_follow_zan_text, article.getZan() + "");
            }
            if (article.getIs_zan() == 0) {
                holder.setImageResource(R.id.home_follow_zan_img, R.mipmap.icon_zan_small);
            } else {
                holder.setImageResource(R.id.home_follow_zan_img, R.mipmap.icon_zan_small_on);
            }
            //医生头像（原文或者转发者）点击.
            holder.setOnClickListener(R.id.home_follow_head_img, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the home page for the row's doc_id, the poster of this row even when
                    // the row is a forward.
                    Intent intent = new Intent(MyCollectionActivity.this, DoctorHomeActivity.class);
                    intent.putExtra("id", article.getDoc_id());
                    startActivity(intent);
                }
            });

            //原文图片点击.
            holder.setOnClickListener(R.id.home_follow_imgs, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The viewer gets the comma-split image list of whichever post the row shows
                    // and opens at the bottom of the window.
                    PopupWindow popupWindow;
                    //进行图片查看弹出.
                    if (article.getTransinfo().getDoc_id().equals("")) {
                        popupWindow = mPopUtils.initPopPhoto(article.getImgs().split(","));
                    } else {
                        popupWindow = mPopUtils.initPopPhoto(article.getTransinfo().getImgs().split(","));
                    }
                    popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                }
            });

            //点击更多
            holder.setOnClickListener(R.id.home_follow_more, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Three menus: type '1' on an own post (login_user_id equals doc_id) gets
                    // share and delete, type '1' on another's post gets share, collect and report,
                    // and everyone else gets share and report. The which index follows the order
                    // of the items.
                    if (((String) SPUtils.get(application, "login_user_type", "")).equals("1")) {
                        //是医生

                        if (((String) SPUtils.get(application, "login_user_id", "")).equals(article.getDoc_id())) {
                            //是本人
                            new MaterialDialog.Builder(MyCollectionActivity.this)
                                    .items("分享给朋友", "删除")
                                    .itemsCallback(new MaterialDialog.ListCallback() {
                                        @Override
                                        public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                            switch (which) {
                                                case 0:
                                                    // Share text is the article info, cut to
                                                    // ARTICLE_SHARE_CUT characters plus a download note
                                                    // once it is longer than ARTICLE_SHARE. The image is
                                                    // the launcher icon unless the shown post has
                                                    // images, then its first image. The title comes from
                                                    // info[0].
                                                    String str = article.getInfo();
                                                    if (str.length() > MyNumbers.ARTICLE_SHARE) {
                                                        str = str.substring(0, MyNumbers.ARTICLE_SHARE_CUT) + "…看更多请下载［医瓣app］";
                                                    }
                                                    UMImage image = new UMImage(MyCollectionActivity.this, R.mipmap.ic_launcher);
                                                    if (article.getTransinfo().getDoc_id().equals("")) {
                                                        if (!article.getImgs().equals("")) {
                                                            image = new UMImage(MyCollectionActivity.this, Urls.getImgUrlNormal(article.getImgs().split(",")[0]));
                                                        }
                                                    } else {
                                                        if (!article.getTransinfo().getImgs().equals("")) {
                                                            image = new UMImage(MyCollectionActivity.this, Urls.getImgUrlNormal(article.getTransinfo().getImgs().split(",")[0]));
                                                        }
                                                    }
                                                    shareUm(MyStrings.getShareTitle(info[0]), str, image, Urls.getArticleShare(article.getId()));
                                                    break;
                                                case 1:
                                                    new MaterialDialog.Builder(MyCollectionActivity.this)
                                                            .content("确定删除这篇文章吗？")
                                                            .positiveText("确定")
                                                            .negativeText("取消")
                                                            .onAny(new MaterialDialog.SingleButtonCallback() {
                                                                @Override
                                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                                    // DialogAction's enum name POSITIVE is the 确定
                                                                    // button; other buttons do nothing. The row index is
                                                                    // taken when confirming, since the outcome is
                                                                    // handled later.
                                                                    if (which.name().equals("POSITIVE")) {
                                                                        //点击确定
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
                            //非本人
                            new MaterialDialog.Builder(MyCollectionActivity.this)
                                    .items("分享给朋友", "收藏", "举报")
                                    .itemsCallback(new MaterialDialog.ListCallback() {
                                        @Override
                                        public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                            switch (which) {
                                                case 0:
                                                    String str = article.getInfo();
                                                    if (str.length() > MyNumbers.ARTICLE_SHARE) {
                                                        str = str.substring(0, MyNumbers.ARTICLE_SHARE_CUT) + "…看更多请下载［医瓣app］";
                                                    }
                                                    UMImage image = new UMImage(MyCollectionActivity.this, R.mipmap.ic_launcher);
                                                    if (article.getTransinfo().getDoc_id().equals("")) {
                                                        if (!article.getImgs().equals("")) {
                                                            image = new UMImage(MyCollectionActivity.this, Urls.getImgUrlNormal(article.getImgs().split(",")[0]));
                                                        }
                                                    } else {
                                                        if (!article.getTransinfo().getImgs().equals("")) {
                                                            image = new UMImage(MyCollectionActivity.this, Urls.getImgUrlNormal(article.getTransinfo().getImgs().split(",")[0]));
                                                        }
                                                    }
                                                    shareUm(MyStrings.getShareTitle(info[0]), str, image, Urls.getArticleShare(article.getId()));
                                                    break;
                                                case 1:
                                                    // Same as the collect button: the row is recorded,
                                                    // and the outcome removes it from this list.
                                                    collection_position = holder.getItemPosition();
                                                    setCollection(article.getId());
                                                    break;
                                                case 2:
                                                    // The report screen gets the author name, article
                                                    // id, the fixed type twitter and the article text.
                                                    Intent intent = new Intent(application, ReportActivity.class);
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
                        //不是医生
                        new MaterialDialog.Builder(MyCollectionActivity.this)
                                .items("分享给朋友", "举报")
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                        switch (which) {
                                            case 0:
                                                String str = article.getInfo();
                                                if (str.length() > MyNumbers.ARTICLE_SHARE) {
                                                    str = str.substring(0, MyNumbers.ARTICLE_SHARE_CUT) + "…看更多请下载［医瓣app］";
                                                }
                                                UMImage image = new UMImage(MyCollectionActivity.this, R.mipmap.ic_launcher);
                                                if (article.getTransinfo().getDoc_id().equals("")) {
                                                    if (!article.getImgs().equals("")) {
                                                        image = new UMImage(MyCollectionActivity.this, Urls.getImgUrlNormal(article.getImgs().split(",")[0]));
                                                    }
                                                } else {
                                                    if (!article.getTransinfo().getImgs().equals("")) {
                                                        image = new UMImage(MyCollectionActivity.this, Urls.getImgUrlNormal(article.getTransinfo().getImgs().split(",")[0]));
                                                    }
                                                }
                                                shareUm(MyStrings.getShareTitle(info[0]), str, image, Urls.getArticleShare(article.getId()));
                                                break;
                                            case 1:
                                                Intent intent = new Intent(application, ReportActivity.class);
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
            });

            //语音点击.
            holder.setOnClickListener(R.id.home_follow_voice, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url;
                    // Picks the mp3 of the post the row shows: its own voice, or the forwarded
                    // one.
                    if (article.getTransinfo().getDoc_id().equals("")) {
                        url = Urls.getMp3Url(article.getVoice());
                    } else {
                        url = Urls.getMp3Url(article.getTransinfo().getVoice());
                    }
                    // Any current playback is stopped and released, and the previously animated
                    // icon is reset. stop() throws IllegalStateException when the player is not in
                    // a stoppable state, for example before any play or after release, so that case
                    // is caught and logged, and the player is released anyway.
                    try {
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        mediaPlayer.release();
                    }
                    try {
                        if (image_playing != null) {
                            animationDrawable = (AnimationDrawable) image_playing.getDrawable();
                            animationDrawable.stop();
                            image_playing.setImageResource(R.mipmap.video_replay);
                            //再次点击正在播放的语音时只停止
                            if (url.equals(playing_voice)) {
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only an already cached file is played; if checkSoundExist is false the click
                    // ends after stopping the old playback. The cached file is named by the MD5 of
                    // the URL inside the sound_files folder.
                    if (CacheUtil.checkSoundExist(url)) {
                        playing_voice = url;
                        // The animation drawable is set before it is read back so the cast to
                        // AnimationDrawable matches; image_playing keeps this icon so the next
                        // click or onStop can reset it.
                        holder.setImageDrawable(R.id.home_follow_voice, getResources().getDrawable(R.drawable.animation_voice));
                        ImageView imageView = (ImageView) holder.getView(R.id.home_follow_voice);
                        image_playing = (ImageView) holder.getView(R.id.home_follow_voice);
                        animationDrawable = (AnimationDrawable) imageView.getDrawable();
                        animationDrawable.start();
                        // A new player is needed because the previous one was released above.
                        mediaPlayer = new MediaPlayer();
                        playMusic(new File("/mnt/sdcard/Yiban/sound_files", MD5.MD5Encode(url)), mediaPlayer);
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // On completion this row's icon returns to the replay image and
                                // the player held by the field is released.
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

            //评论点击
            holder.setOnClickListener(R.id.home_follow_evalue, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the row for request code 1 and opens the comment screen with from 1,
                    // the article id and the author's doc_id.
                    evalue_position = holder.getItemPosition();
                    Intent intent = new Intent(MyCollectionActivity.this, ArticleEvalueActivity.class);
                    intent.putExtra("from", 1);
                    intent.putExtra("id", article.getId());
                    intent.putExtra("doc_id", article.getDoc_id());
                    startActivityForResult(intent, 1);
                }
            });
            //收藏或转发点击
            holder.setOnClickListener(R.id.home_follow_collection, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type '1' opens the forward screen with the whole article as an extra; others
                    // send a collect request, which this screen's handler treats as removing the
                    // row.
                    if (((String) SPUtils.get(application, "login_user_type", "")).equals("1")) {
                        //是医生
                        Intent intent = new Intent(MyCollectionActivity.this, ArticleForwardActivity.class);
                        intent.putExtra("article", article);
                        startActivity(intent);
                    } else {
                        //不是医生
                        collection_position = holder.getItemPosition();
                        setCollection(article.getId());
                    }
                }
            });


            holder.setOnClickListener(R.id.home_follow_zan, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the row before sending, so the USER_A_ZAN case knows which article
                    // to flip.
                    zan_position = holder.getItemPosition();
                    setZan(article.getId());
                }
            });
        }

    }

}
