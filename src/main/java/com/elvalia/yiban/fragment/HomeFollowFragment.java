/*
 * Shows a pull-to-refresh feed of doctors' articles, with two advert rows mixed into the first
 * page. Each article can be liked, collected or forwarded, shared, reported, deleted, commented
 * on, opened, or have its voice clip played. Each request goes to getStringVolley with a numeric
 * code, and the handler built in initHandler switches on the same code as msg.what to fill or
 * patch the shared list before calling notifyDataSetChanged. Row actions save the tapped row's
 * position in a field before they send a request or start an activity for a result, and the reply
 * case or onActivityResult reads that field back. One MediaPlayer and one animated icon are shared
 * by all rows, and the current clip is stopped before another starts.
 */
package com.elvalia.yiban.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bigkoo.convenientbanner.holder.Holder;
import com.elvalia.yiban.R;
import com.elvalia.yiban.activity.AdvertActivity;
import com.elvalia.yiban.activity.ArticleActivity;
import com.elvalia.yiban.activity.ArticleEvalueActivity;
import com.elvalia.yiban.activity.ArticleForwardActivity;
import com.elvalia.yiban.activity.DoctorHomeActivity;
import com.elvalia.yiban.activity.DoctorHomeMyActivity;
import com.elvalia.yiban.activity.FindActivity;
import com.elvalia.yiban.activity.InviteActivity;
import com.elvalia.yiban.activity.LoginFirstActivity;
import com.elvalia.yiban.activity.MainActivity;
import com.elvalia.yiban.activity.ReportActivity;
import com.elvalia.yiban.adapter.ListMultiCommonAdapter;
import com.elvalia.yiban.adapter.ListMultiTypeSupport;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.base.BaseFragment;
import com.elvalia.yiban.base.MyNumbers;
import com.elvalia.yiban.base.MyStrings;
import com.elvalia.yiban.base.Urls;
import com.elvalia.yiban.model.Advert;
import com.elvalia.yiban.model.AdvertAll;
import com.elvalia.yiban.model.Article;
import com.elvalia.yiban.model.ArticlePage;
import com.elvalia.yiban.model.Page;
import com.elvalia.yiban.utils.CacheUtil;
import com.elvalia.yiban.utils.MD5;
import com.elvalia.yiban.utils.SPUtils;
import com.elvalia.yiban.utils.StringUtils;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.refresh.PullToRefreshLayout;
import com.elvalia.yiban.view.refresh.PullableListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.media.UMImage;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFollowFragment extends BaseFragment {

    /**
     * Static, so any code can set it before this fragment resumes. In onResume, a value of 1
     * reloads the first page and resets the flag to 0. Any other value is ignored.
     */
    public static int login_flag = 0;

    private View view;

    /**
     * Holds the parsed advert reply from case 84. Only its two lists are copied into the
     * placeholder rows.
     */
    private AdvertAll advertAll;

    /**
     * Banner showing the number of new doctors. It stays hidden unless case 71 reports a count
     * above zero.
     */
    private LinearLayout ll_new;
    private TextView tv_new;
    private ImageView iv_new_close;

    private PullableListView rv_follow;

    /**
     * Placeholder rows with is_advert set to 1, created once and reused on every refresh. Case 33
     * inserts them into the first page, and case 84 fills their advert lists whenever that reply
     * arrives.
     */
    private Article artcle_ad1;
    private Article artcle_ad2;

    private PullToRefreshLayout ptrl;

    /**
     * Backing list shared with the adapter. The handler cases, onActivityResult and the row
     * listeners all index into it through the saved position fields, so those positions are only
     * valid while the list has not shifted.
     */
    private List<Article> list = new ArrayList<>();
    private ListMultiCommonAdapter adapter;
    private ListMultiTypeSupport support;

    /**
     * Paging info from the last page reply. It is null until the first reply arrives, and loadMore
     * treats null as having no more pages.
     */
    private ArticlePage all;
    private Page page;

    /**
     * Row positions saved by row actions just before their request or activity starts. Case 108
     * reads del_position, case 35 reads collection_position, case 37 reads zan_position, request 1
     * reads evalue_position and request 2 reads intent_position.
     */
    private int del_position;
    private int collection_position;
    private int zan_position;
    private int evalue_position;
    private int intent_position;

    /**
     * Shared player. onStop and the voice click stop and release it, and the voice click replaces
     * it with a new instance for each clip it starts.
     */
    private MediaPlayer mediaPlayer;
    private AnimationDrawable animationDrawable; //播放语音的动画
    private ImageView image_playing; //正在播放
    /**
     * URL of the clip last started. The voice click compares against it so that a second tap on
     * the same clip stops playback without restarting it.
     */
    private String playing_voice = "";//正在播放的音频的URL
    /**
     * Page number of the page request in flight, set by loadData. Case 33 uses it to decide
     * whether to replace the list (page 1) or append to it.
     */
    private int page_no = 1;

    /**
     * The advert placeholders and the handler are created before any request goes out, because the
     * reply cases write into both. The player is created here so that onStop always has an
     * instance to stop.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home_follow, container, false);
        artcle_ad1 = new Article();
        artcle_ad1.setIs_advert(1);
        artcle_ad2 = new Article();
        artcle_ad2.setIs_advert(1);
        mediaPlayer = new MediaPlayer();
        initHandler();
        initView();
        loadData(1);//加载数据
        getAdvert();//额外请求广告
        // The new-doctor count is fetched only when the date stored under doc_new differs from
        // StringUtils.getToday(). Case 71 stores that date on each reply, so the count is fetched
        // once per value of that string.
        if(!SPUtils.get(application,"doc_new","").equals(StringUtils.getToday()))getNew();//请求新医生数量

        return view;
    }

    /**
     * Reloads the first page when login_flag was set to 1 while this fragment was not resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        switch (login_flag){
            case 1:
                login();
                login_flag = 0;
                break;
        }
    }

    /**
     * Assigns requestHandler, which receives the reply to each request. Its msg.what is the code
     * passed with the request (33, 35, 37, 71, 84, 108), or -1 when msg.obj carries error text.
     */
    private void initHandler(){
        requestHandler = new MyHandler(this){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Error path: shows the message text and ends the refresh indicator with
                    // result 1, where the success path uses 0.
                    case -1:
                        ToastUtil.showShort(application,(String)msg.obj);
                        ptrl.refreshFinish(1);
                        break;
                    // Page reply. When page 1 was requested, the list is cleared before the new
                    // rows are added. Otherwise the rows are appended and the load-more indicator
                    // is ended instead.
                    case 33:
                        if(page_no==1){
                            if(list!=null)list.clear();
                            ptrl.refreshFinish(0);
                        }else{
                            ptrl.loadmoreFinish(0);
                        }
                        all = ArticlePage.getPage((String) msg.obj);
                        list.addAll(all.getList());
                        // Adverts go only into a first page with more than five articles. For
                        // example, 10 articles put ad1 at index 5 (the sixth row) and append ad2
                        // at index 11, giving 12 rows; later pages then append after ad2.
                        if(page_no==1&&list.size()>5){
                            list.add(5,artcle_ad1);
                            list.add(artcle_ad2);
                        }
                        // Saves the paging info for loadMore, which uses it to request the next
                        // page.
                        page = all.getPage();
                        adapter.notifyDataSetChanged();
                        break;
                    // Delete reply: removes the row saved in del_position when the user confirmed
                    // deletion.
                    case 108:
                        ToastUtil.showShort(application,"删除成功");
                        list.remove(del_position);
                        adapter.notifyDataSetChanged();
                        break;
                    // Collect reply. The reply body is not read; the direction comes from the
                    // row's current flag. For example, is_collect 0 with collect 3 becomes
                    // is_collect 1 with collect 4, and a second reply turns it back to 0 and 3.
                    case 35:
                        Article articleC = list.get(collection_position);
                        if(articleC.getIs_collect()==0){
                            ToastUtil.showShort(application,"收藏成功");
                            articleC.setIs_collect(1);
                            articleC.setCollect(articleC.getCollect()+1);
                        }else{
                            ToastUtil.showShort(application,"取消收藏成功");
                            articleC.setIs_collect(0);
                            articleC.setCollect(articleC.getCollect()-1);
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    // Like reply, with the same toggle as collect. For example, is_zan 0 with zan
                    // 7 becomes is_zan 1 with zan 8.
                    case 37:
                        Article articleZ = list.get(zan_position);
                        if(articleZ.getIs_zan()==0){
                            ToastUtil.showShort(application,"点赞成功");
                            articleZ.setIs_zan(1);
                            articleZ.setZan(articleZ.getZan()+1);
                        }else{
                            ToastUtil.showShort(application,"取消点赞成功");
                            articleZ.setIs_zan(0);
                            articleZ.setZan(articleZ.getZan()-1);
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    // Advert reply: gives each placeholder row its own advert list, then redraws
                    // so those rows bind their images.
                    case 84:
                        advertAll = AdvertAll.getAll((String)msg.obj);
                        artcle_ad1.setAdvert(advertAll.getShy_o());
                        artcle_ad2.setAdvert(advertAll.getShy_t());
                        adapter.notifyDataSetChanged();
                        break;
                    // New-doctor count reply, read from the "res" field of the JSON text.
                    case 71:
                        try {
                            // The date is stored before the JSON is parsed. A reply that fails to
                            // parse still counts as today's fetch and is not retried until the
                            // stored date no longer matches.
                            SPUtils.put(application,"doc_new",StringUtils.getToday());
                            int num = new JSONObject((String)msg.obj).getInt("res");
                            SPUtils.put(application,"doc_new_num",num);
                            // For example, res 3 shows "3" on the banner. A count of 0 or less
                            // leaves the banner as it is.
                            if(num>0){
                                tv_new.setText(""+num);
                                ll_new.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                }}};
    }

    /**
     * Stops the current clip when the fragment stops, and puts the playing icon back to its replay
     * image.
     */
    @Override
    public void onStop() {
        super.onStop();
        //关闭界面时停止播放语音
        try {
            // stop throws IllegalStateException when the player is in a state that does not allow
            // it, such as a player that has already been released. The catch keeps onStop from
            // failing in that case.
            if(mediaPlayer!=null){
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        try {
            // The cast succeeds only while the icon still holds the voice animation drawable. Any
            // exception is caught, so a mismatched drawable leaves the icon unchanged.
            if(image_playing!=null){
                animationDrawable = (AnimationDrawable)image_playing.getDrawable();
                animationDrawable.stop();
                image_playing.setImageResource(R.mipmap.video_replay);
            }
        } catch (Exception e ){
            e.printStackTrace();
        }
    }

    /**
     * Finds the views, wires the banner, the refresh listener, the multi-type adapter and the row
     * click listener, then attaches the adapter. The list must already exist here, because the
     * adapter is built on it.
     */
    private void initView(){
        //整页的刷新
        ptrl = (PullToRefreshLayout) view.findViewById(R.id.home_follow_ptrl);
        //列表
        rv_follow = (PullableListView) view.findViewById(R.id.home_follow_list);

        ll_new = (LinearLayout) view.findViewById(R.id.home_follow_new_doctor);
        tv_new = (TextView) view.findViewById(R.id.home_follow_new_num);
        iv_new_close= (ImageView) view.findViewById(R.id.home_follow_new_close);

        ll_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "login" preference decides between the login screen and the find screen.
                if(!(Boolean)SPUtils.get(application,"login",false)){//没有登录
                    Intent intent = new Intent(getActivity(),LoginFirstActivity.class);
                    startActivity(intent);
                }else{
                    //页面跳转
                    Intent intent = new Intent(baseActivity,FindActivity.class);
                    intent.putExtra("page",1);
                    startActivity(intent);
                    // The banner hides only after a logged-in tap. A tap that leads to the login
                    // screen leaves it showing.
                    ll_new.setVisibility(View.GONE);
                }
            }
        });

        iv_new_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_new.setVisibility(View.GONE);
            }
        });

        // Pull down reloads page 1 (and the adverts, through loadData). Pull up asks loadMore for
        // the next page.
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

        //适配器
        support = new ListMultiTypeSupport<Article>(){

            // Advert placeholders use the advert row layout; every other article uses the article
            // layout.
            @Override
            public int getLayoutId(int position, Article article) {
                if(article.getIs_advert() == 1){
                    return R.layout.item_home_follow_advert;
                }else{
                    return R.layout.item_home_follow;
                }
            }

            // Two view types: article rows and advert rows.
            @Override
            public int getViewTypeCount() {
                return 2;
            }

            // Returns is_advert directly, which matches the count of 2 while is_advert is 0 or 1.
            @Override
            public int getItemViewType(int position, Article article) {
                return article.getIs_advert();
            }
        };

        adapter = new ListMultiCommonAdapter<Article>(baseActivity,list,support){
            // Scales each newly created row view once with AutoUtils before it is first bound.
            @Override
            protected void onConvertViewCreated(View convertView) {
                super.onConvertViewCreated(convertView);
                AutoUtils.autoSize(convertView);
            }

            // Binds one row. Each bind resets every view it uses, because row views are reused and
            // could otherwise keep another article's text, visibility or listeners.
            @Override
            public void convert(final ViewHolder holder, final Article article) {

                //语音时长返回处理
                final Handler handler = new Handler(){
                    // A new handler is made for each bind so that the duration reply can reach the
                    // holder and article captured by this bind.
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // Receives the sound file's duration in arg1 and writes it to the holder
                        // captured for this bind, unless the holder now shows another row.
                        switch (msg.what){
                            case 1:
                                if(holder.getItemPosition() < list.size() && list.get(holder.getItemPosition()) == article){
                                    holder.setText(R.id.home_follow_voice_duration, StringUtils.formatDuration(msg.arg1));
                                }
                                break;
                        }
                    }
                };

                // Advert rows show only an image and return early. Everything below the else
                // applies to article rows.
                if(article.getIs_advert() == 1){
                    // Until the advert reply has filled the row's list, or when it is empty, the
                    // row shows no image; case 84 binds it again once the adverts arrive.
                    if(article.getAdvert() == null || article.getAdvert().isEmpty()){
                        holder.setVisible(R.id.home_follow_advert_img, false);
                        return;
                    }
                    holder.setVisible(R.id.home_follow_advert_img, true);
                    // Only the first advert in the row's list is shown or used for clicks.
                    holder.setImageURI(R.id.home_follow_advert_img, Urls.getImgUrlNormal(article.getAdvert().get(0).getFile_id()));
                    // Routes the tap by the advert URL. Web links open in a page, and a few in-app
                    // paths open screens.
                    holder.setOnClickListener(R.id.home_follow_advert_img, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //跳转处理
                            Advert advert = article.getAdvert().get(0);
                            if(advert.getUrl().startsWith("http")){
                                Intent intent = new Intent(baseActivity,AdvertActivity.class);
                                intent.putExtra("url",advert.getUrl());
                                startActivity(intent);
                            }else{
                                Intent intent = null;
                                // For a doctor link, the part after "user_id=" is the id. For
                                // example, "users/g-doc-index?user_id=42" splits into
                                // "users/g-doc-index?" and "42", and "42" is the id. A logged-in
                                // doctor (type "1") whose own id matches opens their own home page
                                // instead.
                                if(advert.getUrl().startsWith("users/g-doc-index?user_id=")){//进入某个医生的主页
                                    String[] urls = advert.getUrl().split("user_id=");
                                    if(((String)SPUtils.get(application,"login_user_type","")).equals("1")&&((String)SPUtils.get(application,"login_user_id","")).equals(urls[1])){
                                        intent = new Intent(application,DoctorHomeMyActivity.class);
                                    }else{
                                        intent = new Intent(application,DoctorHomeActivity.class);
                                        intent.putExtra("id",urls[1]);
                                    }
                                }else{
                                    // The "user/fuwu" path asks MainActivity to switch to its
                                    // service page and returns without starting an activity. Any
                                    // path not listed leaves the intent null, so the tap does
                                    // nothing.
                                    switch (advert.getUrl()){
                                        case "user/yaoqing":
                                            intent = new Intent(baseActivity,InviteActivity.class);
                                            break;
                                        case "user/fuwu":
                                            ((MainActivity)baseActivity).goService();
                                            return;
                                    }
                                }
                                if(intent!=null)startActivity(intent);
                            }
                        }
                    });
                }else{
                    // doc_info is split on "|". The first part is the name, and the next two
                    // parts, when present, form the department line. For example,
                    // "Name|Dept|Title" shows "Dept  Title".
                    final String[] info = article.getDoc_info().split("\\|");
                    holder.setImageURI(R.id.home_follow_head_img, Urls.getHeadUrl(article.getDoc_id()));
                    holder.setText(R.id.home_follow_doctor_name,info[0]);
                    // With only one part, the department text is not set on this bind.
                    if(info.length>2){
                        holder.setText(R.id.home_follow_doctor_department,info[1]+"  "+info[2]);
                    }else if(info.length>1){
                        holder.setText(R.id.home_follow_doctor_department,info[1]);
                    }
                    holder.setText(R.id.home_follow_time, StringUtils.friendly_time(StringUtils.getDateToString2(article.getAdd_time())));
                    // An empty forwarded doctor id means the article is the author's own post
                    // rather than a forward.
                    if(article.getTransinfo().getDoc_id().equals("")){//非转发文章
                        holder.setVisible(R.id.home_follow_forward_reason,false);
                        holder.setVisible(R.id.home_follow_forward_content,false);
                        // Own posts use a white content box; the forward branch sets grey.
                        holder.setBackgroundColor(R.id.home_follow_content_ll,getResources().getColor(R.color.white));
                        // A voice value of "0" marks a text or image post; any other value is the
                        // voice file's id.
                        if(article.getVoice().equals("0")){//图文
                            //设置隐藏的项目
                            holder.setVisible(R.id.home_follow_voice_ll,false);
                            if(article.getTitle().equals("")){
                                holder.setVisible(R.id.home_follow_long_ll,false);
                            }else{
                                holder.setVisible(R.id.home_follow_long_ll,true);
                                holder.setText(R.id.home_follow_long_title,article.getTitle());
                            }
                            // With no images, the content box shows only when there is a title.
                            if(article.getImgs().equals("")){
                                holder.setVisible(R.id.home_follow_imgs,false);
                                if(article.getTitle().equals("")){
                                    holder.setVisible(R.id.home_follow_content_ll,false);
                                }else{
                                    holder.setVisible(R.id.home_follow_content_ll,true);
                                }
                            }else{
                                holder.setVisible(R.id.home_follow_imgs,true);
                                holder.setVisible(R.id.home_follow_content_ll,true);
                                // imgs is a comma list of image ids. The first id is shown and the
                                // count badge shows how many there are; for example, "a,b,c" shows
                                // "3".
                                holder.setImageURI(R.id.home_follow_img, Urls.getImgUrlNormal(article.getImgs().split(",")[0]));
                                holder.setText(R.id.home_follow_img_num, "" + article.getImgs().split(",").length);
                            }
                            if(article.getInfo().equals("")){
                                holder.setVisible(R.id.home_follow_content,false);
                            }else{
                                holder.setVisible(R.id.home_follow_content,true);
                                TextView tv_content = (TextView) holder.getView(R.id.home_follow_content);
                                // append adds to existing text, so the text is cleared first to
                                // drop what a reused row last held.
                                tv_content.setText("");//先清空
                                SpannableString ss_info = null;
                                // Text longer than MyNumbers.ARTICLE_CONTENT is cut to that many
                                // characters plus "...". The same test then appends "全文" in blue.
                                // Shorter text is shown whole without the suffix.
                                if(article.getInfo().length()> MyNumbers.ARTICLE_CONTENT){//超出显示长度
                                    ss_info = new SpannableString(article.getInfo().substring(0,MyNumbers.ARTICLE_CONTENT)+"...");
                                }else{
                                    ss_info = new SpannableString(article.getInfo());
                                }
                                SpannableString ss_all = new SpannableString("全文");
                                ss_all.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 0, ss_all.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                tv_content.append(ss_info);
                                if(article.getInfo().length()> MyNumbers.ARTICLE_CONTENT){//超出显示长度
                                    tv_content.append(ss_all);
                                }
                                // A highlight colour of 0 is fully transparent, so the text shows
                                // no tap highlight.
                                tv_content.setHighlightColor(0);
                            }
                        }else{//语音
                            //设置隐藏的项目
                            holder.setVisible(R.id.home_follow_content_ll,true);
                            // Voice posts hide the title, image and text parts and show the voice
                            // bar with the post's info as its title.
                            holder.setVisible(R.id.home_follow_voice_ll,true);
                            holder.setVisible(R.id.home_follow_long_ll,false);
                            holder.setVisible(R.id.home_follow_imgs,false);
                            holder.setVisible(R.id.home_follow_content,false);
                            holder.setText(R.id.home_follow_voice_title,article.getInfo());
                            //判断本地有无文件并下载防止为获取到语音时长
                            CacheUtil.downloadSoundFile(application,Urls.getMp3Url(article.getVoice()),handler);
                        }
                        //设置标签
                        if(article.getTags().equals("")){//没有标签
                            holder.setVisible(R.id.home_follow_tag_ll,false);
                        }else{//有标签
                            holder.setVisible(R.id.home_follow_tag_ll,true);
                            // Tags are a comma list shown with "·" between entries. For example,
                            // "a,b,c" becomes a, ·, b, ·, c, with no separator after the last tag.
                            List<String> tags = new ArrayList<>();
                            String[] str = article.getTags().split(",");
                            for(int i=0;i<str.length;i++){
                                if(i==str.length-1){
                                    tags.add(str[i]);
                                }else{
                                    tags.add(str[i]);
                                    tags.add("·");
                                }
                            }
                            holder.setTags(R.id.home_follow_tag,tags);
                        }
                    }else{//转发文章
                        // Forwarded post: the top text is the forwarder's reason, and the grey box
                        // below holds the source doctor's name and the source post's content.
                        holder.setVisible(R.id.home_follow_forward_reason,true);
                        holder.setBackgroundColor(R.id.home_follow_content_ll,0xFFEDEDED);//设置颜色
                        //设置显示的项目
                        holder.setVisible(R.id.home_follow_content_ll,true);
                        holder.setVisible(R.id.home_follow_content,true);
                        // Tags are hidden for forwards.
                        holder.setVisible(R.id.home_follow_tag_ll,false);
                        //设置内容
                        if(article.getInfo().equals("")){
                            // An empty reason is replaced with the default "转发了".
                            holder.setText(R.id.home_follow_forward_reason,"转发了");
                        }else{
                            holder.setText(R.id.home_follow_forward_reason,article.getInfo());
                        }
                        holder.setText(R.id.home_follow_content,"转发自  "+article.getTransinfo().getDoc_name());

                        // Same voice rule as own posts, applied to the forwarded source.
                        if(article.getTransinfo().getVoice().equals("0")){//图文
                            //设置隐藏的项目
                            holder.setVisible(R.id.home_follow_voice_ll,false);
                            if(article.getTransinfo().getTitle().equals("")){
                                holder.setVisible(R.id.home_follow_long_ll,false);
                            }else{
                                holder.setVisible(R.id.home_follow_long_ll,true);
                                holder.setText(R.id.home_follow_long_title,article.getTransinfo().getTitle());
                            }
                            // Unlike own posts, the content box stays visible here even with no
                            // images.
                            if(article.getTransinfo().getImgs().equals("")){
                                holder.setVisible(R.id.home_follow_imgs,false);
                            }else{
                                holder.setVisible(R.id.home_follow_imgs,true);
                                // First forwarded image and image count, from the same comma-list
                                // rule as own posts.
                                holder.setImageURI(R.id.home_follow_img, Urls.getImgUrlNormal(article.getTransinfo().getImgs().split(",")[0]));
                                holder.setText(R.id.home_follow_img_num, "" + article.getTransinfo().getImgs().split(",").length);
                            }
                            if(article.getTransinfo().getInfo().equals("")){
                                holder.setVisible(R.id.home_follow_forward_content,false);
                            }else{
                                holder.setVisible(R.id.home_follow_forward_content,true);
                                TextView tv_content = (TextView) holder.getView(R.id.home_follow_forward_content);
                                tv_content.setText("");//先清空
                                SpannableString ss_info = null;
                                // Same truncation as own posts: past ARTICLE_CONTENT characters
                                // the text is cut with "..." and followed by a blue "全文".
                                if(article.getTransinfo().getInfo().length()> MyNumbers.ARTICLE_CONTENT){//超出显示长度
                                    ss_info = new SpannableString(article.getTransinfo().getInfo().substring(0,MyNumbers.ARTICLE_CONTENT)+"...");
                                }else{
                                    ss_info = new SpannableString(article.getTransinfo().getInfo());
                                }
                                SpannableString ss_all = new SpannableString("全文");
                                ss_all.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 0, ss_all.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                tv_content.append(ss_info);
                                if(article.getTransinfo().getInfo().length()> MyNumbers.ARTICLE_CONTENT){//超出显示长度
                                    tv_content.append(ss_all);
                                }
                                tv_content.setHighlightColor(0);
                            }
                        }else{//语音
                            //设置隐藏的项目
                            holder.setVisible(R.id.home_follow_voice_ll,true);
                            holder.setVisible(R.id.home_follow_long_ll,false);
                            holder.setVisible(R.id.home_follow_imgs,false);
                            holder.setVisible(R.id.home_follow_forward_content,false);
                            // The voice title comes from the forwarded source's info.
                            holder.setText(R.id.home_follow_voice_title,article.getTransinfo().getInfo());
                            //判断本地有无文件并下载防止为获取到语音时长
                            CacheUtil.downloadSoundFile(application,Urls.getMp3Url(article.getTransinfo().getVoice()),handler);
                        }
                    }
                    //转发或收藏
                    if(((String)SPUtils.get(application,"login_user_type","")).equals("1")){//医生用户
                        // Logged-in doctors (type "1") see the forward count and icon in this
                        // slot; other users see the collect count and icon. A count of zero shows
                        // the action's label instead of "0".
                        if(article.getTransmit()==0){
                            holder.setText(R.id.home_follow_collection_text,"转发");
                        }else{
                            holder.setText(R.id.home_follow_collection_text,""+article.getTransmit());
                        }
                        if(article.getIs_trans()==0){
                            holder.setImageResource(R.id.home_follow_collection_img,R.mipmap.icon_forward_small_off);
                        }else{
                            holder.setImageResource(R.id.home_follow_collection_img,R.mipmap.icon_forward_small_on);
                        }
                    }else{
                        if(article.getCollect()==0){
                            holder.setText(R.id.home_follow_collection_text,"收藏");
                        }else{
                            holder.setText(R.id.home_follow_collection_text,""+article.getCollect());
                        }
                        if(article.getIs_collect()==0){
                            holder.setImageResource(R.id.home_follow_collection_img,R.mipmap.icon_follow_small_off);
                        }else{
                            holder.setImageResource(R.id.home_follow_collection_img,R.mipmap.icon_follow_small_on);
                        }
                    }
                    // Comment and like counts follow the same rule: a count of zero shows the
                    // label instead of "0".
                    if(article.getComcount()==0){
                        holder.setText(R.id.home_follow_evalue_text,"评论");
                    }else{
                        holder.setText(R.id.home_follow_evalue_text,""+article.getComcount());
                    }
                    if(article.getZan()==0){
                        holder.setText(R.id.home_follow_zan_text,"赞");
                    }else{
                        holder.setText(R.id.home_follow_zan_text,""+article.getZan());
                    }
                    // The like icon follows is_zan, which case 37 flips locally.
                    if(article.getIs_zan()==0){
                        holder.setImageResource(R.id.home_follow_zan_img,R.mipmap.icon_zan_small);
                    }else{
                        holder.setImageResource(R.id.home_follow_zan_img,R.mipmap.icon_zan_small_on);
                    }


                    // Tapping the avatar opens the author's home page, or the user's own home page
                    // when the author is the logged-in doctor.
                    holder.setOnClickListener(R.id.home_follow_head_img, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {//点击头像进入主页
                            if(((String)SPUtils.get(application,"login_user_type","")).equals("1")&&((String)SPUtils.get(application,"login_user_id","")).equals(article.getDoc_id())){//医生用户且点击的是自己
                                Intent intent = new Intent(application,DoctorHomeMyActivity.class);
                                startActivity(intent);
                            }else{
                                Intent intent = new Intent(application,DoctorHomeActivity.class);
                                intent.putExtra("id",article.getDoc_id());
                                startActivity(intent);
                            }
                        }
                    });
                    // Opens a photo popup from mPopUtils with the image ids of the own or
                    // forwarded post, picked by the same forwarded-id test as the bind.
                    holder.setOnClickListener(R.id.home_follow_imgs, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //图片弹框
                            PopupWindow popupWindow = null;
                            if(article.getTransinfo().getDoc_id().equals("")){
                                popupWindow = mPopUtils.initPopPhoto(article.getImgs().split(","));
                            }else{
                                popupWindow = mPopUtils.initPopPhoto(article.getTransinfo().getImgs().split(","));
                            }
                            //显示PopupWindow
                            popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                        }
                    });

                    // The "more" menu depends on the user. A doctor's own article offers share and
                    // delete; another doctor's article offers share, collect and report; a patient
                    // is offered share and report. Users who are not logged in go to the login
                    // screen.
                    holder.setOnClickListener(R.id.home_follow_more, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!(Boolean)SPUtils.get(application,"login",false)){//没有登录
                                Intent intent = new Intent(baseActivity,LoginFirstActivity.class);
                                startActivity(intent);
                            }else{
                                if(((String)SPUtils.get(application,"login_user_type","")).equals("1")){//医生用户登录状态
                                    // Ownership is a string comparison of the stored login_user_id
                                    // with the article's doc_id.
                                    if(((String)SPUtils.get(application,"login_user_id","")).equals(article.getDoc_id())){//自己的文章
                                        new MaterialDialog.Builder(getActivity())
                                                .items(new String[]{"分享给朋友","删除"})
                                                .itemsCallback(new MaterialDialog.ListCallback() {
                                                    @Override
                                                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                                        switch (which){
                                                            case 0:
                                                                //分享到第三方
                                                                String str = article.getInfo();
                                                                // Share text longer than MyNumbers.ARTICLE_SHARE is
                                                                // cut to ARTICLE_SHARE_CUT characters and followed
                                                                // by the download suffix. The share image is the
                                                                // launcher icon unless the post, or the forwarded
                                                                // source, has images, in which case the first image
                                                                // is used.
                                                                if(str.length() > MyNumbers.ARTICLE_SHARE){
                                                                    str = str.substring(0,MyNumbers.ARTICLE_SHARE_CUT)+"…看更多请下载［医瓣app］";
                                                                }
                                                                UMImage image = new UMImage(baseActivity,R.mipmap.ic_launcher);
                                                                if(article.getTransinfo().getDoc_id().equals("")){
                                                                    if(!article.getImgs().equals(""))image = new UMImage(baseActivity,Urls.getImgUrlNormal(article.getImgs().split(",")[0]));
                                                                }else{//转发
                                                                    if(!article.getTransinfo().getImgs().equals(""))image = new UMImage(baseActivity,Urls.getImgUrlNormal(article.getTransinfo().getImgs().split(",")[0]));
                                                                }
                                                                // The share title is built from the author name in
                                                                // info[0], and the link from the article id.
                                                                baseActivity.shareUm(MyStrings.getShareTitle(info[0]),str,image,Urls.getArticleShare(article.getId()));
                                                                break;
                                                            case 1:
                                                                new MaterialDialog.Builder(getActivity())
                                                                        .content("确定删除这篇文章吗？")
                                                                        .positiveText("确定")
                                                                        .negativeText("取消")
                                                                        .onAny(new MaterialDialog.SingleButtonCallback() {
                                                                            @Override
                                                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                                                // Only the positive button deletes; any other action
                                                                                // closes the dialog without doing anything.
                                                                                if(which.name().equals("POSITIVE")){
                                                                                    // The position is saved right before the delete
                                                                                    // request, so case 108 removes this row.
                                                                                    del_position = holder.getItemPosition();
                                                                                    delete(article.getId());
                                                                                }
                                                                            }
                                                                        })
                                                                        .show();
                                                                break;
                                                        }
                                                    }
                                                }).show();
                                    }else{//其他医生的文章
                                        // Another doctor's article: share and report work as
                                        // elsewhere, and collect saves the row position for case
                                        // 35.
                                        new MaterialDialog.Builder(getActivity())
                                                .items(new String[]{"分享给朋友", "收藏", "举报"})
                                                .itemsCallback(new MaterialDialog.ListCallback() {
                                                    @Override
                                                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                                        switch (which) {
                                                            case 0:
                                                                //分享到第三方
                                                                String str = article.getInfo();
                                                                if (str.length() > MyNumbers.ARTICLE_SHARE) {
                                                                    str = str.substring(0, MyNumbers.ARTICLE_SHARE_CUT) + "…看更多请下载［医瓣app］";
                                                                }
                                                                UMImage image = new UMImage(baseActivity, R.mipmap.ic_launcher);
                                                                if (article.getTransinfo().getDoc_id().equals("")) {
                                                                    if (!article.getImgs().equals(""))
                                                                        image = new UMImage(baseActivity, Urls.getImgUrlNormal(article.getImgs().split(",")[0]));
                                                                } else {//转发
                                                                    if (!article.getTransinfo().getImgs().equals(""))
                                                                        image = new UMImage(baseActivity, Urls.getImgUrlNormal(article.getTransinfo().getImgs().split(",")[0]));
                                                                }
                                                                baseActivity.shareUm(MyStrings.getShareTitle(info[0]), str, image, Urls.getArticleShare(article.getId()));
                                                                break;
                                                            case 1:
                                                                // The position is saved before the request, so that
                                                                // case 35 updates this row when the reply arrives.
                                                                collection_position = holder.getItemPosition();
                                                                setCollection(article.getId());
                                                                break;
                                                            case 2:
                                                                //页面跳转
                                                                Intent intent = new Intent(getActivity(),ReportActivity.class);
                                                                // The report screen gets the author name, the
                                                                // article id, the type "twitter" and the article
                                                                // text.
                                                                intent.putExtra("name",info[0]);
                                                                intent.putExtra("id",article.getId());
                                                                intent.putExtra("type","twitter");
                                                                intent.putExtra("content",article.getInfo());
                                                                startActivity(intent);
                                                                break;
                                                        }
                                                    }
                                                }).show();
                                    }
                                }else{//患者用户
                                    // Patients get share and report only; collecting is done from
                                    // the row's collect button instead.
                                    new MaterialDialog.Builder(getActivity())
                                            .items(new String[]{"分享给朋友", "举报"})
                                            .itemsCallback(new MaterialDialog.ListCallback() {
                                                @Override
                                                public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                                    switch (which) {
                                                        case 0:
                                                            //分享到第三方
                                                            String str = article.getInfo();
                                                            if (str.length() > MyNumbers.ARTICLE_SHARE) {
                                                                str = str.substring(0, MyNumbers.ARTICLE_SHARE_CUT) + "…看更多请下载［医瓣app］";
                                                            }
                                                            UMImage image = new UMImage(baseActivity, R.mipmap.ic_launcher);
                                                            if (article.getTransinfo().getDoc_id().equals("")) {
                                                                if (!article.getImgs().equals(""))
                                                                    image = new UMImage(baseActivity, Urls.getImgUrlNormal(article.getImgs().split(",")[0]));
                                                            } else {//转发
                                                                if (!article.getTransinfo().getImgs().equals(""))
                                                                    image = new UMImage(baseActivity, Urls.getImgUrlNormal(article.getTransinfo().getImgs().split(",")[0]));
                                                            }
                                                            baseActivity.shareUm(MyStrings.getShareTitle(info[0]), str, image, Urls.getArticleShare(article.getId()));
                                                            break;
                                                        case 1:
                                                            //页面跳转
                                                            Intent intent = new Intent(getActivity(),ReportActivity.class);
                                                            intent.putExtra("name",info[0]);
                                                            intent.putExtra("id",article.getId());
                                                            intent.putExtra("type","twitter");
                                                            intent.putExtra("content",article.getInfo());
                                                            startActivity(intent);
                                                            break;
                                                    }
                                                }
                                            }).show();
                                }
                            }
                        }
                    });
                    // Plays the row's voice clip from the local cache. Whatever was playing is
                    // stopped first. Tapping the clip that was last started only stops it.
                    holder.setOnClickListener(R.id.home_follow_voice, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //语音播放
                            String url;
                            // A forward plays the source post's clip; an own post plays its own.
                            if(article.getTransinfo().getDoc_id().equals("")){
                                url=Urls.getMp3Url(article.getVoice());
                            }else{//转发
                                url=Urls.getMp3Url(article.getTransinfo().getVoice());
                            }
                            // Releases the current player before a new one is made. The catch
                            // covers a player whose state does not allow stop.
                            try {
                                if(mediaPlayer!=null){
                                    mediaPlayer.stop();
                                    mediaPlayer.release();
                                }
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                            try {
                                if(image_playing!=null){
                                    animationDrawable = (AnimationDrawable)image_playing.getDrawable();
                                    animationDrawable.stop();
                                    image_playing.setImageResource(R.mipmap.video_replay);
                                    // Returning here after stopping turns a second tap on the same
                                    // clip into a stop.
                                    if(url.equals(playing_voice))return;
                                }
                            } catch (Exception e ){
                                e.printStackTrace();
                            }
                            // Nothing plays unless the clip is already cached; the download
                            // started during bind is what fills the cache.
                            if (CacheUtil.checkSoundExist(url)) {
                                playing_voice = url;
                                holder.setImageDrawable(R.id.home_follow_voice,getResources().getDrawable(R.drawable.animation_voice));
                                ImageView imageView = (ImageView) holder.getView(R.id.home_follow_voice);
                                // The playing icon is remembered so that the next tap, or onStop,
                                // can stop its animation.
                                image_playing = (ImageView) holder.getView(R.id.home_follow_voice);
                                animationDrawable = (AnimationDrawable) imageView.getDrawable();
                                animationDrawable.start();

                                // A fresh player is needed because the previous one was released
                                // above.
                                mediaPlayer = new MediaPlayer();
                                // The file is looked up in the sound_files directory, under the
                                // name MD5.MD5Encode gives for the clip URL.
                                playMusic(new File("/mnt/sdcard/Yiban/sound_files", MD5.MD5Encode(url)),mediaPlayer);
                                // When the clip ends, the icon's animation stops, the replay image
                                // returns and the player is released.
                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        ImageView imageView = (ImageView) holder.getView(R.id.home_follow_voice);
                                        animationDrawable = (AnimationDrawable) imageView.getDrawable();
                                        animationDrawable.stop();
                                        holder.setImageResource(R.id.home_follow_voice,R.mipmap.video_replay);
                                        mediaPlayer.release();
                                    }
                                });
                            }
                        }
                    });
                    // Opens the comment screen with request code 1. A result of 1 adds one to this
                    // row's comment count in onActivityResult.
                    holder.setOnClickListener(R.id.home_follow_evalue, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //跳转到评论页面
                            if(!(Boolean)SPUtils.get(application,"login",false)){//没有登录
                                Intent intent = new Intent(getActivity(),LoginFirstActivity.class);
                                startActivity(intent);
                            }else{
                                // Saved so onActivityResult can find the row after the comment
                                // screen closes.
                                evalue_position = holder.getItemPosition();//获取item的下标
                                //评论
                                Intent intent = new Intent(getActivity(),ArticleEvalueActivity.class);
                                intent.putExtra("from",1);
                                intent.putExtra("id",article.getId());
                                intent.putExtra("doc_id",article.getDoc_id());
                                startActivityForResult(intent,1);
                            }
                        }
                    });
                    // Logged-in doctors open the forward screen with the whole article as an
                    // extra; other logged-in users send a collect request.
                    holder.setOnClickListener(R.id.home_follow_collection, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!(Boolean)SPUtils.get(application,"login",false)){//没有登录
                                Intent intent = new Intent(getActivity(),LoginFirstActivity.class);
                                startActivity(intent);
                            }else{
                                if(((String)SPUtils.get(application,"login_user_type","")).equals("1")){//医生用户
                                    //转发页面
                                    Intent intent = new Intent(getActivity(),ArticleForwardActivity.class);
                                    intent.putExtra("article",article);
                                    startActivity(intent);
                                }else{//普通用户
                                    collection_position = holder.getItemPosition();//获取ITEM的下标
                                    //收藏
                                    setCollection(article.getId());
                                }
                            }
                        }
                    });
                    // Like button: saves the position, then sends the like request that case 37
                    // answers.
                    holder.setOnClickListener(R.id.home_follow_zan, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!(Boolean)SPUtils.get(application,"login",false)){//没有登录
                                Intent intent = new Intent(getActivity(),LoginFirstActivity.class);
                                startActivity(intent);
                            }else{
                                zan_position = holder.getItemPosition();//获取item的下标
                                //点赞
                                setZan(article.getId());
                            }
                        }
                    });
                }
            }
        };
        // Opens the article page with request code 2 for article rows; taps on advert rows are
        // ignored. On return, onActivityResult replaces or removes the row at intent_position.
        rv_follow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(list.get(position).getIs_advert()!=1){
                    intent_position = position;
                    Intent intent = new Intent(getActivity(),ArticleActivity.class);
                    intent.putExtra("id",list.get(position).getId());
                    startActivityForResult(intent,2);
                }
            }
        });

        rv_follow.setAdapter(adapter);
    }

    /**
     * Requests one page of 10 articles; for example, page 3 sends page_no "3". Page 1 also fetches
     * the adverts again so that the placeholders get fresh content.
     */
    private void loadData(int page_no){
        if(page_no==1)getAdvert();
        // The field is set before the request, because case 33 reads it to decide between
        // replacing and appending.
        this.page_no = page_no;
        Map<String,String> params = new HashMap<>();
        params.put("page_size", "10");
        params.put("page_no", "" + page_no);
        getStringVolley("users/g-index", params, 33);
    }

    private void loadMore(){
        // With no page info yet, or at or past the last page, load-more ends with result 2. For
        // example, p_no 2 of p_total 5 requests page 3.
        if(page!=null){
            if(page.getP_no()<page.getP_total()){
                loadData(page.getP_no()+1);
            }else{
                ptrl.loadmoreFinish(2);
            }
        }else{
            ptrl.loadmoreFinish(2);
        }
    }

    /**
     * Asks for the new-doctor count with no parameters; case 71 takes the reply.
     */
    private void getNew(){
        Map<String,String> params = new HashMap<>();
        getStringVolley("users/g-ndoc-count", params, 71);
    }

    /**
     * Fetches all adverts; case 84 splits the reply into the two placeholder rows.
     */
    private void getAdvert(){
        Map<String,String> params = new HashMap<>();
        params.put("name", "all");
        getStringVolley("tools/g-adver", params, 84);
    }

    /**
     * The same request is sent whether the user is collecting or uncollecting. Case 35 picks the
     * direction from the row's current is_collect.
     */
    private void setCollection(String id){
        Map<String,String> params = new HashMap<>();
        params.put("t_id", id);
        getStringVolley("users/a-collect", params, 35);
    }

    /**
     * Like request with the same pattern: case 37 flips is_zan locally when the reply arrives.
     */
    private void setZan(String id){
        Map<String,String> params = new HashMap<>();
        params.put("t_id", id);
        getStringVolley("users/a-zan", params, 37);
    }

    /**
     * Delete request; case 108 removes the row saved in del_position.
     */
    private void delete(String id){
        Map<String,String> params = new HashMap<>();
        params.put("tid", id);
        getStringVolley("doc/d-twitter", params, 108);
    }

    /**
     * Reloads the first page; onResume calls this when login_flag is 1.
     */
    public void login(){
        loadData(1);
    }

    /**
     * Applies what the comment screen (request 1) and the article page (request 2) report back,
     * using the positions saved when those screens were opened.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1:
                // A result of 1 from the comment screen adds one to the row's comment count.
                if(resultCode==1){//评论页面
                    Article article = list.get(evalue_position);
                    article.setComcount(article.getComcount()+1);//评论数加一
                    adapter.notifyDataSetChanged();
                }
                break;
            case 2:
                if(resultCode==1){//详情页面
                    // Result 1 from the article page replaces the row with the article it returns.
                    // Result 2 means the article was deleted, so the row is removed.
                    list.set(intent_position, (Article) data.getSerializableExtra("article"));
                    adapter.notifyDataSetChanged();
                }else if(resultCode==2){//删除
                    list.remove(intent_position);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Banner page holder for adverts: createView makes the image view once, and UpdateUI loads
     * each advert's image into it.
     */
    public class LocalImageHolderView implements Holder<Advert> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            // FIT_XY stretches the image to fill the view in both directions.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, Advert advert) {
            // The image URL is built from the advert's file id, in the same way as the advert
            // rows.
            ImageLoader.getInstance().displayImage(Urls.getImgUrlNormal(advert.getFile_id()), imageView);
        }
    }

    /**
     * 用给定的播放器播放指定的音频文件
     */
    private void playMusic(File file, MediaPlayer mediaPlayer) {
        // The file is set, prepared synchronously on the calling thread, then started. Any failure
        // is only printed, so the player is left unstarted while the icon animation keeps running.
        try {
            Log.d("PageBbsActivity", "now playing music ...and file is " + file);
            mediaPlayer.setDataSource(file.getAbsolutePath());
            mediaPlayer.prepare();
            mediaPlayer.start();
            Log.v("duration", "" + mediaPlayer.getDuration());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
