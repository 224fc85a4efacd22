/*
 * Shows a pull-to-refresh list of topics of one type, loaded page by page. onCreateView sets up
 * the handler, then the views and adapter, then the loader, in that order, because the loader
 * needs the refresh layout and the adapter and starts its first refresh at once. The adapter
 * parses loaded text into topics, appends them to the shared list and stores the returned page
 * back in the data source. Rows open the topic detail, the author's page or the login page. A like
 * shows at once and is then sent to the server.
 */
package com.elvalia.yiban.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.activity.DoctorHomeActivity;
import com.elvalia.yiban.activity.DoctorHomeMyActivity;
import com.elvalia.yiban.activity.LoginFirstActivity;
import com.elvalia.yiban.activity.TopicDetailActivity;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.adapter.CommonAdapter2;
import com.elvalia.yiban.base.BaseFragment;
import com.elvalia.yiban.base.ApiRequest;
import com.elvalia.yiban.base.RequestParams;
import com.elvalia.yiban.base.ImageUrls;
import com.elvalia.yiban.model.Topic;
import com.elvalia.yiban.model.TopicAll;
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

public class TopicListFragment extends BaseFragment {

    private View rootView;

    /**
     * List type from the arguments, 0 or 1 as passed to newInstance. It stays 0 when the fragment
     * has no arguments.
     */
    private int type;

    private PtrClassicFrameLayout ptrLayout;
    private ListView listView;

    private MVCHelper<String> loader;

    /**
     * Backing list of the adapter. onDataLoaded fills it, the adapter reads it, and
     * openTopicDetail indexes into it with row positions.
     */
    private List<Topic> topics = new ArrayList<Topic>();

    /**
     * The last parsed page, replaced on each load.
     */
    private TopicAll topicAll;

    /**
     * Holds the request parameters and the current page. onDataLoaded updates its page after each
     * load.
     */
    private ApiRequest dataSource;
    private CommonAdapter2 adapter;

