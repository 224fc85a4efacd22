/*
 * Collects, for one chosen date, how many bookings each of three periods (morning, afternoon,
 * evening) takes and an optional special price, then hands them back to the calling activity. The
 * date and weekday index arrive as intent extras and are used only for the header text. Each
 * period's checkbox decides whether its price field can take focus. Tapping the button runs
 * getTime, which builds the list and finishes with result code 1, the list under "array" and the
 * cb_week state under "week".
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.model.OrderSetTimeDetail;
import com.elvalia.yiban.utils.StringUtils;
import com.elvalia.yiban.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：设置天
 */

public class OrderSetDayActivity extends BaseActivity {

    private TextView tv_btn;
    private TextView tv_time;

    private EditText et_mor_num;
    private CheckBox cb_mor;
    private EditText et_mor_price;

    private EditText et_noon_num;
    private CheckBox cb_noon;
    private EditText et_noon_price;

    private EditText et_night_num;
    private CheckBox cb_night;
    private EditText et_night_price;

    private CheckBox cb_week;

    private String date;
    private int week;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_set_day);

        date = getIntent().getStringExtra("date");
        // Defaults to 0 when the caller passes no "week" extra.
        week = getIntent().getIntExtra("week", 0);

        initView();
    }

    private void initView() {
        tv_btn = (TextView) findViewById(R.id.order_set_day_btn);
        tv_time = (TextView) findViewById(R.id.order_set_day_time);

        et_mor_num = (EditText) findViewById(R.id.order_set_day_mor_num);
        cb_mor = (CheckBox) findViewById(R.id.order_set_day_mor_check);
        et_mor_price = (EditText) findViewById(R.id.order_set_day_mor_price);

        et_noon_num = (EditText) findViewById(R.id.order_set_day_noon_num);
        cb_noon = (CheckBox) findViewById(R.id.order_set_day_noon_check);
        et_noon_price = (EditText) findViewById(R.id.order_set_day_noon_price);

        et_night_num = (EditText) findViewById(R.id.order_set_day_night_num);
        cb_night = (CheckBox) findViewById(R.id.order_set_day_night_check);
        et_night_price = (EditText) findViewById(R.id.order_set_day_night_price);

        cb_week = (CheckBox) findViewById(R.id.order_set_day_week);

        // The header shows the date followed by the weekday text that StringUtils.getWeek returns
        // for the index, in brackets.
        tv_time.setText("已选择:" + date + "(" + StringUtils.getWeek(week) + ")");

        // Unchecking only stops the price field from taking focus; typed text stays, and getTime
        // ignores it while the box is unchecked.
        cb_mor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_mor_price.setFocusable(true);
                    et_mor_price.setFocusableInTouchMode(true);
                } else {
                    et_mor_price.setFocusable(false);
                    et_mor_price.setFocusableInTouchMode(false);
                }
            }
        });

        // Same focus rule as the morning box, applied to the afternoon price.
        cb_noon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_noon_price.setFocusable(true);
                    et_noon_price.setFocusableInTouchMode(true);
                } else {
                    et_noon_price.setFocusable(false);
                    et_noon_price.setFocusableInTouchMode(false);
                }
            }
        });

        // Same focus rule as the morning box, applied to the evening price.
        cb_night.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_night_price.setFocusable(true);
                    et_night_price.setFocusableInTouchMode(true);
                } else {
                    et_night_price.setFocusable(false);
                    et_night_price.setFocusableInTouchMode(false);
                }
            }
        });
        tv_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTime();
            }
        });
    }

    /**
     * Builds one OrderSetTimeDetail per period whose count is neither blank nor 0. For example, a
     * morning count of 5 with the box checked and price 20 gives person "5", is_special 1, money
     * "20". The same count with the box unchecked, or with price 0 or blank, gives is_special 0 and
     * money "0".
     */
    private void getTime() {
        // Entries are added in a fixed order, morning, afternoon, evening, so list position
        // follows the time of day.
        List<OrderSetTimeDetail> list = new ArrayList<>();
        OrderSetTimeDetail detail;
        // The blank check runs before parsing, so an empty field is skipped without parsing; a
        // count typed as "03" passes as 3 but is stored as the text "03".
        if (!et_mor_num.getText().toString().equals("") && Integer.parseInt(et_mor_num.getText().toString()) != 0) {
            detail = new OrderSetTimeDetail();
            detail.setTime("上午");
            detail.setPerson(et_mor_num.getText().toString());
            if (cb_mor.isChecked()) {
                // The price is compared as a float, so "0.0" counts as zero and gives is_special 0
                // with money "0", while "20.5" is kept as typed.
                if (!et_mor_price.getText().toString().equals("") && Float.parseFloat(et_mor_price.getText().toString()) != 0) {
                    detail.setIs_special(1);
                    detail.setMoney(et_mor_price.getText().toString());
                } else {
                    detail.setIs_special(0);
                    detail.setMoney("0");
                }
            } else {
                detail.setIs_special(0);
                detail.setMoney("0");
            }
            list.add(detail);
        }

        // Afternoon follows the same rules as morning, with its own count, checkbox and price
        // fields.
        if (!et_noon_num.getText().toString().equals("") && Integer.parseInt(et_noon_num.getText().toString()) != 0) {
            detail = new OrderSetTimeDetail();
            detail.setTime("下午");
            detail.setPerson(et_noon_num.getText().toString());
            if (cb_noon.isChecked()) {
                if (!et_noon_price.getText().toString().equals("") && Float.parseFloat(et_noon_price.getText().toString()) != 0) {
                    detail.setIs_special(1);
                    detail.setMoney(et_noon_price.getText().toString());
                } else {
                    detail.setIs_special(0);
                    detail.setMoney("0");
                }
            } else {
                detail.setIs_special(0);
                detail.setMoney("0");
            }
            list.add(detail);
        }

        if (!et_night_num.getText().toString().equals("") && Integer.parseInt(et_night_num.getText().toString()) != 0 && Integer.parseInt(et_night_num.getText().toString()) != 0) {
            detail = new OrderSetTimeDetail();
            detail.setTime("晚间");
            detail.setPerson(et_night_num.getText().toString());
            // Evening follows the same rules as morning, with its own count, checkbox and price
            // fields.
            if (cb_night.isChecked()) {
                if (!et_night_price.getText().toString().equals("") && Float.parseFloat(et_night_price.getText().toString()) != 0) {
                    detail.setIs_special(1);
                    detail.setMoney(et_night_price.getText().toString());
                } else {
                    detail.setIs_special(0);
                    detail.setMoney("0");
                }
            } else {
                detail.setIs_special(0);
                detail.setMoney("0");
            }
            list.add(detail);
        }

        // The list is empty when all three counts are blank or 0; the screen stays open and shows
        // a toast.
        if (list.size() == 0) {
            ToastUtil.showShort(application, "请至少选择一个可预约的时间段");
        } else {
            Log.v("array_day", list.toString());
            Intent intent = new Intent();
            // The ArrayList is passed as a Serializable extra, so the caller gets it back as a
            // whole list.
            intent.putExtra("array", (Serializable) list);
            // This is the checkbox's boolean and is separate from the int week field received in
            // onCreate.
            intent.putExtra("week", cb_week.isChecked());
            // Result code 1 is the only code set here, and finish returns the intent to the
            // caller.
            setResult(1, intent);
            finish();
        }

    }

    @Override
    public void refresh(Object... param) {

    }
}
