/*
 * Shows the topic explanation layout and nothing else; it sends no request, and its refresh
 * ignores every argument.
 */
package com.elvalia.yiban.activity;

import android.os.Bundle;

import com.elvalia.yiban.R;
import com.elvalia.yiban.base.BaseActivity;

public class TopicExplainActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_explain);
    }

    @Override
    public void refresh(Object... args) {

    }
}
