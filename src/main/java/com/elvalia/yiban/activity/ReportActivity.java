/*
 * Lets the user report an item and choose one of seven reasons. The item's `name`, `id`, `type`
 * and `content` come from the intent. The reasons appear as single-choice radios in a grid, with
 * the first one pre-selected. The report button sends `type`, `id` and the checked reason as
 * `info` under request code 46. A success reply shows a toast and closes the screen.
 */
package com.elvalia.yiban.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.ListCommonAdapter;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.model.Report;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.MyMesureGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_report;
    private TextView tv_name, tv_content;
    private MyMesureGridView gv_report;

    private String name, id, type, content;
    /**
     * These labels are sent verbatim as the `info` value, so changing them changes what the server
     * receives.
     */
    private String[] str_item = new String[]{"垃圾营销", "不实信息", "有害信息", "违法信息", "淫秽色情", "人身攻击",
            "违规活动"};
    private List<Report> list_report = new ArrayList<>();
    private ListCommonAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        name = getIntent().getStringExtra("name");
        id = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");
        content = getIntent().getStringExtra("content");
        initHandler();
        initView();
    }

    @Override
    public void refresh(Object... value) {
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
                    case -1:
                        ToastUtil.showShort(application, (String) msg.obj);
                        break;
                    case 46:
                        ToastUtil.showShort(application, "举报成功");
                        finish();
                        break;
                }
            }
        };
    }

    private void initView() {
        tv_name = (TextView) findViewById(R.id.report_name);
        tv_content = (TextView) findViewById(R.id.report_content);
        gv_report = (MyMesureGridView) findViewById(R.id.report_grid);
        btn_report = (Button) findViewById(R.id.report_btn);

        btn_report.setOnClickListener(this);

        for (int i = 0; i < str_item.length; i++) {
            Report report = new Report();
            report.setName(str_item[i]);
            list_report.add(report);
        }
        // Pre-selecting the first reason means a report is never sent without an `info` value.
        list_report.get(0).setCheck(true);
        adapter = new ListCommonAdapter<Report>(this, R.layout.item_report, list_report) {

            @Override
            public void convert(ViewHolder holder, final Report report) {
                holder.setText(R.id.report_radio, report.getName());
                holder.setChecked(R.id.report_radio, report.isCheck());
                holder.setOnClickListener(R.id.report_radio, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Clearing every flag before setting one keeps exactly one reason checked.
                        for (int i = 0; i < list_report.size(); i++) {
                            list_report.get(i).setCheck(false);
                        }
                        report.setCheck(true);
                        // Redraws every row so the previously checked radio visibly turns off.
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        };
        gv_report.setAdapter(adapter);

        tv_name.setText(name);
        // Shows the content prefixed with the name and a colon: name "A" and content "B" display
        // as "A:B".
        tv_content.setText(name + ":" + content);
    }

    private void report() {
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("id", id);
        
        // Sets `info` from the checked item; since only one item is ever checked, the map ends up
        // with a single reason.
        for (int i = 0; i < list_report.size(); i++) {
            if (list_report.get(i).isCheck()) {
                params.put("info", list_report.get(i).getName());
            }
        }
        
        getStringVolley("users/a-report", params, 46);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.report_btn:
                report();
                break;
        }
    }
}
