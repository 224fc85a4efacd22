/*
 * Shows one hot subscription topic: its name, subscriber count, a subscribe button and a grid of
 * its articles. Tapping the header views or any grid cell opens FindListActivity with request code
 * 1, and the result code it returns sets the button back to subscribed or not. The subscribe
 * button sends users who are not logged in to the login screen. For a logged-in user who has not
 * subscribed, it passes this page's position to the hosting activity's refresh; setSubscribe is
 * the public call that marks the topic subscribed afterwards.
 */
package com.elvalia.yiban.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.activity.FindListActivity;
import com.elvalia.yiban.activity.LoginFirstActivity;
import com.elvalia.yiban.adapter.ListCommonAdapter;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.base.BaseFragment;
import com.elvalia.yiban.base.Urls;
import com.elvalia.yiban.model.SubscribeArticle;
import com.elvalia.yiban.model.SubscribeHot;
import com.elvalia.yiban.utils.SPUtils;
import com.elvalia.yiban.view.MyMesureGridView;

public class FindPagerFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout ll_find;
    private TextView tv_name, tv_subscribe_num, tv_subscribe_btn;
    private MyMesureGridView grid;
    private View view;
    private SubscribeHot hot;
    /**
     * This page's index, passed to the hosting activity with a subscribe request so the request
     * can be matched to this page.
     */
    private int position;

    public static FindPagerFragment instance(SubscribeHot hot, int position) {
        FindPagerFragment fragment = new FindPagerFragment();
        Bundle args = new Bundle();
        args.putSerializable("hot", hot);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            hot = (SubscribeHot) getArguments().getSerializable("hot");
            position = getArguments().getInt("position");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_find_pager, container, false);
        initView();
        return view;
    }

    private void initView() {
        ll_find = (LinearLayout) view.findViewById(R.id.find_hot_ll);
        tv_name = (TextView) view.findViewById(R.id.find_hot_name);
        tv_subscribe_num = (TextView) view.findViewById(R.id.find_hot_subscribe_num);
        tv_subscribe_btn = (TextView) view.findViewById(R.id.find_hot_subscribe_btn);
        grid = (MyMesureGridView) view.findViewById(R.id.find_hot_grid);
        ll_find.setOnClickListener(this);
        tv_name.setOnClickListener(this);
        tv_subscribe_num.setOnClickListener(this);
        tv_subscribe_btn.setOnClickListener(this);
        tv_name.setText(hot.getName());
        tv_subscribe_num.setText("已有" + hot.getAttencount() + "人订阅");
        // is_subscription 0 means not subscribed, and it gets the "+订阅" label; any other value is
        // shown as subscribed.
        if (hot.getIs_subscription() == 0) {
            tv_subscribe_btn.setText("+订阅");
        } else {
            tv_subscribe_btn.setText("已订阅");
        }
        grid.setAdapter(new ListCommonAdapter<SubscribeArticle>(baseActivity, R.layout.item_find_grid, hot.getTwitter_list()) {
            @Override
            public void convert(ViewHolder holder, SubscribeArticle article) {
                // Each cell shows exactly one of three views. A voice value other than "0" shows
                // the voice layout with the article text as its title. Otherwise an empty imgs
                // value shows plain text, and anything else shows the first comma-separated image.
                if (!article.getVoice().equals("0")) {
                    holder.setVisible(R.id.find_grid_voice_ll, true);
                    holder.setVisible(R.id.find_grid_img, false);
                    holder.setVisible(R.id.find_grid_text, false);
                    holder.setText(R.id.find_grid_voice_title, article.getInfo());
                } else if (article.getImgs().equals("")) {
                    holder.setVisible(R.id.find_grid_voice_ll, false);
                    holder.setVisible(R.id.find_grid_img, false);
                    holder.setVisible(R.id.find_grid_text, true);
                    holder.setText(R.id.find_grid_text, article.getInfo());
                } else {
                    holder.setVisible(R.id.find_grid_voice_ll, false);
                    holder.setVisible(R.id.find_grid_img, true);
                    holder.setVisible(R.id.find_grid_text, false);
                    holder.setImageURI(R.id.find_grid_img, Urls.getImgUrl(article.getImgs().split(",")[0]));
                }
            }
        });

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(baseActivity, FindListActivity.class);
                intent.putExtra("id", hot.getId());
                intent.putExtra("title", hot.getName());
                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * Updates both the model and the button label, so the label and the later subscribe check in
     * onClick agree.
     */
    public void setSubscribe() {
        hot.setIs_subscription(1);
        tv_subscribe_btn.setText("已订阅");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one used by both ways of opening FindListActivity. A result of 0
        // marks the topic unsubscribed and 1 marks it subscribed; any other code leaves the state
        // as it was.
        switch (requestCode) {
            case 1:
                if (resultCode == 0) {
                    hot.setIs_subscription(0);
                    tv_subscribe_btn.setText("+订阅");
                } else if (resultCode == 1) {
                    hot.setIs_subscription(1);
                    tv_subscribe_btn.setText("已订阅");
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.find_hot_ll:
            case R.id.find_hot_name:
            case R.id.find_hot_subscribe_num:
                Intent intent = new Intent(baseActivity, FindListActivity.class);
                intent.putExtra("id", hot.getId());
                intent.putExtra("title", hot.getName());
                startActivityForResult(intent, 1);
                break;
            case R.id.find_hot_subscribe_btn:
                // The "login" preference defaults to false, so when the flag has never been stored
                // the user is treated as logged out and sent to LoginFirstActivity.
                if (!(boolean) SPUtils.get(application, "login", false)) {
                    Intent intent1 = new Intent(baseActivity, LoginFirstActivity.class);
                    startActivity(intent1);
                } else {
                    // A topic already subscribed does nothing on tap, so this button only
                    // subscribes and never unsubscribes.
                    if (hot.getIs_subscription() == 0) {
                        baseActivity.refresh("subscripe", position);
                    }
                }
                break;
        }
    }
}
