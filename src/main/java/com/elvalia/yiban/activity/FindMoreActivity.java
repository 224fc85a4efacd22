/*
 * Shows every subscription tag the server returns, the user's own and the recommended ones, merged
 * into one list sorted by the py field. A side bar and a letter view are attached to the list. The
 * handler refills the same list object the adapter was built on, so the adapter must already exist
 * when a reply arrives. The order in onCreate ensures this, because initView runs before the
 * request is sent. Tapping a row opens FindListActivity with that tag's id and name.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.FindMoreAdapter;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.TaskType;
import com.elvalia.yiban.base.Urls;
import com.elvalia.yiban.model.Subscribe;
import com.elvalia.yiban.model.SubscribeAll;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 更多订阅：所有标签按拼音首字母排列，点击进入该标签的文章列表
 */
public class FindMoreActivity extends BaseActivity {

    private TextView tv_back, tv_letter;
    private ListView lv_tag;
    private SideBar mSideBar;
    private FindMoreAdapter adapter;
    /**
     * The adapter and the click listener both read this one list object. For that reason it is
     * cleared and refilled in place, never replaced.
     */
    private List<Subscribe> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_more);
        initHandler();
        initView();
        showLoadingDialog();
        getStringVolley(Urls.G_TAGS, new HashMap<String, String>(), TaskType.USER_G_TAGS);
    }

    private void initHandler() {
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                switch (msg.what) {
                    case TaskType.ERROR:
                        ToastUtil.showShort(application, (String) msg.obj);
                        break;
                    case TaskType.USER_G_TAGS:
                        SubscribeAll all = SubscribeAll.getDetail((String) msg.obj);
                        // Clearing first means a repeated reply replaces the rows instead of
                        // appending duplicates.
                        list.clear();
                        if (all.getMy_tags() != null) list.addAll(all.getMy_tags());
                        if (all.getRecom_tags() != null) list.addAll(all.getRecom_tags());
                        // compareTo on py orders by character code, so for example "Z" sorts
                        // before "a". Every tag needs a non-null py, since compareTo is called on
                        // it.
                        Collections.sort(list, new Comparator<Subscribe>() {
                            @Override
                            public int compare(Subscribe o1, Subscribe o2) {
                                return o1.getPy().compareTo(o2.getPy());
                            }
                        });
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        };
    }

    private void initView() {
        tv_back = (TextView) findViewById(R.id.find_more_back);
        tv_letter = (TextView) findViewById(R.id.find_more_letter);
        lv_tag = (ListView) findViewById(R.id.find_more_list);
        mSideBar = (SideBar) findViewById(R.id.find_more_sidebar);

        adapter = new FindMoreAdapter(this, list);
        lv_tag.setAdapter(adapter);
        mSideBar.setListView(lv_tag);
        mSideBar.setTextView(tv_letter);

        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lv_tag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FindMoreActivity.this, FindListActivity.class);
                // The position indexes the same sorted list the adapter displays, so the id and
                // name belong to the tapped row.
                intent.putExtra("id", list.get(position).getId());
                intent.putExtra("title", list.get(position).getName());
                startActivity(intent);
            }
        });
    }

    @Override
    public void refresh(Object... param) {

    }
}
