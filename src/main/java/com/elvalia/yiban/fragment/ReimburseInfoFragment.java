/*
 * Collects the visit details: time, hospital, department and doctor. It checks them in on-screen
 * order and turns them into request parameters. The time comes from a bottom popup with three
 * PickerViews (month, day and part of day) covering roughly the last 30 days. The hospital and
 * department come from their own screens along with an id; the doctor is free text. The picker
 * listeners write month, day and time, and the popup's confirm button turns them into the shown
 * text and a year-month-day date. checkParam stops at the first empty field and opens that field's
 * editor.
 */
package com.elvalia.yiban.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.activity.EditActivity;
import com.elvalia.yiban.activity.EditDepartmentActivity;
import com.elvalia.yiban.activity.EditHospitalActivity;
import com.elvalia.yiban.base.BaseFragment;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.PickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Class: ReimburseInfoFragment
 */

public class ReimburseInfoFragment extends BaseFragment implements View.OnClickListener {

    private View view;

    /**
     * Built once in initPop and shown both by the time row and by checkParam.
     */
    private PopupWindow pop_time;

    private LinearLayout ll_time;
    private LinearLayout ll_hospital;
    private LinearLayout ll_department;
    private LinearLayout ll_doctor;

    private TextView tv_time;
    private TextView tv_hospital;
    private TextView tv_department;
    private TextView tv_doctor;

