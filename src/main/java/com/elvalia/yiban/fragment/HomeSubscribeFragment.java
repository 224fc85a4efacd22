/*
 * Shows the home screen's subscriptions as two measured lists, the user's own tags and recommended
 * tags, both filled from one request to users/g-tags. onCreateView installs the handler before
 * sending the request, because the reply comes back to that handler under code 55. Case 55 parses
 * the reply, swaps in both lists, hides the own-tags block when it is empty and rebuilds the
 * adapters. Tapping any row opens FindListActivity with request code 1, and returning from it
 * reloads the data so the unread counts stay current. A static login_flag lets other code ask for
 * a reload on the next resume.
 */
package com.elvalia.yiban.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.elvalia.yiban.R;
import com.elvalia.yiban.activity.FindListActivity;
import com.elvalia.yiban.adapter.ListCommonAdapter;
import com.elvalia.yiban.adapter.SubscribeAdapter;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.base.BaseFragment;
import com.elvalia.yiban.base.Urls;
import com.elvalia.yiban.model.Subscribe;
import com.elvalia.yiban.model.SubscribeAll;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.MyMesureListView;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeSubscribeFragment extends BaseFragment{

    /**
     * Value 1 asks for a reload on the next onResume; onResume then resets it to 0, so the reload
     * runs once per request.
     */
    public static int login_flag=0;

    private View view;

    private LinearLayout ll_my;

    private MyMesureListView lv_my,lv_recommend;

    private ListCommonAdapter adapter_my,adapter_recommend;
    private SubscribeAll all;
    /**
     * Both lists are replaced by the parsed lists on each response, and the adapters built in
     * initData are bound to whatever lists these fields hold at that moment.
     */
    private List<Subscribe> list_my = new ArrayList<>();
    private List<Subscribe> list_recom = new ArrayList<>();

    private SubscribeAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home_subscribe, container, false);

        // The handler must exist before getSubscribe sends the request, and initView must run
        // before the reply arrives because the reply handling touches ll_my.
        initHandler();
        initView();

        getSubscribe();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only value 1 is acted on; any other value is left as it is.
        switch(login_flag){
            case 1:
                login();
                login_flag=0;
                break;
        }
    }

    private void initHandler(){
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    //发生异常情况
                    case -1:
                        // msg.obj carries the error message text, shown as a short toast.
                        ToastUtil.showShort(application, (String) msg.obj);
                        break;
                    //查询订阅列表
                    case 55:
                        // Code 55 matches the code passed in getSubscribe, so msg.obj is the raw
                        // response text for users/g-tags.
                        all = SubscribeAll.getDetail((String) msg.obj);
                        list_my.clear();
                        list_my=all.getMy_tags();
                        list_recom.clear();
                        list_recom=all.getRecom_tags();
                        // An empty own-tags list hides that whole section, so only the
                        // recommendations remain visible.
                        if(list_my.size()==0){
                            ll_my.setVisibility(View.GONE);
                        }else{
                            ll_my.setVisibility(View.VISIBLE);
                        }
                        // initData builds new adapters over the fresh lists each time instead of
                        // notifying the old ones.
                        initData();
                        break;
                }
            }
        };
    }

    private void initView(){
        ll_my =(LinearLayout)view.findViewById(R.id.home_subscribe_my_ll);
        lv_my =(MyMesureListView)view.findViewById(R.id.home_subscribe_my);
        lv_recommend =(MyMesureListView)view.findViewById(R.id.home_subscribe_recommend);
    }

    private void initData(){
        adapter_my = new ListCommonAdapter<Subscribe>(baseActivity,R.layout.item_home_subscribe,list_my) {
            @Override
            public void convert(ViewHolder holder, Subscribe subscribe) {
                // The divider is hidden on the last row only; with three tags, position 2 has no
                // divider.
                if(holder.getItemPosition()==list_my.size()-1){
                    holder.setVisible(R.id.home_subscribe_line,false);
                }else{
                    holder.setVisible(R.id.home_subscribe_line,true);
                }
                holder.setImageURI(R.id.home_subscribe_img, Urls.getImgUrlNormal(subscribe.getIcon()));
                holder.setText(R.id.home_subscribe_title,subscribe.getName());
                // Unread badge: counts above 99 are capped, so 150 shows as 99, 5 shows as 5, and
                // 0 hides the badge.
                if(subscribe.getNewcount()>99){
                    holder.setVisible(R.id.home_subscribe_new,true);
                    holder.setText(R.id.home_subscribe_new,"99");
                }else if(subscribe.getNewcount()>0){
                    holder.setVisible(R.id.home_subscribe_new,true);
                    holder.setText(R.id.home_subscribe_new,subscribe.getNewcount()+"");
                }else{
                    holder.setVisible(R.id.home_subscribe_new,false);
                }
            }

            @Override
            protected void onConvertViewCreated(View convertView) {
                // Scales each newly inflated row with AutoUtils so its dimensions follow the
                // screen size.
                AutoUtils.autoSize(convertView);
            }
        };

        adapter_recommend = new ListCommonAdapter<Subscribe>(baseActivity,R.layout.item_home_subscribe,list_recom) {
            @Override
            public void convert(ViewHolder holder, Subscribe subscribe) {
                if(holder.getItemPosition()==list_recom.size()-1){
                    holder.setVisible(R.id.home_subscribe_line,false);
                }else{
                    holder.setVisible(R.id.home_subscribe_line,true);
                }
                holder.setImageURI(R.id.home_subscribe_img, Urls.getImgUrlNormal(subscribe.getIcon()));
                holder.setText(R.id.home_subscribe_title,subscribe.getName());
                // Recommended rows show the subscriber count followed by a suffix instead of an
                // unread badge.
                holder.setText(R.id.home_subscribe_num,subscribe.getAttencount()+"人订阅");
            }

            @Override
            protected void onConvertViewCreated(View convertView) {
                AutoUtils.autoSize(convertView);
            }
        };

        adapter = new SubscribeAdapter(list_my,application);

        lv_my.setAdapter(adapter_my);
        lv_recommend.setAdapter(adapter_recommend);

        lv_my.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The unread count is cleared locally before the list opens, so the badge
                // disappears at once; the server value is fetched again on return.
                list_my.get(position).setNewcount(0);
                adapter_my.notifyDataSetChanged();

                Intent intent = new Intent(getActivity(),FindListActivity.class);
                intent.putExtra("id",list_my.get(position).getId());
                intent.putExtra("title",list_my.get(position).getName());
                // Request code 1 is the code onActivityResult checks before reloading.
                startActivityForResult(intent,1);
            }
        });

        lv_recommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(),FindListActivity.class);
                intent.putExtra("id",list_recom.get(position).getId());
                intent.putExtra("title",list_recom.get(position).getName());
                startActivityForResult(intent,1);
            }
        });
    }

    private void getSubscribe() {
        Map<String, String> params = new HashMap<>();
        // Sends no parameters; code 55 routes the reply to the handler's case 55.
        getStringVolley("users/g-tags", params, 55);
    }

    /**
     * 登录成功后调用方法
     */
    public void login(){
        getSubscribe();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Result 0 equals Activity.RESULT_CANCELED, so leaving the list with the back
                // button also refreshes; other codes, such as RESULT_OK (-1), do not.
                if (resultCode==1||resultCode==0) {
                    getSubscribe();
                }
                break;
        }
    }

}
