/*
 * Hosts two swipeable pages, recommendations and doctors, and keeps a radio group in step with
 * them. A radio tap moves the pager, and a swipe checks the matching radio button. The start page
 * comes from the "page" extra. Fragments on the recommend page reach this screen through refresh,
 * which passes subscribe requests on to that page.
 */
package com.elvalia.yiban.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.MyFragmentAdapter;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.BaseFragment;
import com.elvalia.yiban.fragment.FindDoctorFragment;
import com.elvalia.yiban.fragment.FindFragment;
import com.elvalia.yiban.fragment.FindRecommendFragment;
import com.elvalia.yiban.model.SubscribeHot;
import com.elvalia.yiban.view.AutoRadioGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * description:发现
 */
public class FindActivity extends BaseActivity implements BaseFragment.OnFragmentInteractionListener {
    private AutoRadioGroup group;
    private ViewPager pager;  //切换界面
    private MyFragmentAdapter adapter_pager;  //界面切换适配器
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private FindRecommendFragment mRecommendFragment;  //推荐
    private FindDoctorFragment mDoctorFragment;  //医生

    private List<SubscribeHot> list=new ArrayList<>();
    private List<FindFragment> list_fragment=new ArrayList<>();
    private List<Fragment> list_pager_fragment=new ArrayList<>();
    /**
     * Index into list_pager_fragment: 0 is recommend and 1 is doctor.
     */
    private int current_page=0;  //默认当前打开界面

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find);
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // A missing extra opens the recommend page.
        current_page=getIntent().getIntExtra("page",0);
        // Result code 1 is set at creation, so the caller gets it however the screen closes.
        setResult(1);
        initView();
    }

    private void initView()
    {
        group=(AutoRadioGroup) findViewById(R.id.find_group);
        pager=(ViewPager) findViewById(R.id.find_pager);
        pager.setOffscreenPageLimit(list.size());
        mRecommendFragment=new FindRecommendFragment();
        mDoctorFragment=new FindDoctorFragment();
        // The order of these adds fixes the page indexes, recommend at 0 and doctor at 1, which
        // both listeners below assume.
        list_pager_fragment.add(mRecommendFragment);
        list_pager_fragment.add(mDoctorFragment);
        adapter_pager=new MyFragmentAdapter(getSupportFragmentManager(),list_pager_fragment);
        pager.setAdapter(adapter_pager);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group,int checkedId) {
                switch (checkedId)
                {
                    case R.id.find_radio_recommend:
                        // Fixed indexes matching the order the fragments were added.
                        pager.setCurrentItem(0);
                        break;
                    case R.id.find_radio_doctor:
                        pager.setCurrentItem(1);
                        break;
                }
            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                switch (position)
                {
                    case 0:
                        // RadioGroup ignores a check of the button already checked, and ViewPager
                        // ignores a move to the current item. So the two listeners never keep
                        // calling each other.
                        group.check(R.id.find_radio_recommend);
                        break;
                    case 1:
                        group.check(R.id.find_radio_doctor);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // This runs after the page listener is attached, so a start page of 1 also checks the
        // doctor button. Page 0 is already current and fires no callback.
        pager.setCurrentItem(current_page);
    }

    @Override
    public void refresh(Object... param) {
        // A hot tag's "+订阅" in the recommend page (FindPagerFragment) asks for its subscription.
        if ("subscripe".equals(param[0])) {
            // param[1] must be a boxed Integer; the cast unboxes it into the int given to
            // subscribe.
            mRecommendFragment.subscribe((int) param[1]);
        }
    }

    @Override
    public void onFragmentInteraction(Object... param) {

    }
}