    public static TopicListFragment newInstance(int type){
        TopicListFragment fragment = new TopicListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type",type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null){
            type = getArguments().getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_topic_list,container,false);
        //初始化消息队列
        initHandler();
        initViews();
        initLoader();
        return rootView;
    }

    /**
     * Failures arrive as what == -1 with a message string, shown as a toast. Any message closes
     * the loading dialog if one is shown.
     */
    private void initHandler(){
        requestHandler = new BaseFragment.MyHandler(this) {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                if (baseActivity.loadingDialog!=null){
                    baseActivity.loadingDialog.dismiss();
                }
                switch (message.what){
                    case -1:
                        ToastUtil.showShort(application,(String)message.obj);
                        break;
                }
            }
        };
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // loader is made in onCreateView, so each view's loader is released with that view.
        loader.destroy();
    }

    private void initViews(){
        ptrLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.topic_ptr);
        listView = (ListView) rootView.findViewById(R.id.topic_list);

        // The header is built in code and wired both ways: it knows the layout, and the layout
        // sends it pull and refresh events through addPtrUIHandler.
        MaterialHeader header = new MaterialHeader(application);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Padding is in pixels: 45 above the spinner and 30 below.
        header.setPadding(0, 45, 0, 30);
        header.setPtrFrameLayout(ptrLayout);
        // A refresh stays on screen for at least 800 even when data comes sooner, and the header
        // takes 800 to close.
        ptrLayout.setLoadingMinTime(800);
        ptrLayout.setDurationToCloseHeader(800);
        ptrLayout.setHeaderView(header);
        ptrLayout.addPtrUIHandler(header);

        // The adapter both binds rows and takes loaded data, so it holds the paging steps as well
        // as the row binding.
        adapter = new CommonAdapter2<Topic>(baseActivity,R.layout.item_topic,topics) {

            @Override
            public void convert(ViewHolder holder, Topic topic) {
                bindTopic(holder,topic);
            }

            /**
             * 加载数据
             */
            @Override
            public void notifyDataChanged(String data,boolean isRefresh) {
                onDataLoaded(data,isRefresh);
            }

            @Override
            public String getData() {
                return getExtraParam();
            }

            // On a refresh the old topics are dropped and the adapter is set again. In either case
            // the new page is appended. For example, a refresh with 20 topics followed by one more
            // load of 20 leaves 40 rows.
            public void onDataLoaded(String content,boolean isRefresh){
                if(isRefresh){
                    topics.clear();
                    listView.setAdapter(adapter);
                }
                topicAll = TopicAll.getAll(content);
                topics.addAll(topicAll.getList());
                // Stores the page from the reply so the next load continues from it.
                dataSource.setPage(topicAll.getPage());
                adapter.notifyDataSetChanged();
            }

            public String getExtraParam(){
                return null;
            }

            // The empty state follows the topic list rather than the adapter's own count.
            @Override
            public boolean isEmpty() {
                return topics.size()==0;
            }

            // Each flag sets its view in both branches, so a row shows only this topic's state,
            // whatever it showed before.
            public void bindTopic(final ViewHolder holder, final Topic topic){
                holder.setImageURI(R.id.topic_head, ImageUrls.getAvatarUrl(topic.getUid()));
                // uinfo holds fields split by a pipe. The pipe is escaped because split takes a
                // regex. The first field is the name, so "a|b" gives "a", and a string with no
                // pipe is used whole.
                holder.setText(R.id.topic_name,topic.getUinfo().split("\\|")[0]);
                if(topic.getIs_pay() == 0){
                    holder.setVisible(R.id.topic_ispay,false);
                }else{
                    holder.setVisible(R.id.topic_ispay,true);
                }
                //投票帖子
                if(topic.getIs_vote() == 0){
                    holder.setVisible(R.id.topic_isvote,false);
                }else{
                    holder.setVisible(R.id.topic_isvote,true);
                }
                if(topic.getIs_recom() == 0){
                    holder.setVisible(R.id.topic_recommend,false);
                }else{
                    holder.setVisible(R.id.topic_recommend,true);
                }
                //标题
                if(topic.getCover().equals("")){
                    holder.setVisible(R.id.topic_img_rl,false);
                    holder.setVisible(R.id.topic_title1,true);
                    holder.setText(R.id.topic_title1,topic.getTitle());
                }else{
                    holder.setVisible(R.id.topic_img_rl,true);
                    holder.setVisible(R.id.topic_title1,false);
                    holder.setImageURI(R.id.topic_img,ImageUrls.getImageUrl(topic.getCover()));
                    holder.setText(R.id.topic_title,topic.getTitle());
                }
                //内容
                if(topic.getContent().equals("")){
                    holder.setVisible(R.id.topic_content,false);
                }else{
                    holder.setVisible(R.id.topic_content,true);
                    holder.setText(R.id.topic_content,topic.getContent());
                }
                //热度
                holder.setText(R.id.topic_hot,topic.getPv()+"");
                holder.setText(R.id.topic_zan,topic.getZan()+"");
                //回帖数
                holder.setText(R.id.topic_join,topic.getComment()+"");
                //点赞按钮
                if(topic.getIs_zan() == 0){
                    holder.setImageResource(R.id.topic_zan_img,R.mipmap.icon_topic_zan);
                }else{
                    holder.setImageResource(R.id.topic_zan_img,R.mipmap.icon_topic_zan_on);
                }
                //打赏按钮
                if(topic.getIs_pay() == 1){
                    holder.setVisible(R.id.topic_gift,true);
                }else{
                    holder.setVisible(R.id.topic_gift,false);
                }
                holder.setOnClickListener(R.id.topic_head, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //头像被点击，跳转至个人详情页
                        if(topic.getUtype() == 1){
                            //判断是否是自己的
                            if((((String)SPUtils.get(application,"login_user_type","")).equals("1"))&&
                                    ((String)SPUtils.get(application,"login_user_id","")).equals(topic.getUid())){
                                //跳转至我的页面
                                Intent intent = new Intent(baseActivity, DoctorHomeMyActivity.class);
                                startActivity(intent);
                            }else{
                                //跳转至医生主页
                                Intent intent = new Intent(baseActivity, DoctorHomeActivity.class);
                                intent.putExtra("id",topic.getUid());
                                startActivity(intent);
                            }
                        }
                    }
                });
                holder.setOnClickListener(R.id.topic_zan_ll, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(!(Boolean)SPUtils.get(application,"login",false)){
                            //未登录，跳转至登录
                            Intent intent = new Intent(baseActivity, LoginFirstActivity.class);
                            startActivity(intent);
                        }else{
                            // Works as on the home card: a liked topic ignores the tap, and an
                            // unliked one shows the new count and icon before the request, so 7
                            // becomes 8 at once.
                            if(topic.getIs_zan() == 0)
                            {
                                //点赞
                                topic.setIs_zan(1);
                                //数量开始++
                                topic.setZan(topic.getZan()+1);
                                holder.setImageResource(R.id.topic_zan_img,R.mipmap.icon_topic_zan_on);
                                holder.setText(R.id.topic_zan,topic.getZan()+"");
                                //发起请求
                                requestZan(topic.getId());
                            }
                        }
                    }
                });
                holder.setOnClickListener(R.id.topic_gift, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //跳转至话题详情
                        onAction("gift",holder.getItemPosition());
                    }
                });
                //开始动画
                AnimationDrawable animationDrawable = (AnimationDrawable) ((ImageView)holder.getView(R.id.topic_gift)).getDrawable();
                animationDrawable.start();
            }
        };
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转至话题详情
                openTopicDetail(position);
            }
        });
    }

    /**
     * The first request asks for page 1, with 20 topics of this fragment's type.
     */
    private void initLoader(){
        Map<String,String> map = new HashMap<String, String>();
        map.put("type",type+"");
        map.put("page_size","20");
        map.put("page_no","1");
        RequestParams params = new RequestParams("users/g-topic",map,132,0);
        dataSource = new ApiRequest(params,application);
        // The helper drives loading through ptrLayout, and refresh starts the first load.
        loader = new MVCUltraHelper<String>(ptrLayout);
        loader.setDataSource(dataSource);
        loader.setAdapter(adapter);
        loader.refresh();
    }

    /**
     * Same request as on the home card: the topic id goes as tid, and failures come back to
     * requestHandler.
     */
    private void requestZan(String topicId){
        Map<String, String> map = new HashMap<String, String>();
        map.put("tid", topicId);
        getStringVolley("users/zan-topic", map, 142);
    }

    private void openTopicDetail(int position){
        Intent intent = new Intent(baseActivity, TopicDetailActivity.class);
        // position comes from the list view or from the row and indexes topics directly, so it
        // must fall within the loaded list.
        intent.putExtra("topic",topics.get(position));
        startActivity(intent);
    }

    /**
     * events[0] picks the action and events[1] carries its int. Only "gift" is handled; other keys
     * are ignored.
     */
    public void onAction(Object... events) {
        switch ((String)events[0]){
            case "gift":
                openTopicDetail((int)events[1]);
                break;
        }
    }
}
