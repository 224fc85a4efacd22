/*
 * Lets the user type or pick a hospital name and hands it back to the caller. Each edit of the
 * text box sends a page-1 search with the current text, and pulling up loads the next page. The
 * handler uses page_no to decide whether to refill the shared list or append to it. Picking a row
 * or tapping the complete button ends in complete(). That returns the trimmed text and an id,
 * which is "0" unless the text still equals the name last picked from the list.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.ListCommonAdapter;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.TaskType;
import com.elvalia.yiban.model.Hospital;
import com.elvalia.yiban.model.HospitalAll;
import com.elvalia.yiban.model.Page;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.refresh.PullToRefreshLayout;
import com.elvalia.yiban.view.refresh.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * description:编辑医院
 */
public class EditHospitalActivity extends BaseActivity {
    private PullToRefreshLayout ptrl;
    private PullableListView lv_hospital;
    private EditText et_content;
    private TextView tv_complete;
    private HospitalAll all;
    /**
     * Paging info of the latest list response. It stays null until the first list arrives, and
     * while null loadMore reports no more.
     */
    private Page page;
    /**
     * Rows shown by the adapter. The list is cleared and appended in place and never replaced.
     */
    private List<Hospital> list = new ArrayList<>();
    private ListCommonAdapter adapter;
    /**
     * Page number of the request last sent. loadData sets it before sending, so a response or
     * error is handled as a first-page refresh when it is 1 and as a load-more otherwise.
     */
    private int page_no = 1;
    /**
     * Id of the row last picked. "0" is also what complete sends for a name typed by hand.
     */
    private String hos_id = "0";  //医院id
    private String hos_name = "";  //医院name

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_hospital);
        // The handler is built before the views, so it exists before any listener set up in
        // initView can send a request.
        initHandler();
        initView();
    }

    private void initHandler() {
        requestHandler = new MyHandler(this) {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case TaskType.ERROR:
                        ToastUtil.showShort(application, (String) msg.obj);
                        if (page_no == 1) {
                            ptrl.refreshFinish(PullToRefreshLayout.FAIL);
                        } else {
                            ptrl.loadmoreFinish(PullToRefreshLayout.FAIL);
                        }
                        break;
                    case TaskType.TOOLS_G_HOSLIST:  //医院列表
                        if (page_no == 1) {
                            // A first-page result replaces the rows, so each new search drops the
                            // previous matches.
                            if (list != null) list.clear();
                            ptrl.refreshFinish(PullToRefreshLayout.SUCCEED);
                        } else {
                            ptrl.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        }
                        all = HospitalAll.getAll((String) msg.obj);
                        list.addAll(all.getList());
                        page = all.getPage();
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        };
    }

    private void initView()
    {
        tv_complete = (TextView) findViewById(R.id.edit_hospital_btn);
        et_content = (EditText) findViewById(R.id.edit_hospital_edit);
        tv_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(et_content.getText().toString().trim().equals(""))
                {
                    ToastUtil.showShort(application,"请填写医院名称");
                }
                else
                {
                    complete();  //完成填写
                }
            }
        });
        ptrl = (PullToRefreshLayout) findViewById(R.id.edit_hospital_ptrl);
        lv_hospital = (PullableListView) findViewById(R.id.edit_hospital_list);
        // Only pull-up loading is left; the first page comes from typing into the box.
        lv_hospital.setDown_pullable(false);  //取消下拉刷新
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                loadData(1);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                loadMore();
            }
        });
        adapter = new ListCommonAdapter<Hospital>(EditHospitalActivity.this,
                R.layout.item_edit_hospital, list) {
            @Override
            public void convert(ViewHolder holder, Hospital hospital)
            {
                holder.setText(R.id.edit_hospital_name,hospital.getHos_name());
            }
        };
        lv_hospital.setAdapter(adapter);
        lv_hospital.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Setting the text fires the text watcher, which sends one more search before
                // complete() closes the screen.
                et_content.setText(list.get(position).getHos_name());
                hos_id = list.get(position).getId();
                hos_name = list.get(position).getHos_name();
                complete();
            }
        });
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change, including clearing the box, restarts the search at page 1 with the
                // whole current text.
                loadData(1);
            }
        });
    }

    /**
     * 加载医院列表
     * @param pageIndex  page
     */
    private void loadData(int pageIndex)
    {
        page_no = pageIndex;
        Map<String, String> params = new HashMap<>();
        // The text is sent untrimmed, and an empty box sends an empty name.
        params.put("hos_name", et_content.getText().toString());
        params.put("page_size", "20");
        params.put("page_no", "" + pageIndex);
        getStringVolley("tools/g-hoslist", params, TaskType.TOOLS_G_HOSLIST);
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        if(page!=null)
        {
            // Example: p_no 2 of p_total 3 requests page 3; p_no 3 of 3 shows no more without
            // sending a request.
            if (page.getP_no() < page.getP_total()) {
                loadData(page.getP_no() + 1);
            } else {
                ptrl.loadmoreFinish(PullToRefreshLayout.NO_MORE);
            }
        }
        else
        {
            ptrl.loadmoreFinish(PullToRefreshLayout.NO_MORE);
        }

    }

    private void complete()
    {
        Intent intent=new Intent();
        intent.putExtra("content",et_content.getText().toString().trim());
        // Example: after picking a hospital with id "12", that id is kept. If the user then edits
        // the name, the text no longer equals hos_name and "0" is sent.
        if(et_content.getText().toString().trim().equals(hos_name))
        {
            intent.putExtra("id",hos_id);
        }
        else
        {
            intent.putExtra("id","0");
        }
        // Result code 1, with the extras content and id.
        setResult(1,intent);
        finish();
    }

    @Override
    public void refresh(Object... param) {

    }
}
