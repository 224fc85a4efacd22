/*
 * Shows one topic as a card with its title, paid and vote badges, view count, like count and a
 * like button. The topic and its index come as arguments from newInstance. onCreate reads them
 * before onCreateView fills the views. Tapping the card posts the index on the default EventBus.
 * Tapping like sends a logged-out user to the login page; otherwise it shows the like at once and
 * sends a request, and the handler undoes the like if that request fails.
 */
package com.elvalia.yiban.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.activity.LoginFirstActivity;
import com.elvalia.yiban.event.TopicSelectEvent;
import com.elvalia.yiban.base.BaseFragment;
import com.elvalia.yiban.model.Topic;
import com.elvalia.yiban.utils.SPUtils;
import com.elvalia.yiban.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class HomeTopicFragment extends BaseFragment implements View.OnClickListener{

    private View rootView;

    private RelativeLayout container;

    private TextView titleView,ispayView,isvoteView,hotView,zanView;

    private ImageView zanImageView;
    private LinearLayout zanLayout;

    /**
     * The click code and the handler both change is_zan and zan on this same object.
     */
    private Topic topic;

    /**
     * Index of this topic among the cards, posted unchanged when the card is tapped.
     */
    private int position;

    /**
     * Create this fragment through this method: onCreate fills topic only from these arguments,
     * and initViews reads topic with no null check.
     */
    public static HomeTopicFragment newInstance(Topic topic,int position){
        HomeTopicFragment fragment = new HomeTopicFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("topic",topic);
        bundle.putInt("position",position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null){
            topic = (Topic)getArguments().getSerializable("topic");
            position = getArguments().getInt("position");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home_topic,container,false);
        //初始化消息队列
        initHandler();
        initViews();
        return rootView;
    }

    /**
     * Must run before any request is sent, since requests report back through requestHandler.
     */
    private void initHandler(){
        requestHandler = new BaseFragment.MyHandler(this) {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                // Every message, success or failure, closes the host activity's loading dialog if
                // one exists.
                if (baseActivity.loadingDialog!=null){
                    baseActivity.loadingDialog.dismiss();
                }
                // Only what == -1 has its own handling; any other message only closes the dialog.
                switch (message.what){
                    case -1:
                        ToastUtil.showShort(application,(String)message.obj);
                        // The like request is the only one sent here; when it fails, the like
                        // shown at once is taken back so it can be tried again.
                        topic.setIs_zan(0);
                        topic.setZan(topic.getZan()-1);
                        zanImageView.setImageResource(R.mipmap.icon_topic_zan);
                        zanView.setText(topic.getZan()+"");
                        break;
                }
            }
        };
    }

    private void initViews(){
        container = (RelativeLayout) rootView.findViewById(R.id.home_topic_rl);
        titleView = (TextView) rootView.findViewById(R.id.home_topic_title);
        isvoteView = (TextView) rootView.findViewById(R.id.home_topic_isvote);
        ispayView = (TextView) rootView.findViewById(R.id.home_topic_ispay);
        hotView = (TextView) rootView.findViewById(R.id.home_topic_hot);
        zanView = (TextView) rootView.findViewById(R.id.home_topic_zan);
        zanImageView = (ImageView) rootView.findViewById(R.id.home_topic_zan_img);
        zanLayout = (LinearLayout) rootView.findViewById(R.id.home_topic_zan_ll);

        //填充数据
        titleView.setText(topic.getTitle());
        // is_pay and is_vote act as flags: exactly 1 shows the badge, and any other value hides
        // it.
        if(topic.getIs_pay() == 1){
            ispayView.setVisibility(View.VISIBLE);
        }else{
            ispayView.setVisibility(View.GONE);
        }
        if(topic.getIs_vote() == 1){
            isvoteView.setVisibility(View.VISIBLE);
        }else{
            isvoteView.setVisibility(View.GONE);
        }
        //热度
        hotView.setText(topic.getPv()+"");
        zanView.setText(topic.getZan()+"");
        // is_zan 0 means not liked; any other value shows the filled icon.
        if(topic.getIs_zan() == 0){
            zanImageView.setImageResource(R.mipmap.icon_topic_zan);
        }else{
            zanImageView.setImageResource(R.mipmap.icon_topic_zan_on);
        }
        // Both listeners point to this fragment, and onClick tells them apart by view id.
        container.setOnClickListener(this);
        zanLayout.setOnClickListener(this);
    }

    private void requestZan(String topicId){
        Map<String, String> map = new HashMap<String, String>();
        map.put("tid", topicId);
        // The topic id is the only parameter, sent as tid. The reply comes back to requestHandler.
        getStringVolley("users/zan-topic", map, 142);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.home_topic_rl:
                //跳转至话题选中
                TopicSelectEvent topicSelectEvent = new TopicSelectEvent(position);
                // Subscribers get the index, not the Topic. For example, a card made with position
                // 2 posts 2.
                EventBus.getDefault().post(topicSelectEvent);
                break;
            case R.id.home_topic_zan_ll:
                // The stored login flag defaults to false, so a user with no stored value is sent
                // to the login page.
                if(!(boolean)SPUtils.get(application,"login",false)){
                    //未登录，跳转至登录
                    Intent intent = new Intent(baseActivity, LoginFirstActivity.class);
                    startActivity(intent);
                }else{
                    // A topic that is already liked ignores the tap; no path here removes a like.
                    if(topic.getIs_zan() == 0)
                    {
                        //点赞
                        topic.setIs_zan(1);
                        //数量开始++
                        topic.setZan(topic.getZan()+1);
                        // Count and icon change before the request is sent, so a count of 12 shows
                        // 13 at once. The handler above changes them back if the request fails.
                        zanImageView.setImageResource(R.mipmap.icon_topic_zan_on);
                        zanView.setText(topic.getZan()+"");
                        //发起请求
                        requestZan(topic.getId());
                    }
                }
                break;
        }
    }

}
