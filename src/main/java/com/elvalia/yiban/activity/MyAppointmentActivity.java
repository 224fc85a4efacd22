/*
 * Lists the user's appointments from "users/g-reglist" 20 at a time in a pull-to-refresh
 * RecyclerView drawn by the inner MyAdapter, and lets a waiting appointment be cancelled. Paging
 * follows one pattern: loadData records page_no, and the handler clears rows on page 1 or appends
 * them otherwise, then keeps the returned Page for loadMore. Cancelling takes three steps. A row's
 * button stores cancel_position and opens a confirm dialog tagged "cancel". refresh, when called
 * with that tag and true, calls cancel, which posts the row's id to "users/d-userreg". The handler
 * then marks that row user-cancelled and redraws it. The list is shared by reference with
 * MyAdapter, so it is always changed in place.
 */
package com.elvalia.yiban.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.ListCommonAdapter;
import com.elvalia.yiban.adapter.RecyclerCommonAdapter;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.TaskType;
import com.elvalia.yiban.model.Appointment;
import com.elvalia.yiban.model.AppointmentAll;
import com.elvalia.yiban.model.Page;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.refresh.PullToRefreshLayout;
import com.elvalia.yiban.view.refresh.PullableRecyclerView;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的预约
 */

public class MyAppointmentActivity extends BaseActivity {

    private ListCommonAdapter adapter;
    /**
     * This is the adapter attached to the RecyclerView, and the handler notifies it after every
     * change to list.
     */
    private MyAdapter myadapter;
    private AppointmentAll all;
    /**
     * The same instance is handed to MyAdapter, so it is cleared and appended to rather than
     * reassigned.
     */
    private List<Appointment> list;
    private PullToRefreshLayout ptrl;
    private PullableRecyclerView rl_appointment;
    /**
     * Page of the most recent request; the handler reads it to decide between clearing or
     * appending, and which spinner to close.
     */
    private int page_no;
    /**
     * Paging info from the latest list reply; it is null before the first one, and loadMore reads
     * it.
     */
    private Page page;

    public MyAppointmentActivity() {
        super();
        list = new ArrayList();
        page_no = 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_appointment);

