/*
 * Builds the article screen: a two-page pager holding follow and subscribe fragments, tabs bound
 * to that pager, two indicator images that follow the selected page, and a search button.
 * onCreateView inflates the layout and only then runs initViews, which reads every view from
 * rootView.
 */
package com.elvalia.yiban.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.activity.FindActivity;
import com.elvalia.yiban.adapter.MyFragmentAdapter;
import com.elvalia.yiban.base.BaseFragment;
import com.elvalia.yiban.view.AutoTabLayout;

import java.util.ArrayList;
import java.util.List;

public class ArticleFragment extends BaseFragment {

    private View rootView;
    private AutoTabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView findButton;
    private ImageView indicator1,indicator2;


    private MyFragmentAdapter pagerAdapter;
    private HomeFollowFragment followFragment;
    private HomeSubscribeFragment subscribeFragment;
    /**
     * This field outlives the view, so initViews clears it before refilling it. Its order must
     * match titles.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private String[] titles = {"关注","订阅"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_article,container,false);
        initViews();
        return rootView;
    }

    /**
     * Runs for each created view and makes new child fragments each time. They reach the child
     * fragment manager through the adapter.
     */
    private void initViews(){
        tabLayout = (AutoTabLayout) rootView.findViewById(R.id.article_tablayout);
        viewPager = (ViewPager) rootView.findViewById(R.id.article_pager);
        findButton = (ImageView) rootView.findViewById(R.id.article_find);
        indicator1 = (ImageView) rootView.findViewById(R.id.article_indicator_1);
        indicator2 = (ImageView) rootView.findViewById(R.id.article_indicator_2);
        findButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转搜索页
                Intent intent = new Intent(getActivity(),FindActivity.class);
                // Request code 1 marks the result when the search page returns to this fragment.
                startActivityForResult(intent,1);
            }
        });
        followFragment = new HomeFollowFragment();
        subscribeFragment = new HomeSubscribeFragment();
        // onCreateView can run again for the same fragment. Without this clear, a second pass
        // would leave four pages in the list.
        fragments.clear();
        fragments.add(followFragment);
        fragments.add(subscribeFragment);
        pagerAdapter = new MyFragmentAdapter(getChildFragmentManager(),fragments,titles);
        viewPager.setAdapter(pagerAdapter);
        // The tabs take their labels from the adapter, which was given titles, so the first tab
        // reads the first title.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only positions 0 and 1 exist. Selecting page 1 hides the first indicator and
                // shows the second, and selecting page 0 does the reverse.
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

        // Takes the tab layout's first child, then that child's first child, and casts index 1 of
        // it to a TextView. The layout must have that shape or the casts fail. The text size is
        // only logged.
        TextView textView = (TextView)((ViewGroup)((ViewGroup) tabLayout.getChildAt(0)).getChildAt(0)).getChildAt(1);
        Log.v("textsize",""+textView.getTextSize());
    }
}
