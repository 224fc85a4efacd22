/*
 * Shows two tabs of orders, pending and finished, each one a fragment inside a ViewPager.
 * MyFragmentAdapter pairs each fragment with the tab title at the same index, and the tab layout
 * takes its tabs from the pager. A separate button opens OrderSetActivity.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.MyFragmentAdapter;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.BaseFragment;
import com.elvalia.yiban.fragment.CheckOrderFinishFragment;
import com.elvalia.yiban.fragment.CheckOrderPendingFragment;
import com.elvalia.yiban.view.AutoTabLayout;

import java.util.ArrayList;
import java.util.List;

public class CheckOrderActivity extends BaseActivity implements BaseFragment.OnFragmentInteractionListener {

    private Button btn_set;
    private AutoTabLayout tab;
    private ViewPager pager;

    /**
     * The order of fragments here must match tabTitles: index 0 is the pending list and index 1 is
     * the finished list.
     */
    private List<Fragment> list_fragment = new ArrayList<Fragment>();
    private String[] tabTitles = new String[]{"\u5f85\u5c31\u8bca", "\u5df2\u7ed3\u675f"};

    private CheckOrderPendingFragment fragment_pending;
    private CheckOrderFinishFragment fragment_finish;
    private MyFragmentAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_order);
        initView();
    }

    private void initView() {

        tab = (AutoTabLayout) findViewById(R.id.check_order_tablayout);
        pager = (ViewPager) findViewById(R.id.check_order_pager);
        btn_set = (Button) findViewById(R.id.check_order_set);
        btn_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CheckOrderActivity.this, OrderSetActivity.class);
                startActivity(intent);
            }
        });
        fragment_pending = new CheckOrderPendingFragment();
        fragment_finish = new CheckOrderFinishFragment();
        list_fragment.add(fragment_pending);
        list_fragment.add(fragment_finish);

        // The adapter gets the fragment list and the titles together. Adding a fragment without a
        // matching title, or the reverse, would misalign the tabs.
        adapter = new MyFragmentAdapter(getSupportFragmentManager(), list_fragment, tabTitles);

        pager.setAdapter(adapter);
        // This is called after setAdapter so that the tab layout can build one tab per adapter
        // page.
        tab.setupWithViewPager(pager);
    }

    @Override
    public void onFragmentInteraction(Object... param) {

    }

    @Override
    public void refresh(Object... param) {

    }

}
