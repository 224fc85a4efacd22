/*
 * Builds a one-month calendar grid of day cells and marks the days that have schedule entries, in
 * one of two modes chosen by the from argument. The instance factory packs month, year, a schedule
 * string and the mode into arguments. onCreate parses them, onCreateView fixes the calendar to
 * that month, and initData fills the shared cell list that the grid adapter draws. In mode 1,
 * tapping a marked day opens a popup of periods that reports the choice to the host activity. In
 * mode 3, tapping a day opens OrderSetDayActivity, and its result rewrites the cell list. getInfo
 * and setList_time let the host read back or replace the marks.
 */
package com.elvalia.yiban.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.activity.OrderSetDayActivity;
import com.elvalia.yiban.adapter.ListCommonAdapter;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.base.BaseFragment;
import com.elvalia.yiban.model.AppointmentTime;
import com.elvalia.yiban.model.OrderSetTime;
import com.elvalia.yiban.model.OrderSetTimeDetail;
import com.elvalia.yiban.utils.StringUtils;
import com.elvalia.yiban.view.MyMesureGridView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentTimeFragment extends BaseFragment {
    private View view;
    private MyMesureGridView gv_time;
    /**
     * Working calendar. After onCreateView it holds the shown year and month; initData moves its
     * day field and leaves it on the last day of the month.
     */
    private Calendar calendar;
    private int year, month;
    private int from;//1-预约页，3-设置页
    /**
     * Today's day of month and zero-based month index, read before the calendar is moved. Mode 1
     * uses them to leave earlier days of the current month unmarked.
     */
    private int day_now, month_now;
    private ListCommonAdapter adapter;
    /**
     * Grid cells: one blank cell for each weekday before the 1st, then one cell per day of the
     * month, in order. Positions from grid clicks index into this list.
     */
    private List<AppointmentTime> list = new ArrayList<>();
    /**
     * Schedule entries parsed from the time argument or from setList_time; each one is matched to
     * a cell by its date string.
     */
    private List<OrderSetTime> list_time;
    private int time_position;//当前操作的时间下标


    /**
     * Month is stored as given and later passed straight to Calendar.MONTH, so it must be
     * zero-based (0 for January). A null time yields no marked days.
     */
    public static AppointmentTimeFragment instance(int month, int year, String time, int from) {
        AppointmentTimeFragment appointmentTimeFragment = new AppointmentTimeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("month", month);
        bundle.putInt("year", year);
        bundle.putString("time", time);
        bundle.putInt("from", from);
        appointmentTimeFragment.setArguments(bundle);
        return appointmentTimeFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.month = getArguments().getInt("month");
            this.year = getArguments().getInt("year");
            // A missing time argument gives an empty schedule instead of handing null to the
            // parser.
            if(getArguments().getString("time") == null){
                this.list_time = new ArrayList<>();
            }else{
                this.list_time = OrderSetTime.getList(getArguments().getString("time"));
            }
            this.from = getArguments().getInt("from");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_appointment_time, container, false);
        calendar = Calendar.getInstance();
        day_now = calendar.get(Calendar.DAY_OF_MONTH);
        month_now = calendar.get(Calendar.MONTH);

        //设置时间
        calendar.set(Calendar.YEAR, year);
        // Only year and month change here, so the day field still holds today's date until
        // initData sets it to 1. Calendar fields are not recomputed until read, so a day such as
        // 31 in a shorter month is never resolved into the following month.
        calendar.set(Calendar.MONTH, month);

        initData();
        initView();
        return view;
    }

    private void initData() {
        // Clearing first lets initData be rerun for the same month without duplicating cells.
        list.clear();
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        //补足上月日期
        int day_before = calendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK counts from Sunday = 1, so day_before - 1 blank cells put the 1st under its
        // weekday column. If the 1st is a Wednesday (4), three blank cells come first; a Sunday
        // adds none.
        if (day_before > 1) {
            for (int i = 1; i < day_before; i++) {
                AppointmentTime appointmentTime = new AppointmentTime();
                list.add(appointmentTime);
            }
        }

        //加入本月
        calendar.roll(Calendar.DATE, -1);
        // Rolling back from the 1st wraps to the last day of the same month without changing the
        // month, so day is the month's length, e.g. 30 for April.
        int day = calendar.get(Calendar.DATE);
        for (int i = 1; i <= day; i++) {
            // The first roll forward wraps from the last day back to the 1st, so on each pass the
            // calendar date equals i, and the strings and weekday describe that day.
            calendar.roll(Calendar.DATE, 1);
            AppointmentTime appointmentTime = new AppointmentTime();
            appointmentTime.setDay(i + "");
            appointmentTime.setData(StringUtils.date2String(calendar.getTime()));
            appointmentTime.setData2(StringUtils.date2ChineseString(calendar.getTime()));
            appointmentTime.setWeek(calendar.get(Calendar.DAY_OF_WEEK));
            list.add(appointmentTime);
        }

        // For each schedule entry, only the first cell with the same date string takes its detail
        // list and the mark 约. Entries whose date falls outside this month match nothing.
        if (list_time != null && list_time.size() > 0) {
            for (int i = 0; i < list_time.size(); i++) {
                for (int j = 0; j < list.size(); j++) {
                    AppointmentTime appointmentTime = list.get(j);
                    if (list_time.get(i).getTime().equals(appointmentTime.getData())) {
                        // In mode 1, a matching day earlier than today stays unmarked when the
                        // shown month index equals today's, so tapping it opens no popup. Mode 3
                        // marks every match.
                        if (from == 1 && (month_now == month && day_now > Integer.parseInt(appointmentTime.getDay()))) {
                        } else {
                            appointmentTime.setTime(list_time.get(i).getDetail());
                            appointmentTime.setInfo("约");
                        }
                        break;
                    }
                }
            }
        }
    }

    private void initView() {
        gv_time = (MyMesureGridView) view.findViewById(R.id.appointment_time_grid);
        // Cells with an empty info string draw plain with grey text. Any other info draws the
        // green block and shows the info text, so the mark set by initData or onActivityResult is
        // what highlights a day.
        adapter = new ListCommonAdapter<AppointmentTime>(baseActivity, R.layout.item_appointment_doctor_time, list) {
            @Override
            public void convert(ViewHolder holder, AppointmentTime appointmentTime) {
                holder.setText(R.id.appointment_doctor_time_day, appointmentTime.getDay());

                if (appointmentTime.getInfo().equals("")) {
                    holder.setBackgroundColor(R.id.appointment_doctor_time_rl, getResources().getColor(R.color.translate));
                    holder.setTextColor(R.id.appointment_doctor_time_day, getResources().getColor(R.color.grey_2a));
                    holder.setText(R.id.appointment_doctor_time_info, "");
                } else {
                    holder.setBackgroundRes(R.id.appointment_doctor_time_rl, R.drawable.block_1_1_4_green);
                    holder.setTextColor(R.id.appointment_doctor_time_day, getResources().getColor(R.color.theme_green));
                    holder.setText(R.id.appointment_doctor_time_info, appointmentTime.getInfo());
                }
            }
        };
        gv_time.setAdapter(adapter);

        gv_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (from) {
                    case 1://预约页
                        // Only marked cells open the popup, which keeps showPop from reaching a
                        // cell whose detail list was never set.
                        if(list.get(position).getInfo().equals("约")){
                            showPop(list.get(position));
                        }
                        break;
                    case 3://设置页
                        // The tapped position is kept for onActivityResult, which writes the
                        // returned schedule into that cell; request code 1 is what it checks.
                        time_position = position;
                        Intent intent = new Intent(getActivity(), OrderSetDayActivity.class);
                        intent.putExtra("date", list.get(position).getData2());
                        intent.putExtra("week", list.get(position).getWeek());
                        startActivityForResult(intent, 1);
                        break;
                    default:
                        break;
                }
            }
        });
    }


    /**
     * 获取数据
     */
    public void getInfo(JSONArray array) {
        // Appends one object per cell that has a detail list, with the cell's date string as time
        // and the list as a JSON array. The detail text is parsed from the list's toString(), so
        // that output must be JSON array text, and a JSONException drops only that cell. The
        // caller's array keeps its earlier entries.
        for (int i = 0; i < list.size(); i++) {
            AppointmentTime appointmentTime = list.get(i);
            if (appointmentTime.getTime() != null) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("time", appointmentTime.getData());
                    object.put("detail", new JSONArray(appointmentTime.getTime().toString()));
                    array.put(object);
                    Log.v("array", array.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 根据选择的月动态展示UI
     */
    public void setList_time(String time) {
        // Rebuilds the cells for the month the calendar already holds, so this only works after
        // onCreateView has created the calendar and adapter.
        list.clear();
        this.list_time = OrderSetTime.getList(time);
        initData();
        adapter.notifyDataSetChanged();
    }

    /**
     * 显示popupwindow
     */
    private void showPop(final AppointmentTime time) {
        View contentView = LayoutInflater.from(baseActivity).inflate(R.layout.pop_appointment_time, null);
        // The popup spans the window width and is focusable. The background drawable lets taps
        // outside it and the back key dismiss it.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setBackgroundDrawable(new ColorDrawable());

        TextView tv_mor = (TextView) contentView.findViewById(R.id.appointment_mor_special);
        TextView tv_noon = (TextView) contentView.findViewById(R.id.appointment_noon_special);
        TextView tv_night = (TextView) contentView.findViewById(R.id.appointment_night_special);

        Button btn_mor = (Button) contentView.findViewById(R.id.appointment_mor_btn);
        Button btn_noon = (Button) contentView.findViewById(R.id.appointment_noon_btn);
        Button btn_night = (Button) contentView.findViewById(R.id.appointment_night_btn);

        // time.getTime() is non-null here because only marked cells reach showPop, and every mark
        // is set together with a detail list. Each entry for 上午, 下午 or 晚间 enables that period's
        // button and, when is_special is 1, labels it with the price; money 50 shows 特需号50元.
        for (int i = 0; i < time.getTime().size(); i++) {
            OrderSetTimeDetail detail = time.getTime().get(i);
            if (detail.getTime().equals("上午")) {
                if (detail.getIs_special() == 1){
                    tv_mor.setText("特需号" + detail.getMoney() + "元");
                }
                btn_mor.setEnabled(true);
            }
            if (detail.getTime().equals("下午")) {
                if (detail.getIs_special() == 1){
                    tv_noon.setText("特需号" + detail.getMoney() + "元");
                }
                btn_noon.setEnabled(true);
            }
            if (detail.getTime().equals("晚间")) {
                if (detail.getIs_special() == 1){
                    tv_night.setText("特需号" + detail.getMoney() + "元");
                }
                btn_night.setEnabled(true);
            }
        }

        btn_mor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button passes the same action key, its own period and the cell's date
                // string to the host activity, then closes the popup.
                baseActivity.refresh("appoint", "上午", time.getData());
                popupWindow.dismiss();
            }
        });

        btn_noon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.refresh("appoint", "下午", time.getData());
                popupWindow.dismiss();
            }
        });

        btn_night.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.refresh("appoint", "晚间", time.getData());
                popupWindow.dismiss();
            }
        });

        // Anchoring to the decor view places the popup at the bottom of the whole window.
        popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Result code 1 means the day screen returned a detail list under array. The cell
                // at the saved position takes that list and is marked.
                if (resultCode == 1) {
                    AppointmentTime time = list.get(time_position);
                    time.setTime((List<OrderSetTimeDetail>) data.getSerializableExtra("array"));
                    time.setInfo("约");
                    // When the week flag is true, every cell whose weekday equals the edited day's
                    // also gets the list; editing one Monday marks all Mondays of the month.
                    if(data.getBooleanExtra("week", false)){
                        for (int i = 0; i < list.size(); i++) {
                            AppointmentTime time_week = list.get(i);
                            if(time_week.getWeek() == time.getWeek()){
                                time_week.setTime((List<OrderSetTimeDetail>) data.getSerializableExtra("array"));
                                time_week.setInfo("约");
                            }
                        }
                    }
                    // The grid redraws only after this call, since the cells are changed in place.
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }
}
