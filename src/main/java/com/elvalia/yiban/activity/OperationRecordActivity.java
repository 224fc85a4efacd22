/*
 * Shows a pull-to-refresh list of the user's submitted operation reports from "doc/g-sh-list", 20
 * per page. initViews sets up the header and an adapter that shows name, gender, illness and
 * declaration time. The adapter's notifyDataChanged parses each response string into an
 * OperationAll, adds its items to records and hands the reply's page to dataSource. initData then
 * connects dataSource and adapter through an MVCUltraHelper and starts the first load.
 */
package com.elvalia.yiban.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.CommonAdapter2;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.base.ApiRequest;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.RequestParams;
import com.elvalia.yiban.model.Operation;
import com.elvalia.yiban.model.OperationAll;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCUltraHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OperationRecordActivity extends BaseActivity {

    private PtrClassicFrameLayout refreshLayout;
    private ListView recordList;
    private MVCHelper< String> listController;
    private ApiRequest dataSource;
    private CommonAdapter2 adapter;

    private OperationAll recordResult;
    /**
     * Holds every loaded record across pages. It is emptied only when a refresh arrives.
     */
    private List<Operation> records=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operation_record);
        initViews();
        // initData needs refreshLayout and adapter from initViews, so this order must hold.
        initData();
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Assumes initData ran in onCreate, since listController is created there.
        listController.destroy();
    }

    private void initViews(){
        refreshLayout= ((PtrClassicFrameLayout) findViewById(R.id.operation_record_ptr));
        recordList= ((ListView) findViewById(R.id.operation_record_list));
        MaterialHeader header= new MaterialHeader(application);
        // The header below stays open at least 800 ms and takes 800 ms to close.
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT, PtrFrameLayout.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, 45, 0, 30);
        header.setPtrFrameLayout(refreshLayout);
        refreshLayout.setLoadingMinTime(800);
        refreshLayout.setDurationToCloseHeader(800);
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        adapter= new CommonAdapter2<Operation>(this,R.layout.item_operation_record,records) {
            @Override
            public void convert(ViewHolder holder, Operation operation) {
                holder.setText(R.id.operation_record_name,operation.getName());
                holder.setText(R.id.operation_record_gender,operation.getGender());
                holder.setText(R.id.operation_record_ill,operation.getIll());
                // The time is shown after the label "申报时间：" (declaration time), exactly as
                // getAtime returns it.
                holder.setText(R.id.operation_record_date,"申报时间："+operation.getAtime());
            }

            @Override
            public void notifyDataChanged(String s, boolean isRefresh) {
                // On a refresh the old rows are dropped and the adapter is set again before new
                // data is added. A load-more only appends.
                if (isRefresh) {
                    records.clear();
                    recordList.setAdapter(adapter);
                }
                recordResult = OperationAll.getAll(s);
                records.addAll(recordResult.getList());
                // The page in the reply is copied to dataSource, so the page tracked for later
                // requests is the one the server reports.
                dataSource.setPage(recordResult.getPage());
                adapter.notifyDataSetChanged();
            }

            @Override
            public String getData() {
                return null;
            }

            @Override
            public boolean isEmpty() {
                // Reports empty whenever no records are held.
                return records.size() == 0;
            }
        };
    }

    private void initData(){
        Map<String,String> params= new HashMap<>();
        params.put("page_size","20");
        params.put("page_no","1");
        // 110 is passed as this request's code. Paging starts at page 1 with 20 items per page.
        dataSource= new ApiRequest(new RequestParams("doc/g-sh-list",params,110,0),application);
        listController= new MVCUltraHelper< String>(refreshLayout);
        listController.setDataSource(dataSource);
        listController.setAdapter(adapter);
        listController.refresh();
    }

}
