/*
 * Builds a search address by appending the "name" extra to the Baidu appointment base address. It
 * stores that address as the "url" extra before the parent's onCreate runs.
 */
package com.elvalia.yiban.activity;

import android.os.Bundle;

import com.elvalia.yiban.base.Urls;

/**
 * 百度预约：按医院名称("name")打开百度医生的搜索页，网页界面与114预约相同
 */
public class AppointmentBaiduActivity extends AppointmentBeijingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("url", Urls.APPOINT_BAIDU + getIntent().getStringExtra("name"));
        super.onCreate(savedInstanceState);
    }
}
