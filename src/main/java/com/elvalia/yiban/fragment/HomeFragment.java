/*
 * Hosts the home screen: a tab strip over a ViewPager with the follow and subscribe pages, a find
 * link, and a personal-page button shown only to users whose type is "1". A static login_flag lets
 * other code ask for a post-login update. On the next resume the button visibility is checked
 * again, the flag is passed on to both child pages, and it is reset so the update runs only once.
 */
package com.elvalia.yiban.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.activity.DoctorHomeMyActivity;
import com.elvalia.yiban.activity.FindActivity;
import com.elvalia.yiban.adapter.MyFragmentAdapter;
import com.elvalia.yiban.base.BaseFragment;
import com.elvalia.yiban.view.AutoTabLayout;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {

    private AutoTabLayout tab;
    private ViewPager pager;
    private ImageButton ib_home_my;
    /**
     * Shared across instances: 1 asks onResume to run the post-login update, and 0 means nothing
     * is pending.
     */
    public static int login_flag = 0;

    private TextView tv_find;
    private View view;
    private HomeFollowFragment mFollowFragment;
    private HomeSubscribeFragment mSubscribeFragment;
    private List<Fragment> list_fragment = new ArrayList<Fragment>();
    private String[] tabTitles = new String[]{"关注", "订阅"};
    private MyFragmentAdapter adapter;

    public static HomeFragment instance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);
        initView();
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Only value 1 acts. It checks the button visibility again, sets the same flag on both
        // child pages, and clears this flag so the next resume does nothing.
        switch (login_flag){
            case 1:
                login();
                HomeFollowFragment.login_flag = 1;
                HomeSubscribeFragment.login_flag =1;
                login_flag = 0;
                break;
        }
    }

    private void initView() {
        tab = (AutoTabLayout) view.findViewById(R.id.home_tablayout);
        pager = (ViewPager) view.findViewById(R.id.home_pager);
        ib_home_my = (ImageButton) view.findViewById(R.id.home_my);
        tv_find = (TextView) view.findViewById(R.id.home_find);

        ib_home_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DoctorHomeMyActivity.class);
                startActivity(intent);
            }
        });

        tv_find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), FindActivity.class);
                // Opens the find screen with request code 1.
                startActivityForResult(intent, 1);
            }
        });
        mFollowFragment = new HomeFollowFragment();
        mSubscribeFragment = new HomeSubscribeFragment();
        // Clearing first keeps the list at exactly two pages if the view is built again, since the
        // list is a field that outlives the view.
        list_fragment.clear();
        list_fragment.add(mFollowFragment);
        list_fragment.add(mSubscribeFragment);
        // The pages are nested in this fragment, so its child manager holds them.
        adapter = new MyFragmentAdapter(getChildFragmentManager(), list_fragment, tabTitles);
        pager.setAdapter(adapter);
        // Linked after the adapter is set, so the tabs take their labels from tabTitles: "关注" for
        // the follow page and "订阅" for the subscribe page.
        tab.setupWithViewPager(pager);
        // User type "1" shows the personal-page button and any other type hides it without keeping
        // its space. login repeats this check for use after the user changes.
        if (application.getLoginInfo().getUser_type().equals("1")) {
            ib_home_my.setVisibility(View.VISIBLE);
        } else {
            ib_home_my.setVisibility(View.GONE);
        }
    }

    public void login(){
        if (application.getLoginInfo().getUser_type().equals("1")) {
            ib_home_my.setVisibility(View.VISIBLE);
        } else {
            ib_home_my.setVisibility(View.GONE);
        }
    }

}
