// Stand-in for AdvancedPagerSlidingTabStrip's custom-view tab bar (com.lhh.apst.library), not served by Maven Central.
package com.lhh.apst.library;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A row of equal-width tabs bound to a ViewPager. The pager's adapter supplies each tab's view for
 * the selected and the unselected state; tapping a tab shows its page.
 */
public class CustomPagerSlidingTabStrip extends LinearLayout {

    public interface CustomTabProvider {
        View getSelectTabView(int position, View convertView);

        View getDisSelectTabView(int position, View convertView);
    }

    private ViewPager pager;
    private boolean[] shownSelected;

    public CustomPagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public CustomPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs();
            }
        });
        buildTabs();
    }

    private void buildTabs() {
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            FrameLayout tab = new FrameLayout(getContext());
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        updateTabs();
    }

    /** Asks the provider again for every tab's view, so the views follow the current state. */
    private void updateTabs() {
        CustomTabProvider provider = (CustomTabProvider) pager.getAdapter();
        if (shownSelected == null || shownSelected.length != getChildCount()) {
            shownSelected = new boolean[getChildCount()];
        }
        for (int i = 0; i < getChildCount(); i++) {
            FrameLayout tab = (FrameLayout) getChildAt(i);
            View old = tab.getChildCount() > 0 ? tab.getChildAt(0) : null;
            boolean selected = i == pager.getCurrentItem();
            // A tab view is reused only for the same state, as the provider inflates one layout per state.
            View convert = old != null && shownSelected[i] == selected ? old : null;
            View view = selected ? provider.getSelectTabView(i, convert) : provider.getDisSelectTabView(i, convert);
            if (view != old) {
                tab.removeAllViews();
                tab.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
            shownSelected[i] = selected;
        }
    }
}
