/*
 * Edits a hospital's weekly registration schedule: seven days, each with a list of time-slot
 * entries holding a count and a regular or special flag. onCreate reads the hospital and the
 * "from" mode from the intent. initWeekData fills weekTimes and copies the selected day's entries
 * into dayDetails, and it must run before initViews because the adapters are built over those
 * lists. Picking a day reloads dayDetails, while edits in the day list are written into dayDetails
 * entries. The save button toggles edit mode and copies dayDetails back into the chosen day. The
 * confirm button either posts the week to "doc/s-register" or returns the hospital to the caller.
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
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.ListCommonAdapter;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.base.AppConstants;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.TaskType;
import com.elvalia.yiban.event.OrderSetSuccessEvent;
import com.elvalia.yiban.model.OrderSetHospital;
import com.elvalia.yiban.model.OrderSetTime;
import com.elvalia.yiban.model.OrderSetTimeDetail;
import com.elvalia.yiban.utils.DateUtils;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.AutoRadioGroup;
import com.elvalia.yiban.view.MyMesureGridView;
import com.elvalia.yiban.view.MyMesureListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class OrderSetWeekActivity extends BaseActivity implements View.OnClickListener {

    private TextView confirmButton;
    private MyMesureGridView weekGrid;
    private TextView saveButton;
    private MyMesureListView dayList;
    private ImageView prevButton;
    private ImageView nextButton;

    private ListCommonAdapter<String>weekAdapter;//周视图适配器
    private ListCommonAdapter<OrderSetTimeDetail>dayAdapter;//日详情适配器

    private List<OrderSetTime> weekTimes=new ArrayList<>();//周挂号安排
    private List<OrderSetTimeDetail> dayDetails=new ArrayList<>();//每天挂号安排

    /**
     * Index into weekTimes. The arrow buttons keep it between 0 and 6.
     */
    private int selectedDay=0;//当前选中天索引
    /**
     * Read by dayAdapter on every bind to choose which of the row's two layouts is visible.
     */
    private int editMode=0;//编辑模式 0：普通，1：修改

    /**
     * The confirm button does nothing when "from" is missing, because the default 0 matches
     * neither case.
     */
    private int from=0;//1：直接提交；2：带回上一页
    private OrderSetHospital hospital;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_set_week);
        // The "hospital" extra must be present, since initWeekData reads it right away.
        hospital=(OrderSetHospital) getIntent().getSerializableExtra("hospital");
        from=getIntent().getIntExtra("from",0);
        initHandler();
        initWeekData();
        initViews();
    }

    @Override
    public void refresh(Object... params) {

    }

    /**
     * 初始化handler
     */
    private void initHandler(){
        requestHandler = new BaseActivity.MyHandler(this){
            @Override
            public void handleMessage(Message msg){
                super.handleMessage(msg);
                if (OrderSetWeekActivity.this.loadingDialog!=null)OrderSetWeekActivity.this.loadingDialog.dismiss();
                switch (msg.what){
                    // On success the activity posts an OrderSetSuccessEvent on the default
                    // EventBus and then opens OrderSetActivity.
                    case TaskType.DOC_S_REGISTER: //提交成功
                        ToastUtil.showShort(application,"设置成功");
                        EventBus.getDefault().post(new OrderSetSuccessEvent());
                        Intent intent=new Intent(OrderSetWeekActivity.this,OrderSetActivity.class);
                        startActivity(intent);
                        break;
                    case TaskType.ERROR: //请求失败
                        // For an error, msg.obj carries the message text.
                        ToastUtil.showShort(application,(String)msg.obj);
                        break;
                }
            }
        };
    }

    /**
     * 初始化一周时间安排
     */
    private void initWeekData(){
        weekTimes.clear();
        // The saved schedule is used only if it has exactly seven days. Anything else, including
        // null, is replaced by a default week.
        if(hospital.getVisit_time_v2()!=null&&hospital.getVisit_time_v2().size()==7){
            weekTimes.addAll(hospital.getVisit_time_v2());
        }else {
            for(int i=0;i<7;i++){//一周7天
                OrderSetTime day=new OrderSetTime();
                // Days are keyed "0" to "6", matching their index in weekTimes.
                day.setTime(i+"");
                List<OrderSetTimeDetail> details=new ArrayList<>();
                for(int j=0;j<AppConstants.TIME_SLOTS.length;j++){//每天的各个时间段
                    // Each default slot starts with count "0" and flag 0 (regular). With N entries
                    // in TIME_SLOTS, the default week holds 7 × N entries.
                    details.add(new OrderSetTimeDetail(AppConstants.TIME_SLOTS[j],"0",0));//普通挂号，号码为0
                }
                day.setDetail(details);
                weekTimes.add(day);
            }
        }
        dayDetails.clear();
        // selectedDay is 0 here, so the first day's entries start in the day list.
        dayDetails.addAll(weekTimes.get(selectedDay).getDetail());
    }

    /**
     * 初始化控件
     */
    private void initViews(){
        confirmButton = (TextView) findViewById(R.id.order_set_week_btn);
        weekGrid = (MyMesureGridView) findViewById(R.id.order_set_week_week);
        saveButton = (TextView) findViewById(R.id.order_set_week_save);
        dayList = (MyMesureListView) findViewById(R.id.order_set_week_day);
        prevButton = (ImageView) findViewById(R.id.order_set_week_goleft);
        nextButton = (ImageView) findViewById(R.id.order_set_week_goright);
        confirmButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        weekAdapter=new ListCommonAdapter<String>(this,R.layout.item_order_set_week,DateUtils.arrayToList(AppConstants.WEEK_DAYS)) {
            @Override
            public void convert(ViewHolder holder, String s) {
                holder.setText(R.id.order_set_week_text,s);
                holder.setVisible(R.id.order_set_week_point,false);
                if(holder.getItemPosition()==selectedDay){
                    // Colours are ARGB. Alpha 0x99 makes the cell background translucent, and the
                    // selected day gets its own set of three colours.
                    holder.setBackgroundColor(R.id.order_set_week_rl,0x998DDBD9);
                    holder.setBackgroundColor(R.id.order_set_week_line_top,0xFF7D9B9A);
                    holder.setBackgroundColor(R.id.order_set_week_line_bottom,0xFF9EC3C2);
                }else {
                    holder.setBackgroundColor(R.id.order_set_week_rl,0x99FFFFFF);
                    holder.setBackgroundColor(R.id.order_set_week_line_top,0xFFB3B3B3);
                    holder.setBackgroundColor(R.id.order_set_week_line_bottom,0xFFE1E1E1);
                }
            }
        };
        weekGrid.setAdapter(weekAdapter);
        weekGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                selectedDay=position;
                showDayDetails();
            }
        });
        dayAdapter= new ListCommonAdapter<OrderSetTimeDetail>(this,R.layout.item_order_set_week_day,dayDetails) {
            @Override
            public void convert(final ViewHolder holder, OrderSetTimeDetail orderSetTimeDetail) {
                holder.setText(R.id.order_set_week_day_time,orderSetTimeDetail.getTime());
                TextView num= ((TextView) holder.getView(R.id.order_set_week_day_num));
                final EditText edit= ((EditText) holder.getView(R.id.order_set_week_day_edit));
                AutoRadioGroup radioGroup= ((AutoRadioGroup) holder.getView(R.id.order_set_week_day_edit_type));
                // The count is shown in both the read-only text and the edit box, so switching
                // modes shows the same value.
                num.setText(orderSetTimeDetail.getPerson());
                edit.setText(orderSetTimeDetail.getPerson());
                // Flag 0 checks the regular button and label, and flag 1 the special one. Any
                // other value leaves the row's radio and label as they were.
                switch (orderSetTimeDetail.getIs_special()){
                    case 0:
                        radioGroup.check(R.id.order_set_week_day_edit_putong);
                        holder.setText(R.id.order_set_week_day_type,"普通挂号");
                        break;
                    case 1:
                        radioGroup.check(R.id.order_set_week_day_edit_texu);
                        holder.setText(R.id.order_set_week_day_type,"特需挂号");
                        break;
                }
                // Mode 0 shows the save_ll block and hides edit_ll. Mode 1 shows the reverse.
                switch (editMode){
                    case 0:
                        holder.setVisible(R.id.order_set_week_day_save_ll,true);
                        holder.setVisible(R.id.order_set_week_day_edit_ll,false);
                        break;
                    case 1:
                        holder.setVisible(R.id.order_set_week_day_save_ll,false);
                        holder.setVisible(R.id.order_set_week_day_edit_ll,true);
                        break;
                }
                /**
                 * 挂号是否为特需
                 */
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                        switch (checkedId){
                            case R.id.order_set_week_day_edit_putong:
                                // The position is read when the check changes, so the flag lands
                                // on the entry the row shows at that moment.
                                dayDetails.get(holder.getItemPosition()).setIs_special(0);
                                break;
                            case R.id.order_set_week_day_edit_texu:
                                dayDetails.get(holder.getItemPosition()).setIs_special(1);
                                break;
                        }
                    }
                });
                /**
                 * 输入框文字修改
                 */
                // A reused row drops the watcher of its earlier binding, so only one is attached.
                if (edit.getTag() != null) {
                    edit.removeTextChangedListener((TextWatcher) edit.getTag());
                }
                TextWatcher watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // A blank box stores "0". Otherwise the trimmed text is stored as it is,
                        // without parsing it as a number.
                        if(edit.getText().toString().trim().equals("")){
                            dayDetails.get(holder.getItemPosition()).setPerson("0");
                        }else {
                            dayDetails.get(holder.getItemPosition()).setPerson(edit.getText().toString().trim());
                        }
                    }
                };
                edit.addTextChangedListener(watcher);
                edit.setTag(watcher);
            }
        };
        dayList.setAdapter(dayAdapter);
    }

    /**
     * 显示详情
     */
    private void showDayDetails(){
        // Changing day leaves edit mode and reloads dayDetails from weekTimes. It does not copy
        // dayDetails back the way the save branch does.
        editMode=0;
        saveButton.setText("修改");
        dayDetails.clear();
        dayDetails.addAll(weekTimes.get(selectedDay).getDetail());
        // Both adapters are refreshed: the grid to move the highlight, and the list to show the
        // new day.
        weekAdapter.notifyDataSetChanged();
        dayAdapter.notifyDataSetChanged();
    }

    /**
     * 提交挂号安排
     */
    private void submitSchedule(){
        // fastjson turns the week list into a JSONArray. Its toString is the JSON text sent as
        // visit_time.
        JSONArray timeArray= ((JSONArray) JSON.toJSON(weekTimes));
        showLoadingDialog();
        Map<String,String>params=new HashMap<>();
        params.put("hos_name",hospital.getHos_name());
        params.put("depart_name",hospital.getDepart_name());
        params.put("price",hospital.getPrice());
        params.put("spe_price",hospital.getSpe_price());
        params.put("visit_time",timeArray.toString());
        params.put("type","1");
        getStringVolley("doc/s-register",params,TaskType.DOC_S_REGISTER);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.order_set_week_btn: //保存设置
                switch (from){
                    case 1: //直接提交
                        submitSchedule();
                        break;
                    case 2: //带回上一页
                        // The edited week is put on the hospital and returned with result code 1.
                        // The request is left to the screen that started this one.
                        hospital.setVisit_time_v2(weekTimes);
                        Intent intent=new Intent();
                        intent.putExtra("hospital",hospital);
                        setResult(1,intent);
                        finish();
                        break;
                }
                break;
            case R.id.order_set_week_goleft: //往前一天
                // Stops at the first day, so selectedDay never goes below 0.
                if(selectedDay>0){
                    selectedDay--;
                    showDayDetails();
                }
                break;
            case R.id.order_set_week_goright: //往后一天
                // Stops at index 6, the last of the seven days.
                if(selectedDay<6){
                    selectedDay++;
                    showDayDetails();
                }
                break;
            case R.id.order_set_week_save://切换日的修改/保存
                switch (editMode){
                    case 0:
                        saveButton.setText("保存");
                        editMode=1;
                        break;
                    case 1:
                        saveButton.setText("修改");
                        editMode=0;
                        // Leaving edit mode replaces the day's stored list with the contents of
                        // dayDetails. Entering edit mode only changes the button text and the
                        // mode.
                        weekTimes.get(selectedDay).getDetail().clear();
                        weekTimes.get(selectedDay).getDetail().addAll(dayDetails);
                        break;
                }
                // Rebinds every row so the mode change takes effect.
                dayAdapter.notifyDataSetChanged();
                break;
        }
    }
}