        // The handler and views are created before loadData(1) because the handler's code uses
        // ptrl and myadapter from initView.
        initHandler();
        initView();
        loadData(1);

    }

    private void initHandler() {
        requestHandler = new MyHandler(this){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The loading dialog, if there is one, is dismissed for every reply kind before
                // dispatch, so both a cancel reply and an error close the dialog that cancel
                // opened.
                if (loadingDialog != null) loadingDialog.dismiss();
                switch (msg.what){
                    case TaskType.USER_G_REGLIST:
                        // Page 1 clears old rows and closes the refresh header, and later pages
                        // close the load-more footer; either way the new rows are then appended.
                        if(page_no == 1){
                            if(list != null)
                                list.clear();
                            ptrl.refreshFinish(0);
                        }else {
                            ptrl.loadmoreFinish(0);
                        }
                        all = AppointmentAll.getAll((String) msg.obj);
                        list.addAll(all.getList());
                        page = all.getPage();
                        myadapter.notifyDataSetChanged();
                        // The check runs after the append, so the toast appears only when the
                        // whole list is empty, not when a later page adds nothing.
                        if(list.size() == 0){
                            ToastUtil.showShort(application, "暂无数据");
                        }
                        break;
                    case TaskType.ERROR:
                        ToastUtil.showShort(application, (String) msg.obj);
                        // The same page_no test as the success path decides which spinner to close
                        // with the error status 1.
                        if(page_no == 1){
                            ptrl.refreshFinish(1);
                        }else {
                            ptrl.loadmoreFinish(1);
                        }
                        break;
                    case TaskType.USER_D_USERREG:
                        // The row is updated locally instead of reloading: its user_cancel flag
                        // becomes 1, so the next convert draws it as "已取消" with the reason hidden.
                        list.get(cancel_position).setUser_cancel(1);
                        myadapter.notifyDataSetChanged();
                        break;
                }
            }
        };
    }

    /**
     * 初始化控件
     */
    private void initView() {
        ptrl = (PullToRefreshLayout) findViewById(R.id.my_appointment_ptrl);
        rl_appointment = (PullableRecyclerView) findViewById(R.id.my_appointment_list);
        // A LinearLayoutManager lays the rows out as a single vertical column.
        rl_appointment.setLayoutManager(new LinearLayoutManager(this));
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
        adapter = new ListCommonAdapter<Appointment>(this, R.layout.item_my_appointment, list) {
            @Override
            public void convert(final ViewHolder holder, final Appointment appointment) {
                holder.setText(R.id.my_appointment_date, appointment.getReg_time());
                holder.setText(R.id.my_appointment_hospital, appointment.getHos_name());
                holder.setText(R.id.my_appointment_department, appointment.getDepart_name());
                holder.setText(R.id.my_appointment_docname, appointment.getDoc_name());
                if(appointment.getIs_special() == 0){
                    holder.setText(R.id.my_appointment_price, "挂号费："+appointment.getPrice()+"元");
                }else {
                    holder.setText(R.id.my_appointment_price, "特需号："+appointment.getPrice()+"元");
                }
                if(appointment.getUser_cancel() == 1){//已取消
                    holder.setText(R.id.my_appointment_cancel, "已取消");
                    holder.setBackgroundColor(R.id.my_appointment_cancel, getResources().getColor(R.color.translate));
                    holder.setVisible(R.id.my_appointment_reason, false);
                }else if(appointment.getDoc_cancel() == 1){//医生取消
                    holder.setText(R.id.my_appointment_cancel, "医生取消");
                    holder.setBackgroundColor(R.id.my_appointment_cancel, getResources().getColor(R.color.translate));
                    holder.setVisible(R.id.my_appointment_reason, true);
                    holder.setText(R.id.my_appointment_reason, "取消理由："+appointment.getCancel_reason());
                }else {
                    holder.setVisible(R.id.my_appointment_reason, false);
                    if(appointment.getStatus().equals("wait")){
                        holder.setText(R.id.my_appointment_cancel, "取消预约");
                        holder.setBackgroundRes(R.id.my_appointment_cancel, R.drawable.block_1_2_12_83);
                    }else if(appointment.getStatus().equals("over")){
                        if(appointment.getIs_apply_refund() == 0){
                            holder.setText(R.id.my_appointment_cancel, "申请报销");
                            holder.setBackgroundRes(R.id.my_appointment_cancel, R.drawable.block_1_2_12_83);
                        }else {
                            holder.setText(R.id.my_appointment_cancel, "报销详情");
                            holder.setBackgroundRes(R.id.my_appointment_cancel, R.drawable.block_1_2_12_83);
                        }
                    }
                }
                if(appointment.getStatus().equals("wait")){
                    holder.setText(R.id.my_appointment_status, "待就诊");
                }else if(appointment.getStatus().equals("over")){
                    holder.setText(R.id.my_appointment_status, "已结束");
                }
                holder.setOnClickListener(R.id.my_appointment_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(appointment.getUser_cancel() == 0 && appointment.getDoc_cancel() == 0){
                            if(appointment.getStatus().equals("wait")){
                                cancel_position = holder.getItemPosition();
                                mDialogUtils.showTips("cancel", "确定取消预约吗？");
                            }else if(appointment.getStatus().equals("over")){
                                if(appointment.getIs_apply_refund() == 0){

                                }
                            }
                        }
                    }
                });
            }
        };
        // MyAdapter wraps the same list the handler fills, so notifyDataSetChanged shows each
        // change.
        myadapter = new MyAdapter(this, list);
        rl_appointment.setAdapter(myadapter);
    }

    /**
     * 请求数据
     * @param page_index
     */
    private void loadData(int page_index){
        // Recording the page before sending lets the handler and the error path tell page 1 from
        // later pages.
        page_no = page_index;
        Map<String, String> params = new HashMap<>();
        // The page size is fixed at 20, and the page number is sent as text, so index 2 becomes
        // "2".
        params.put("page_size", "20");
        params.put("page_no", page_index+"");
        getStringVolley("users/g-reglist", params, TaskType.USER_G_REGLIST);
    }

    /**
     * 加载更多
     */
    private void loadMore(){
        if(page != null){
            // With p_no 5 of p_total 5, no request is sent and the footer closes with status 2;
            // the same happens while page is still null.
            if(page.getP_no() < page.getP_total()){
                loadData(page.getP_no()+1);
            }else {
                ptrl.loadmoreFinish(2);
            }
        }else {
            ptrl.loadmoreFinish(2);
        }
    }

    /**
     * 取消预约
     **/
    private int cancel_position;
    /**
     * Sends the id of the row at cancel_position, which the cancel button sets before the dialog
     * opens. The reply comes back as 67 and updates that same row.
     */
    private void cancel(){
        // The dialog shown here is dismissed by the handler when any reply arrives.
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        params.put("id", list.get(cancel_position).getId());
        getStringVolley("users/d-userreg", params, TaskType.USER_D_USERREG);
    }

    @Override
    public void refresh(Object... param) {
        // param[0] is a tag string and param[1] a Boolean answer; only the "cancel" tag with true
        // sends the request, and other tags are ignored.
        switch ((String)param[0]){
            case "cancel":
                if((Boolean)param[1]){
                    cancel();
                }
                break;
        }
    }

    /**
     * Binds each Appointment to item_my_appointment in the RecyclerView and wires the cancel
     * button that starts the cancel flow.
     */
    class MyAdapter extends RecyclerCommonAdapter<Appointment>{

        public MyAdapter(Context context, List<Appointment> datas) {
            super(context, R.layout.item_my_appointment, datas);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
            // Each newly inflated row is rescaled by the autolayout library here, once per holder,
            // instead of on every bind.
            AutoUtils.autoSize(viewHolder.getConvertView());
            return viewHolder;
        }

        @Override
        public void convert(final ViewHolder holder, final Appointment appointment) {
            // Button state follows a priority: user cancel first, then doctor cancel, then status;
            // with both flags at 1 the row shows "已取消" and hides the reason.
            holder.setText(R.id.my_appointment_date, appointment.getReg_time());
            holder.setText(R.id.my_appointment_hospital, appointment.getHos_name());
            holder.setText(R.id.my_appointment_department, appointment.getDepart_name());
            holder.setText(R.id.my_appointment_docname, appointment.getDoc_name());
            // is_special 0 gives the "挂号费：" prefix and any other value "特需号："; a price of 10
            // becomes "挂号费：10元".
            if(appointment.getIs_special() == 0){
                holder.setText(R.id.my_appointment_price, "挂号费："+appointment.getPrice()+"元");
            }else {
                holder.setText(R.id.my_appointment_price, "特需号："+appointment.getPrice()+"元");
            }
            if(appointment.getUser_cancel() == 1){//已取消
                holder.setText(R.id.my_appointment_cancel, "已取消");
                holder.setBackgroundColor(R.id.my_appointment_cancel, getResources().getColor(R.color.translate));
                holder.setVisible(R.id.my_appointment_reason, false);
            }else if(appointment.getDoc_cancel() == 1){//医生取消
                holder.setText(R.id.my_appointment_cancel, "医生取消");
                holder.setBackgroundColor(R.id.my_appointment_cancel, getResources().getColor(R.color.translate));
                holder.setVisible(R.id.my_appointment_reason, true);
                holder.setText(R.id.my_appointment_reason, "取消理由："+appointment.getCancel_reason());
            }else {
                holder.setVisible(R.id.my_appointment_reason, false);
                // When neither side has cancelled, "wait" offers "取消预约" and "over" offers "申请报销"
                // or "报销详情" depending on is_apply_refund; any other status sets no button text in
                // this call.
                if(appointment.getStatus().equals("wait")){
                    holder.setText(R.id.my_appointment_cancel, "取消预约");
                    holder.setBackgroundRes(R.id.my_appointment_cancel, R.drawable.block_1_2_12_83);
                }else if(appointment.getStatus().equals("over")){
                    if(appointment.getIs_apply_refund() == 0){
                        holder.setText(R.id.my_appointment_cancel, "申请报销");
                        holder.setBackgroundRes(R.id.my_appointment_cancel, R.drawable.block_1_2_12_83);
                    }else {
                        holder.setText(R.id.my_appointment_cancel, "报销详情");
                        holder.setBackgroundRes(R.id.my_appointment_cancel, R.drawable.block_1_2_12_83);
                    }
                }
            }
            // The status label is set apart from the cancel flags, so a cancelled "wait" row still
            // reads "待就诊".
            if(appointment.getStatus().equals("wait")){
                holder.setText(R.id.my_appointment_status, "待就诊");
            }else if(appointment.getStatus().equals("over")){
                holder.setText(R.id.my_appointment_status, "已结束");
            }
            // Only a row that neither side has cancelled and whose status is "wait" stores its
            // position from holder.getItemPosition() and opens the confirm dialog; the "cancel"
            // tag matches the case in refresh.
            holder.setOnClickListener(R.id.my_appointment_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(appointment.getUser_cancel() == 0 && appointment.getDoc_cancel() == 0){
                        if(appointment.getStatus().equals("wait")){
                            cancel_position = holder.getItemPosition();
                            mDialogUtils.showTips("cancel", "确定取消预约吗？");
                        }else if(appointment.getStatus().equals("over")){
                            if(appointment.getIs_apply_refund() == 0){

                            }
                        }
                    }
                }
            });
        }

    }
}