    /**
     * "0" is what gets sent when the hospital or department screen has not returned an id.
     */
    private String hos_id = "0";
    private String depart_id = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_reimburse_info, container,
                false);
        initView();
        // Both must run before checkParam, which reads the text views and shows pop_time.
        initPop();
        return view;
    }

    /*********************************************** 初始化View ********************************************************/

    private void initView() {
        ll_time = (LinearLayout) view.findViewById(R.id.reimburse_info_time);
        tv_time = (TextView) view.findViewById(R.id.reimburse_info_time_text);
        ll_hospital = (LinearLayout) view.findViewById(R.id.reimburse_info_hospital);
        tv_hospital = (TextView) view.findViewById(R.id.reimburse_info_hospital_text);
        ll_department = (LinearLayout) view.findViewById(R.id.reimburse_info_department);
        tv_department = (TextView) view.findViewById(R.id.reimburse_info_department_text);
        ll_doctor = (LinearLayout) view.findViewById(R.id.reimburse_info_doctor);
        tv_doctor = (TextView) view.findViewById(R.id.reimburse_info_doctor_text);

        ll_time.setOnClickListener(this);
        ll_hospital.setOnClickListener(this);
        ll_department.setOnClickListener(this);
        ll_doctor.setOnClickListener(this);
    }

    /*********************************************** 检测参数 ********************************************************/

    public boolean checkParam() {
        boolean flag = true;
        // Only the first empty field is reported, and its editor or popup is opened, so the user
        // fills in one field per failed check.
        if (tv_time.getText().toString().equals("")) {
            ToastUtil.showShort(application, "请选择就诊时间！");
            pop_time.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            flag = false;
        } else if (tv_hospital.getText().toString().equals("")) {
            ToastUtil.showShort(application, "请填写医院！");
            Intent intent = new Intent(baseActivity, EditHospitalActivity.class);
            startActivityForResult(intent, 1);
            flag = false;
        } else if (tv_department.getText().toString().equals("")) {
            ToastUtil.showShort(application, "请填写科室！");
            Intent intent = new Intent(baseActivity, EditDepartmentActivity.class);
            startActivityForResult(intent, 2);
            flag = false;
        } else if (tv_doctor.getText().toString().equals("")) {
            ToastUtil.showShort(application, "请填写医生姓名！");
            Intent intent = new Intent(baseActivity, EditActivity.class);
            intent.putExtra("title", "医生姓名");
            intent.putExtra("hint", "请输入医生姓名...");
            startActivityForResult(intent, 3);
            flag = false;
        }
        return flag;
    }

    /*********************************************** 设置参数 ********************************************************/

    public void setParam(Map<String, String> params) {
        params.put("hos_time", tv_time.getText().toString());//显示出来的时间
        // date is set only by the popup's confirm button, which also sets tv_time. So the tv_time
        // check in checkParam means date is filled when this runs.
        params.put("hos_real_time", date);//用于服务器识别的时间
        params.put("hos_name", tv_hospital.getText().toString().trim());
        params.put("hos_id", hos_id);
        params.put("depart_name", tv_department.getText().toString().trim());
        params.put("depart_id", depart_id);
        params.put("doc_name", tv_doctor.getText().toString().trim());
    }

    /*********************************************** 逻辑方法 ********************************************************/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1://填写医院
                // resultCode 1 is the success code from the edit screens. The name and its id are
                // stored together.
                if (resultCode == 1) {
                    tv_hospital.setText(data.getStringExtra("content"));
                    hos_id = data.getStringExtra("id");
                }
                break;
            case 2://填写科室
                if (resultCode == 1) {
                    tv_department.setText(data.getStringExtra("content"));
                    depart_id = data.getStringExtra("id");
                }
                break;
            case 3://填写医生姓名
                if (resultCode == 1) {
                    // The doctor has no id; only the typed name is kept.
                    tv_doctor.setText(data.getStringExtra("content"));
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reimburse_info_time://时间选择
                pop_time.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.reimburse_info_hospital://医院
                Intent intent = new Intent(baseActivity, EditHospitalActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.reimburse_info_department://科室
                Intent intent2 = new Intent(baseActivity, EditDepartmentActivity.class);
                startActivityForResult(intent2, 2);
                break;
            case R.id.reimburse_info_doctor://医生姓名
                Intent intent3 = new Intent(baseActivity, EditActivity.class);
                intent3.putExtra("title", "医生姓名");
                intent3.putExtra("hint", "请输入医生姓名...");
                startActivityForResult(intent3, 3);
                break;
        }
    }

    /**
     * Current picker selections, written by the three listeners and read by the confirm button.
     */
    private String month;
    private String day;
    private String time;
    /**
     * Built on confirm as year-month-day with no zero padding, so month 3 and day 5 give "…-3-5".
     */
    private String date;//用于服务器识别

    private void initPop() {
        View contentView = LayoutInflater.from(baseActivity).inflate(R.layout.pop_reimburse_time, null);
        pop_time = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pop_time.setBackgroundDrawable(new ColorDrawable());
        TextView tv_positive = (TextView) contentView.findViewById(R.id.reimburse_time_positive);
        TextView tv_negative = (TextView) contentView.findViewById(R.id.reimburse_time_negative);
        final PickerView pv_month = (PickerView) contentView.findViewById(R.id.reimburse_time_month);
        final PickerView pv_day = (PickerView) contentView.findViewById(R.id.reimburse_time_day);
        final PickerView pv_time = (PickerView) contentView.findViewById(R.id.reimburse_time_time);

        List<String> list_month = new ArrayList<>();
        List<String> list_day1 = new ArrayList<>();
        List<String> list_day2 = new ArrayList<>();
        List<String> list_time = new ArrayList<>();
        List<String> list_time1 = new ArrayList<>();//上午、下午
        List<String> list_time2 = new ArrayList<>();//仅上午
        // Before noon the anchor day moves back one day. Only the date changes, so hour_now still
        // holds the current hour.
        Calendar calendar = Calendar.getInstance();
        if (calendar.get(Calendar.HOUR_OF_DAY) < 12) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        final int year = calendar.get(Calendar.YEAR);
        final int month_now = calendar.get(Calendar.MONTH) + 1;
        final int day_now = calendar.get(Calendar.DAY_OF_MONTH);
        final int hour_now = calendar.get(Calendar.HOUR_OF_DAY);
        int num;
        // With the anchor on 1 March, the window is 29 days. In a leap year, 1 March minus 29 days
        // is 1 February, giving February 1–29 plus March 1.
        if (month_now == 3 && calendar.get(Calendar.DAY_OF_MONTH) == 1) {//判断今天时间是否为3月1号
            num = 29;
        } else {
            num = 30;
        }
        calendar.add(Calendar.DAY_OF_MONTH, -num);
        String month_first;
        // Only the month number is compared, so an anchor in January with a start in December also
        // takes this branch, with months "12" and "1".
        if (calendar.get(Calendar.MONTH) + 1 != month_now) {//判断前30天是否跨了两月
            list_month.add((calendar.get(Calendar.MONTH) + 1) + "");//前的月份
            list_month.add(month_now + "");//现在月份
            month_first = (calendar.get(Calendar.MONTH) + 1) + "";
            int no = num;
            for (int i = 0; i < num; i++) {
                list_day1.add(calendar.get(Calendar.DAY_OF_MONTH) + "");//前的月份 前30天
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                // Stops the first loop on reaching the 1st of the next month; no then counts the
                // days left for that month. For example, anchor 10 March in a non-leap year starts
                // at 8 February: list_day1 gets 8–28 (no falls to 10), and list_day2 gets 1–10.
                if (calendar.get(Calendar.DAY_OF_MONTH) == 1) {//已进入下一个月
                    break;
                }
                no--;
            }
            for (int i = 0; i < no; i++) {
                list_day2.add(calendar.get(Calendar.DAY_OF_MONTH) + "");//今月 前30天剩余的天数
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        } else {
            list_month.add(month_now + "");//现在月份
            month_first = month_now + "";
            // Same-month window, e.g. anchor 31 January afternoon starts at 1 January and lists
            // days 1–30.
            for (int i = 0; i < num; i++) {
                list_day1.add(calendar.get(Calendar.DAY_OF_MONTH) + "");//今月 前30天
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        // list_time offers all three parts of the day, list_time1 morning and afternoon, and
        // list_time2 morning only.
        list_time.add("上午");
        list_time.add("下午");
        list_time.add("晚间");
        list_time1.add("上午");
        list_time1.add("下午");
        list_time2.add("上午");
        // Starts on the first month's days, matching the first entry of list_month.
        pv_month.setData(list_month);
        pv_day.setData(list_day1);
        pv_time.setData(list_time);

        pv_month.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Choosing month_first shows the earlier month's days; any other month
                // shows the days of month_now. month is stored first, because re-selecting the day
                // then refreshes the day and time and reads it.
                ReimburseInfoFragment.this.month = text;
                if (text.equals(month_first)) {
                    pv_day.setData(list_day1);
                } else {
                    pv_day.setData(list_day2);
                }
                pv_day.performSelect();
            }
        });
        pv_day.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // This reads month, so the month listener must already have run. Only when the
                // anchor day of the anchor month is picked are the choices narrowed: before 12 all
                // three, from 12 to 17 morning only, from 18 morning and afternoon.
                if (text.equals(day_now + "") && month.equals(month_now + "")) {
                    if (hour_now < 12) {
                        pv_time.setData(list_time);
                    } else if (hour_now < 18) {
                        pv_time.setData(list_time2);
                    } else {
                        pv_time.setData(list_time1);
                    }
                } else {
                    pv_time.setData(list_time);
                }
                // Re-selects the time so time follows the new list before day is stored.
                pv_time.performSelect();
                ReimburseInfoFragment.this.day = text;
            }
        });
        pv_time.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                ReimburseInfoFragment.this.time = text;
            }
        });
        // Run in month, day, time order so that month is set before the day listener reads it, and
        // the fields hold initial picks even if the user confirms without scrolling.
        pv_month.performSelect();
        pv_day.performSelect();
        pv_time.performSelect();

        tv_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the popup; tv_time and date keep their previous values.
                pop_time.dismiss();
            }
        });

        tv_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown text such as "3月5日 上午"; the server gets date instead.
                tv_time.setText(month + "月" + day + "日" + " "+ time);
                // year is the anchor's year. If two months are shown and the first is 12, the
                // window crosses New Year, so a December pick gets year - 1. For example, with an
                // anchor of 10 January, choosing 12 and 20 gives (year-1)-12-20.
                if (list_month.size() > 1) {
                    // 跨年时，选中的12月属于上一年
                    if (list_month.get(0).equals("12") && month.equals("12")) {
                        date = (year - 1) + "-" + month + "-" + day;
                    } else {
                        date = year + "-" + month + "-" + day;
                    }
                } else {
                    date = year + "-" + month + "-" + day;
                }
                pop_time.dismiss();
            }
        });
    }
}
