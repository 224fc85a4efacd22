/*
 * Shows a paged list of doctors for the id passed in the intent. It fetches 20 rows per page
 * through getStringVolley and fills one shared list that the adapter renders. Pull-down asks for
 * page 1, and pull-up asks for the page after the one the server last reported. The handler clears
 * the list only when page_no is 1, so a refresh replaces the rows and later pages append to them.
 * page_no also decides whether the handler closes the refresh indicator or the load-more
 * indicator, and tapping a row opens that doctor's detail screen.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.ListCommonAdapter;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.TaskType;
import com.elvalia.yiban.base.Urls;
import com.elvalia.yiban.model.AppointmentDoctor;
import com.elvalia.yiban.model.AppointmentDoctorAll;
import com.elvalia.yiban.model.Page;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.refresh.PullToRefreshLayout;
import com.elvalia.yiban.view.refresh.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppointmentListActivity extends BaseActivity {
    private String id;
    /**
     * The same list is handed to the adapter and indexed on click, so it is cleared and refilled
     * in place and never reassigned.
     */
    private List<AppointmentDoctor> list = new ArrayList<AppointmentDoctor>();
    /**
     * Paging info from the last successful reply. It is null until the first reply arrives, and
     * loadMore then reports no more.
     */
    private Page page;
    private AppointmentDoctorAll all;

    private PullToRefreshLayout ptrl;
    private PullableListView lv_appointment;
    private ListCommonAdapter<AppointmentDoctor> adapter;

    /**
     * Page index of the latest request, set in loadData before sending; 1 marks a refresh.
     */
    private int page_no = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_list);
        id = getIntent().getStringExtra("id");
        initHandler();
        initView();
        // The first load asks for page 1, so its reply takes the handler's refresh branch.
        loadData(1);
    }

    private void initHandler() {
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case TaskType.ERROR:
                        ToastUtil.showShort(application, (String) msg.obj);
                        // An error on page 1 closes the pull-down indicator, otherwise the pull-up
                        // one, matching the gesture that started the request.
                        if (page_no == 1) {
                            ptrl.refreshFinish(PullToRefreshLayout.FAIL);
                        } else {
                            ptrl.loadmoreFinish(PullToRefreshLayout.FAIL);
                        }
                        break;
                    case TaskType.USER_G_HOSLISTDOC:
                        // Page 1 replaces the rows and other pages append. For example, after
                        // pages 1 and 2 the list holds up to 40 doctors, and a refresh clears it
                        // back to the first 20.
                        if (page_no == 1) {
                            if (list != null) {
                                list.clear();
                            }
                            ptrl.refreshFinish(PullToRefreshLayout.SUCCEED);
                        } else {
                            ptrl.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        }
                        // Parses the raw reply string into the doctor rows and the page info that
                        // loadMore reads next.
                        all = AppointmentDoctorAll.getAll((String) msg.obj);
                        list.addAll(all.getList());
                        page = all.getPage();
                        adapter.notifyDataSetChanged();
                        // The toast, which reads "no data yet", appears only when the combined
                        // list is empty.
                        if (list.size() == 0) {
                            ToastUtil.showShort(application, "暂无数据");
                        }
                        break;
                }
            }
        };
    }

    private void initView() {
        ptrl = (PullToRefreshLayout) findViewById(R.id.appointment_list_ptrl);
        lv_appointment = (PullableListView) findViewById(R.id.appointment_list);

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

        adapter = new ListCommonAdapter<AppointmentDoctor>(this, R.layout.item_appointment_list, list) {
            @Override
            public void convert(ViewHolder holder, AppointmentDoctor doctor) {
                // doc_info holds pipe-separated fields. The first is shown as the name, and the
                // second and third, when present, are joined by two spaces into the department
                // line; with one field the department line is not set.
                String[] info = doctor.getDoc_info().split("\\|");
                holder.setImageURI(R.id.appointment_list_img, Urls.getHeadUrl(doctor.getDoc_id()));
                holder.setText(R.id.appointment_list_name, info[0]);
                if (info.length > 2) {
                    holder.setText(R.id.appointment_list_department, info[1] + "  " + info[2]);
                } else if (info.length > 1) {
                    holder.setText(R.id.appointment_list_department, info[1]);
                }
                holder.setText(R.id.appointment_list_hot, "热度：" + doctor.getDoc_hot());
            }
        };
        lv_appointment.setAdapter(adapter);
        lv_appointment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AppointmentListActivity.this, AppointmentDoctorActivity.class);
                // position indexes the same list the adapter displays, so the tapped doctor object
                // is passed to the detail screen as the "doc" extra.
                intent.putExtra("doc", list.get(position));
                startActivity(intent);
            }
        });
    }

    private void loadData(int pageIndex) {
        // Recorded before sending so the handler can tell a refresh (1) from a load-more when the
        // reply comes back.
        page_no = pageIndex;
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("page_size", "20");
        params.put("page_no", "" + pageIndex);
        // Tagged with USER_G_HOSLISTDOC, the code the handler switches on for success.
        getStringVolley("users/g-hoslistdoc", params, TaskType.USER_G_HOSLISTDOC);
    }

    private void loadMore() {
        if (page != null) {
            // Asks for the next page only while the reported page number is below the total. For
            // example, p_no 2 of p_total 3 loads page 3, and p_no 3 of 3 shows no more.
            if (page.getP_no() < page.getP_total()) {
                loadData(page.getP_no() + 1);
            } else {
                ptrl.loadmoreFinish(PullToRefreshLayout.NO_MORE);
            }
        } else {
            // No reply has arrived yet, so there is no page info to continue from.
            ptrl.loadmoreFinish(PullToRefreshLayout.NO_MORE);
        }
    }

    @Override
    public void refresh(Object... param) {

    }
}
