/*
 * Decides at launch whether to show the three-page introduction. Once the "guide" value is stored
 * as true, it forwards straight to MainActivity and closes. Otherwise it pages through three
 * GuideFragment screens. tiyan stores that flag and leaves for MainActivity, so the introduction
 * appears only until tiyan has been called once.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.MyFragmentAdapter;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.BaseFragment;
import com.elvalia.yiban.fragment.GuideFragment;
import com.elvalia.yiban.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页：首次启动显示三页引导，之后直接进入主页面
 */
public class GuideActivity extends BaseActivity implements BaseFragment.OnFragmentInteractionListener {

    private ViewPager pager;
    private List<Fragment> list_fragment = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ((boolean) SPUtils.get(application, "guide", false)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            // Returning here skips setContentView and initView, which would otherwise run on an
            // activity that is already finishing.
            return;
        }
        setContentView(R.layout.activity_guide);
        initView();
    }

    private void initView() {
        pager = (ViewPager) findViewById(R.id.guide_pager);
        list_fragment.add(GuideFragment.instance(R.mipmap.guide_bg_1, R.mipmap.guide_point_1, 0));
        list_fragment.add(GuideFragment.instance(R.mipmap.guide_bg_2, R.mipmap.guide_point_2, 1));
        list_fragment.add(GuideFragment.instance(R.mipmap.guide_bg_3, R.mipmap.guide_point_3, 2));
        pager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager(), list_fragment));
    }

    //立即体验
    public void tiyan() {
        // The flag is stored before MainActivity starts, so every later launch takes the shortcut
        // in onCreate.
        SPUtils.put(application, "guide", true);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onFragmentInteraction(Object... param) {

    }

    @Override
    public void refresh(Object... param) {

    }
}
