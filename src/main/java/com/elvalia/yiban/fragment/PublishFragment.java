/*
 * Shows three publish options and opens the text, image or voice publishing screen for whichever
 * one is tapped.
 */
package com.elvalia.yiban.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elvalia.yiban.R;
import com.elvalia.yiban.activity.PublishImgActivity;
import com.elvalia.yiban.activity.PublishTextActivity;
import com.elvalia.yiban.activity.PublishVoiceActivity;
import com.elvalia.yiban.base.BaseFragment;

/**
 * 发布
 */
public class PublishFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    private LinearLayout ll_text,ll_img,ll_voice;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_publish, container, false);
        initView();
        return view;
    }

    /**
     * Relies on view already being inflated by onCreateView; the fragment itself handles all three
     * clicks.
     */
    private void initView(){
        ll_text=(LinearLayout)view.findViewById(R.id.publish_text);
        ll_img=(LinearLayout)view.findViewById(R.id.publish_img);
        ll_voice=(LinearLayout)view.findViewById(R.id.publish_voice);
        ll_text.setOnClickListener(this);
        ll_img.setOnClickListener(this);
        ll_voice.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks go straight to the publishing screens, with no login check before them.
        switch (v.getId()){
            case R.id.publish_text:
                Intent intent1=new Intent(baseActivity, PublishTextActivity.class);
                startActivity(intent1);
                break;
            case R.id.publish_img:
                Intent intent2=new Intent(baseActivity, PublishImgActivity.class);
                startActivity(intent2);
                break;
            case R.id.publish_voice:
                Intent intent3=new Intent(baseActivity, PublishVoiceActivity.class);
                startActivity(intent3);
                break;
        }
    }
}
