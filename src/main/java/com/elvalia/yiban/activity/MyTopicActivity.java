/*
 * Shows a pull-to-refresh list of topics loaded from "users/g-topic" with type 3, 20 per page.
 * initViews builds the refresh header and an adapter whose notifyDataChanged parses each response
 * string into a TopicAll, adds its topics to the shared topics list and passes the returned page
 * to dataSource. initData then gives dataSource and adapter to an MVCUltraHelper and starts the
 * first load, so it must run after initViews. Tapping a row or its gift icon opens
 * TopicDetailActivity with the Topic at that position in topics.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.CommonAdapter2;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.base.ApiRequest;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.ImageUrls;
import com.elvalia.yiban.base.RequestParams;
import com.elvalia.yiban.model.Topic;
import com.elvalia.yiban.model.TopicAll;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCUltraHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyTopicActivity extends BaseActivity{

    private PtrClassicFrameLayout refreshLayout;
    private ListView topicList;
    /**
     * Created in initData and destroyed in onDestroy, so onDestroy expects initData to have run.
     */
    private MVCHelper< String> listController;
    private ApiRequest dataSource;
    private CommonAdapter2 adapter;

    private TopicAll topicResult;
    /**
     * Backs the adapter and is the list that openTopicDetail indexes, so row positions and indexes
     * here must agree.
     */
    private List<Topic>topics= new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_topic);
        // initData passes refreshLayout and adapter onward, so both must already be built by
        // initViews.
        initViews();
        initData();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        listController.destroy();
    }

    @Override
    public void refresh(Object... params) {
        // params[0] names a command. Only "gift" is handled, and it needs an Integer position in
        // params[1]. Any other command does nothing.
        switch((String) params[0]){
            case "gift":
                openTopicDetail((int)params[1]);
                break;
        }
    }

    private void initViews(){
        refreshLayout= ((PtrClassicFrameLayout) findViewById(R.id.my_topic_ptr));
        topicList= ((ListView) findViewById(R.id.my_topic_list));
        MaterialHeader header= new MaterialHeader(application);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT, PtrFrameLayout.LayoutParams.WRAP_CONTENT));
        // Padding is in pixels: 45 above and 30 below the header's content.
        header.setPadding(0, 45, 0, 30);
        header.setPtrFrameLayout(refreshLayout);
        // The header stays open at least 800 ms and takes 800 ms to close.
        refreshLayout.setLoadingMinTime(800);
        refreshLayout.setDurationToCloseHeader(800);
        refreshLayout.setHeaderView(header);
        // The header is both the header view and a UI handler, so it gets the layout's pull and
        // refresh callbacks.
        refreshLayout.addPtrUIHandler(header);
        adapter=new CommonAdapter2<Topic>(this,R.layout.item_topic,topics) {
            @Override
            public void convert(final ViewHolder holder, Topic topic) {
                holder.setImageURI(R.id.topic_head, ImageUrls.getAvatarUrl(topic.getUid()));
                // getUinfo is split on "|", and only the text before the first "|" is shown as the
                // name. For example "abc|xyz" shows "abc", and a value with no "|" is shown whole.
                holder.setText(R.id.topic_name,topic.getUinfo().split("\\|")[0]);
                // Each flag sets visibility in both branches, so a reused row never keeps a badge
                // left over from an earlier topic.
                if(topic.getIs_pay()==1){
                    holder.setVisible(R.id.topic_ispay,true);
                }else {
                    holder.setVisible(R.id.topic_ispay,false);
                }
                if(topic.getIs_vote()==1){
                    holder.setVisible(R.id.topic_isvote,true);
                }else {
                    holder.setVisible(R.id.topic_isvote,false);
                }
                if(topic.getIs_recom()==0){
                    holder.setVisible(R.id.topic_recommend,false);
                }else {
                    holder.setVisible(R.id.topic_recommend,true);
                }
                // An empty cover hides the image block and puts the title in topic_title1.
                // Otherwise the cover image is loaded and the title goes into topic_title beside
                // it.
                if (topic.getCover().equals("")) {
                    holder.setVisible(R.id.topic_img_rl,false);
                    holder.setVisible(R.id.topic_title1,true);
                    holder.setText(R.id.topic_title1, topic.getTitle());
                } else {
                    holder.setVisible(R.id.topic_img_rl,true);
                    holder.setVisible(R.id.topic_title1, false);
                    holder.setImageURI(R.id.topic_img, ImageUrls.getImageUrl(topic.getCover()));
                    holder.setText(R.id.topic_title,topic.getTitle());
                }
                // An empty content string hides the content view instead of showing a blank line.
                if (topic.getContent().equals("")) {
                    holder.setVisible(R.id.topic_content,false);
                } else {
                    holder.setVisible(R.id.topic_content,true);
                    holder.setText(R.id.topic_content, topic.getContent());
                }
                // Appending "" turns each count into text before it is set.
                holder.setText(R.id.topic_hot,topic.getPv()+"");
                holder.setText(R.id.topic_zan,topic.getZan()+"");
                holder.setText(R.id.topic_join, topic.getComment() + "");
                // The gift icon follows the same is_pay test as the topic_ispay badge, so only
                // paid topics show it.
                if(topic.getIs_pay()==1){
                    holder.setVisible(R.id.topic_gift,true);
                }else {
                    holder.setVisible(R.id.topic_gift,false);
                }
                holder.setOnClickListener(R.id.topic_gift, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // holder.getItemPosition() is read at click time, so the command carries the
                        // row's current position, not the one it was bound with.
                        MyTopicActivity.this.refresh("gift", holder.getItemPosition());
                    }
                });
                ((AnimationDrawable)((ImageView)holder.getView(R.id.topic_gift)).getDrawable()).start();
            }

            @Override
            public void notifyDataChanged(String s, boolean isRefresh) {
                // A refresh empties topics and sets the adapter on the ListView again. A load that
                // is not a refresh keeps the old rows and appends.
                if (isRefresh) {
                    topics.clear();
                    topicList.setAdapter(adapter);
                }
                topicResult = TopicAll.getAll(s);
                topics.addAll(topicResult.getList());
                // The page from the response is handed back to dataSource, so the data source's
                // page follows what the server returned.
                dataSource.setPage(topicResult.getPage());
                adapter.notifyDataSetChanged();
            }

            @Override
            public String getData() {
                return null;
            }

            @Override
            public boolean isEmpty() {
                // Empty means no topics are held, for example after a refresh whose reply list was
                // empty.
                return topics.size() == 0;
            }
        };
        topicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The ListView position is used directly as an index into topics.
                openTopicDetail(position);
            }
        });
    }

    private void initData(){
        Map<String,String> params= new HashMap<>();
        // Request parameters are topic type 3, 20 items per page, starting at page 1.
        params.put("type","3");
        params.put("page_size","20");
        params.put("page_no","1");
        dataSource= new ApiRequest(new RequestParams("users/g-topic",params,132,0),application);
        listController= new MVCUltraHelper< String>(refreshLayout);
        listController.setDataSource(dataSource);
        listController.setAdapter(adapter);
        // Starts the first load through dataSource. The reply reaches the adapter's
        // notifyDataChanged with isRefresh set.
        listController.refresh();
    }

    private void openTopicDetail(int position){
        Intent intent=new Intent(this,TopicDetailActivity.class);
        // The Topic goes in as an extra under "topic", so it must be a type Intent can carry.
        intent.putExtra("topic",topics.get(position));
        startActivity(intent);
    }

}
