/*
 * Shows one subscription topic: its title from the intent, two article tabs and a subscribe
 * button. The topic detail is fetched once at start. Only when it arrives are the tab fragments
 * built and the button labelled from its is_subscription flag. Each tap by a logged-in user sends
 * the same toggle request. A success flips the local flag and the label and makes the flag the
 * screen's result code.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.MyFragmentAdapter;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.BaseFragment;
import com.elvalia.yiban.base.TaskType;
import com.elvalia.yiban.fragment.FindNewFragment;
import com.elvalia.yiban.model.SubscribeArticlePage;
import com.elvalia.yiban.utils.SPUtils;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.AutoTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * description:订阅文章列表
 */
public class FindListActivity extends BaseActivity implements View.OnClickListener, BaseFragment.OnFragmentInteractionListener {
    private AutoTabLayout tab;
    private ViewPager pager;
    private TextView tv_title;  //标题
    private Button btn_subscribe;  //订阅
    private MyFragmentAdapter adapter;
    /**
     * Titles in the same order as fragment_new and fragment_hot in list_fragment.
     */
    private String[] tabTitles = {"最新", "热门"};
    private FindNewFragment fragment_new,fragment_hot;
    private List<Fragment> list_fragment=new ArrayList<>();

    /**
     * Null until the detail response arrives, and taps on the button send nothing until then.
     */
    private SubscribeArticlePage all;
    private String id,title;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_list);
        id=getIntent().getStringExtra("id");
        title=getIntent().getStringExtra("title");
        initHandler();
        initView();
        getDetail();
        // Result code 2 stands until a toggle succeeds. After that the result is the current flag,
        // 0 or 1.
        setResult(2);
    }

    private void initHandler() {
        requestHandler = new MyHandler(this) {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Every reply, errors included, closes the loading dialog if one exists.
                if (loadingDialog != null) loadingDialog.dismiss();
                switch (msg.what) {
                    case TaskType.ERROR:
                        ToastUtil.showShort(application, (String) msg.obj);
                        break;
                    case TaskType.USER_G_TAG_TWITTER:  //订阅详情——话题动态
                        // From the parsed page this screen reads only is_subscription.
                        all=SubscribeArticlePage.getPage((String)msg.obj);
                        initData();
                        break;
                    case TaskType.USER_A_TAG:  //添加或取消订阅
                        // The reply body is not read; the flag flips locally. Example: 0 becomes
                        // 1, the button reads 取消订阅 and the result code becomes 1. all is non-null
                        // here because onClick sends the toggle only after the detail has arrived.
                        if(all.getIs_subscription()==0)
                        {
                            all.setIs_subscription(1);
                            btn_subscribe.setText("取消订阅");
                        }
                        else
                        {
                            all.setIs_subscription(0);
                            btn_subscribe.setText("+订阅");
                        }
                        setResult(all.getIs_subscription());
                        break;
                }
            }
        };
    }

    private void initView()
    {
        tv_title=(TextView) findViewById(R.id.find_list_title);
        tab=(AutoTabLayout) findViewById(R.id.find_list_tab);
        btn_subscribe=(Button) findViewById(R.id.find_list_subscribe);
        pager=(ViewPager) findViewById(R.id.find_list_pager);
        btn_subscribe.setOnClickListener(this);
        tv_title.setText(title);
    }

    private void initData()
    {
        // Both fragments get the topic id. They differ only in the first argument, "0" for the
        // first tab and "1" for the second.
        fragment_new=FindNewFragment.instance("0",id);
        fragment_hot=FindNewFragment.instance("1",id);
        list_fragment.add(fragment_new);
        list_fragment.add(fragment_hot);
        adapter = new MyFragmentAdapter(getSupportFragmentManager(), list_fragment, tabTitles);
        pager.setAdapter(adapter);
        // The tabs take their labels from tabTitles through the adapter.
        tab.setupWithViewPager(pager);
        // The button's first label comes from the fetched flag: 0 offers subscribing, anything
        // else offers cancelling.
        if(all.getIs_subscription()==0)
        {
            btn_subscribe.setText("+订阅");
        }
        else
        {
            btn_subscribe.setText("取消订阅");
        }
    }

    /**
     * 获取订阅详情
     */
    private void getDetail()
    {
        Map<String,String> params=new HashMap<>();
        params.put("id",id);
        // Only the first page of 10 is requested, and this screen uses it for the flag.
        params.put("page_size","10");
        params.put("page_no","1");
        getStringVolley("users/g-tag-twitter",params,TaskType.USER_G_TAG_TWITTER);
    }

    /**
     * 添加或取消话题
     */
    private void setSubscribe() {
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        // The same request serves adding and cancelling. It carries only the topic id, with no
        // wanted state.
        params.put("id",id);
        getStringVolley("users/a-tag", params, TaskType.USER_A_TAG);
    }

    @Override
    public void refresh(Object... param) {

    }

    @Override
    public void onFragmentInteraction(Object... param) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.find_list_subscribe:
                // A missing login flag counts as logged out. The login screen opens and no
                // subscribe request is sent. Until the detail has arrived, a tap sends nothing.
                if(!(Boolean) SPUtils.get(application, "login",false))
                {
                    Intent intent = new Intent(this, LoginFirstActivity.class);
                    startActivity(intent);
                }
                else if(all != null)
                {
                    setSubscribe();
                }
                break;
        }
    }
}
