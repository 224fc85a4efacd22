/*
 * Lists reimbursement claims in two tabs, both backed by CheckReimburseFragment. The two instances
 * differ only in the status argument, "1" for pending and "2" for approved. The fragments are
 * shown in a ViewPager whose tabs come from the title array at the same index.
 */
package com.elvalia.yiban.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.MyFragmentAdapter;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.BaseFragment;
import com.elvalia.yiban.fragment.CheckReimburseFragment;
import com.elvalia.yiban.view.AutoTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 报销审批列表
 */
public class CheckReimburseActivity extends BaseActivity implements BaseFragment.OnFragmentInteractionListener {

    private AutoTabLayout tab;
    private ViewPager pager;

    private CheckReimburseFragment mPendingFragment;
    private CheckReimburseFragment mApprovedFragment;
    private List<Fragment> list_fragment = new ArrayList<Fragment>();
    private MyFragmentAdapter adapter;

    private String[] tabTitles = new String[]{"\u5f85\u5ba1\u6279", "\u5df2\u5ba1\u6279"};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_reimburse);
        initView();
    }

    private void initView() {

        tab = (AutoTabLayout) findViewById(R.id.check_reimburse_tablayout);
        pager = (ViewPager) findViewById(R.id.check_reimburse_pager);

        mPendingFragment = CheckReimburseFragment.instance("1");
        mApprovedFragment = CheckReimburseFragment.instance("2");

        // Clearing the list first means that calling initView again cannot leave duplicate pages
        // in the adapter.
        list_fragment.clear();
        list_fragment.add(mPendingFragment);
        list_fragment.add(mApprovedFragment);

        adapter = new MyFragmentAdapter(getSupportFragmentManager(), list_fragment, tabTitles);

        pager.setAdapter(adapter);
        tab.setupWithViewPager(pager);
    }

    @Override
    public void onFragmentInteraction(Object... param) {

    }

    @Override
    public void refresh(Object... param) {

    }

}
