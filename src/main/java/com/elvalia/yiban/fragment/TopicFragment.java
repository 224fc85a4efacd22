/*
 * Builds the topic screen: a two-page pager holding the hot and latest topic lists, tabs bound to
 * that pager, and two indicator images that follow the selected page. onCreateView inflates the
 * layout and then runs initViews, which reads its views from rootView.
 */
package com.elvalia.yiban.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.MyFragmentAdapter;
import com.elvalia.yiban.base.BaseFragment;
import com.elvalia.yiban.view.AutoTabLayout;

import java.util.ArrayList;
import java.util.List;

public class TopicFragment extends BaseFragment {

    private View rootView;
    private AutoTabLayout tabLayout;
    private ImageView indicator1,indicator2;

    private MyFragmentAdapter pagerAdapter;
    private TopicListFragment hotListFragment,latestListFragment;
    /**
     * This field outlives the view, so initViews clears it first. Page order matches titles.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private ViewPager viewPager;
    private String[] titles = {"热门","最新"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_topic,container,false);
        initViews();
        return rootView;
    }

    private void initViews(){
        tabLayout = (AutoTabLayout) rootView.findViewById(R.id.topic_tablayout);
        viewPager = (ViewPager) rootView.findViewById(R.id.topic_pager);
        indicator1 = (ImageView) rootView.findViewById(R.id.topic_indicator_1);
        indicator2 = (ImageView) rootView.findViewById(R.id.topic_indicator_2);

        // Each list gets its type as an argument, 0 for the first page and 1 for the second. The
        // list sends it as the type request parameter.
        hotListFragment = TopicListFragment.newInstance(0);
        latestListFragment = TopicListFragment.newInstance(1);

        // Without this clear, a second onCreateView for this fragment would leave four pages in
        // the list.
        fragments.clear();
        fragments.add(hotListFragment);
        fragments.add(latestListFragment);
        pagerAdapter = new MyFragmentAdapter(getChildFragmentManager(),fragments,titles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only pages 0 and 1 exist. Each selection shows its own indicator and hides the
                // other.
                switch (position){
                    case 0:
                        indicator1.setVisibility(View.VISIBLE);
                        indicator2.setVisibility(View.GONE);
                        break;
                    case 1:
                        indicator1.setVisibility(View.GONE);
                        indicator2.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Runs after the adapter is set, so the tabs can read the two titles from it.
        tabLayout.setupWithViewPager(viewPager);
    }
}
