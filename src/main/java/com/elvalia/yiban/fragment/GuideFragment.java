/*
 * Displays one page of the guide from the background and indicator image resource ids it is
 * created with. Only the page at position 2 shows the bottom bar. Tapping the image there hands
 * control to the hosting GuideActivity through tiyan.
 */
package com.elvalia.yiban.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elvalia.yiban.R;
import com.elvalia.yiban.activity.GuideActivity;
import com.elvalia.yiban.base.BaseFragment;

public class GuideFragment extends BaseFragment {

    private RelativeLayout rl_bg;
    private ImageView iv_point;
    private LinearLayout ll_bottom;
    private ImageView iv_tiyan;
    private View view;
    private int bg;
    private int point;
    private int position;

    public static GuideFragment instance(int bg, int point, int position) {
        GuideFragment fragment = new GuideFragment();
        Bundle args = new Bundle();
        args.putInt("bg", bg);
        args.putInt("point", point);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            bg = getArguments().getInt("bg");
            point = getArguments().getInt("point");
            position = getArguments().getInt("position");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_guide, container, false);
        initView();
        return view;
    }

    private void initView() {
        rl_bg = (RelativeLayout) view.findViewById(R.id.guide_bg);
        iv_point = (ImageView) view.findViewById(R.id.guide_point);
        ll_bottom = (LinearLayout) view.findViewById(R.id.guide_bottom);
        iv_tiyan = (ImageView) view.findViewById(R.id.guide_tiyan);
        rl_bg.setBackgroundResource(bg);
        iv_point.setImageResource(point);
        // Only position 2 shows the bottom bar. INVISIBLE keeps its space on the other pages, so
        // every page lays out the same.
        if (position == 2) {
            ll_bottom.setVisibility(View.VISIBLE);
        } else {
            ll_bottom.setVisibility(View.INVISIBLE);
        }
        // The click handler casts the host to GuideActivity, so this fragment must be shown inside
        // that activity.
        iv_tiyan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GuideActivity) baseActivity).tiyan();
            }
        });
    }
}
