/*
 * Shows one doctor passed in the "doc" extra, lists the hospitals where that doctor can be booked,
 * and offers booking times for this month and next month in two tabs. onCreate derives the month
 * titles, installs the reply handler, fills the header and requests the hospital list. The list
 * reply triggers initData, which selects the first hospital and builds the list adapter and the
 * two time fragments. Choosing another hospital changes the selection, the shown department and
 * price, and both fragments' times. A booking request comes in through refresh with the chosen
 * time and date, and its reply opens the success screen.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.ListCommonAdapter;
import com.elvalia.yiban.adapter.MyFragmentAdapter;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.BaseFragment;
import com.elvalia.yiban.base.TaskType;
import com.elvalia.yiban.base.Urls;
import com.elvalia.yiban.fragment.AppointmentTimeFragment;
import com.elvalia.yiban.model.Appointment;
import com.elvalia.yiban.model.AppointmentDoctor;
import com.elvalia.yiban.model.OrderSetHospital;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.AutoTabLayout;
import com.elvalia.yiban.view.MyMesureListView;
import com.elvalia.yiban.view.WrapContentViewPager;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 预约-医生详情
 */
public class AppointmentDoctorActivity extends BaseActivity implements BaseFragment.OnFragmentInteractionListener {

    private SimpleDraweeView iv_img;//医生头像
    private TextView tv_name, tv_department, tv_hot;//医生姓名，科室，热度
    private MyMesureListView lv_hospital;//可挂号医院列表
    private TextView tv_department1, tv_price;//当前选中医院科室，价钱
    private TextView tv_year;//当前月份所属年份
    private AutoTabLayout tab;
    private WrapContentViewPager pager;

    private ListCommonAdapter adapter_hospital;
    private List<OrderSetHospital> list_hospital = new ArrayList<>();
    private AppointmentDoctor doctor;//医生
    private String doc_id;//医生ID
    private String id;//当前选择挂号医院ID

    private String[] tabTitles = new String[2];

    private Calendar calendar;
    private int month;//当前月份
    private int year;//当前年份

    private MyFragmentAdapter adapter_time;//时间列表适配器
    private AppointmentTimeFragment fragment_this_month;//当前月挂号时间列表
    private AppointmentTimeFragment fragment_next_month;//下月挂号时间列表
    private List<Fragment> list_fragment = new ArrayList<>();//挂号时间列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_doctor);

        // The extra must hold an AppointmentDoctor; its doc_id keys the hospital-list request.
        doctor = (AppointmentDoctor) getIntent().getSerializableExtra("doc");
        doc_id = doctor.getDoc_id();

        calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so month is 0 for January and 11 for December, and the
        // titles add 1 and 2 for display.
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);

        // December needs its own titles because month + 2 would give "13月". For example, month 4
        // gives "5月" and "6月", and month 11 gives "12月" and "1月".
        if (month == Calendar.DECEMBER) {//12月
            tabTitles[0] = "12月";
            tabTitles[1] = "1月";
        } else {
            tabTitles[0] = (month + 1) + "月";
            tabTitles[1] = (month + 2) + "月";
        }

        // The handler must exist before getList sends its request, and initView must run before
        // the reply, because initData writes into the views that initView finds.
        initHandler();
        initView();
        getList();
    }

    private void initHandler() {
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The dialog is dismissed before the switch, so error replies also clear it.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                switch (msg.what) {
                    case TaskType.ERROR:
                        ToastUtil.showShort(application, (String) msg.obj);
                        if (((String) msg.obj).contains("")) {
                        }
                        break;
                    case TaskType.USER_G_DOCREGLIST:
                        list_hospital = OrderSetHospital.getList((String) msg.obj);
                        // The first hospital starts out selected, so the parsed list must hold at
                        // least one entry.
                        list_hospital.get(0).setCheck(true);

                        initData();
                        break;
                    case TaskType.USER_A_USER_REG:
                        // The booking reply is parsed into an Appointment and passed to the
                        // success screen as the "appointment" extra.
                        Appointment appointment = Appointment.getDetail((String) msg.obj);
                        Intent intent = new Intent(AppointmentDoctorActivity.this, AppointmentSuccessActivity.class);
                        intent.putExtra("appointment", appointment);
                        startActivity(intent);
                        break;
                }
            }
        };
    }

    /**
     * Fills only the header from the intent's doctor; the hospital section waits for initData.
     */
    private void initView() {
        iv_img = (SimpleDraweeView) findViewById(R.id.appointment_doctor_img);
        tv_name = (TextView) findViewById(R.id.appointment_doctor_name);
        tv_department = (TextView) findViewById(R.id.appointment_doctor_department);
        tv_hot = (TextView) findViewById(R.id.appointment_doctor_hot);
        lv_hospital = (MyMesureListView) findViewById(R.id.appointment_doctor_list);
        tv_department1 = (TextView) findViewById(R.id.appointment_doctor_department1);
        tv_price = (TextView) findViewById(R.id.appointment_doctor_price);
        tv_year = (TextView) findViewById(R.id.appointment_doctor_year);
        tab = (AutoTabLayout) findViewById(R.id.appointment_doctor_tablayout);
        pager = (WrapContentViewPager) findViewById(R.id.appointment_doctor_pager);

        // doc_info is split on a literal '|', which is escaped because split takes a regex. Part 0
        // is the name, and parts 1 and 2, when present, form the department line, so "N|D|T" gives
        // name N and department "D  T".
        String[] info = doctor.getDoc_info().split("\\|");
        iv_img.setImageURI(Uri.parse(Urls.getHeadUrl(doctor.getDoc_id())));
        tv_name.setText(info[0]);
        if (info.length > 2)
            tv_department.setText(info[1] + "  " + info[2]);
        else if (info.length > 1)
            tv_department.setText(info[1]);
        tv_hot.setText("热度：" + doctor.getDoc_hot());
        tv_year.setText(year + "");
    }

    private void initData() {
        // id tracks the selected hospital and is what setAppoint sends. It and the department and
        // price labels start from the first hospital, in line with that hospital's checked flag.
        id = list_hospital.get(0).getId();
        tv_department1.setText(list_hospital.get(0).getDepart_name());
        tv_price.setText(list_hospital.get(0).getPrice());

        adapter_hospital = new ListCommonAdapter<OrderSetHospital>(this, R.layout.item_appointment_doctor_hospital, list_hospital) {
            @Override
            public void convert(ViewHolder holder, final OrderSetHospital hospital) {
                holder.setText(R.id.appointment_doctor_hospital_name, hospital.getHos_name());
                holder.setChecked(R.id.appointment_doctor_hospital_radio, hospital.isCheck());
                // The checked row gets the darker background and text colours; every other row
                // gets the lighter pair.
                if (hospital.isCheck()) {
                    holder.setBackgroundColor(R.id.appointment_doctor_hospital_ll, getResources().getColor(R.color.grey_e4));
                    holder.setTextColor(R.id.appointment_doctor_hospital_name, getResources().getColor(R.color.grey_2a));
                } else {
                    holder.setBackgroundColor(R.id.appointment_doctor_hospital_ll, getResources().getColor(R.color.grey_f7));
                    holder.setTextColor(R.id.appointment_doctor_hospital_name, getResources().getColor(R.color.grey_83));
                }

                holder.setOnClickListener(R.id.appointment_doctor_hospital_radio, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing every flag before setting the tapped one keeps exactly one
                        // hospital checked; notifyDataSetChanged then redraws the radios and
                        // colours.
                        for (int i = 0; i < list_hospital.size(); i++) {
                            list_hospital.get(i).setCheck(false);
                        }
                        hospital.setCheck(true);
                        adapter_hospital.notifyDataSetChanged();

                        id = hospital.getId();
                        tv_department1.setText(hospital.getDepart_name());
                        tv_price.setText(hospital.getPrice());

                        //更新挂号时间数据
                        fragment_this_month.setList_time(hospital.getVisit_time());
                        // Both month fragments get the new hospital's visit times, so neither tab
                        // keeps the previous hospital's times.
                        fragment_next_month.setList_time(hospital.getVisit_time());
                    }
                });
            }
        };
        lv_hospital.setAdapter(adapter_hospital);

        // Months are passed zero-based like Calendar; in December the second tab rolls over to
        // January of the next year, matching tabTitles.
        fragment_this_month = AppointmentTimeFragment.instance(month, year, list_hospital.get(0).getVisit_time(), 1);
        if (month == Calendar.DECEMBER) {//12月
            fragment_next_month = AppointmentTimeFragment.instance(Calendar.JANUARY, year + 1, list_hospital.get(0).getVisit_time(), 1);
        } else {
            fragment_next_month = AppointmentTimeFragment.instance(month + 1, year, list_hospital.get(0).getVisit_time(), 1);
        }

        list_fragment.add(fragment_this_month);
        list_fragment.add(fragment_next_month);

        // tabTitles supplies the tab labels, so its order must match list_fragment: this month
        // first, next month second.
        adapter_time = new MyFragmentAdapter(getSupportFragmentManager(), list_fragment, tabTitles);
        pager.setAdapter(adapter_time);
        tab.setupWithViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The year label follows the visible tab, and only the second tab in December
                // belongs to the next year; in December of year Y, tab 0 shows Y and tab 1 shows
                // Y+1.
                switch (position) {
                    case 0:
                        tv_year.setText(year + "");
                        break;
                    case 1:
                        if (month == Calendar.DECEMBER) {//12月
                            tv_year.setText((year + 1) + "");
                        } else {
                            tv_year.setText(year + "");
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 获取该医生可挂号医院列表
     */
    private void getList() {
        Map<String, String> params = new HashMap<String, String>();
        // The request is keyed by the doctor id, and its reply is handled as USER_G_DOCREGLIST.
        params.put("id", doc_id);
        getStringVolley("users/g-docreglist", params, TaskType.USER_G_DOCREGLIST, 1);
    }

    /**
     * 挂号预约
     *
     * @param time 时间名称
     * @param date 挂号时间
     */
    private void setAppoint(String time, String date) {
        showLoadingDialog();
        Map<String, String> params = new HashMap<String, String>();
        // id is the checked hospital's id, so a booking goes to the hospital currently selected in
        // the list.
        params.put("id", id);
        params.put("reg_data", date);
        params.put("reg_time_str", time);
        getStringVolley("users/a-user-reg", params, TaskType.USER_A_USER_REG);
    }

    @Override
    public void refresh(Object... param) {
        // param[0] names the action. For "appoint", param[1] is the time name and param[2] the
        // date, matching setAppoint's argument order; other flags are ignored.
        String flag = (String) param[0];
        switch (flag) {
            case "appoint":
                setAppoint((String) param[1], (String) param[2]);
                break;
        }
    }

    @Override
    public void onFragmentInteraction(Object... param) {

    }

    /**
     * 平移动画
     */
    private void pagerAnimation(float y) {
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF
                , 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, y);
        translateAnimation.setDuration(1000);
        animationSet.addAnimation(translateAnimation);

        pager.startAnimation(animationSet);
    }
}
