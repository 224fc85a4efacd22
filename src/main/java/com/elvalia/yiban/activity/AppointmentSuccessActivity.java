/*
 * Shows the confirmation of a booked appointment, using the Appointment object passed as the
 * "appointment" intent extra. Its time, hospital, department, doctor and patient fill labelled
 * text views, and a button opens MyAppointmentActivity.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.model.Appointment;

public class AppointmentSuccessActivity extends BaseActivity {
    private TextView tv_title;
    private TextView tv_date;
    private TextView tv_hospital;
    private TextView tv_department;
    private TextView tv_doctor_name;
    private TextView tv_user_name;
    private Button btn_my_appointment;
    private TextView tv_tips;

    private Appointment appointment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_success);
        // Read before initView, which dereferences it for every label, so the starting intent must
        // supply this extra.
        appointment = (Appointment) getIntent().getSerializableExtra("appointment");
        initView();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.appointment_success_title);
        tv_date = (TextView) findViewById(R.id.appointment_success_date);
        tv_hospital = (TextView) findViewById(R.id.appointment_success_hospital);
        tv_department = (TextView) findViewById(R.id.appointment_success_department);
        tv_doctor_name = (TextView) findViewById(R.id.appointment_success_doctor_name);
        tv_user_name = (TextView) findViewById(R.id.appointment_success_user_name);
        btn_my_appointment = (Button) findViewById(R.id.appointment_success_btn);
        tv_tips = (TextView) findViewById(R.id.appointment_success_tips);

        btn_my_appointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the appointment list without finishing this screen, so back returns here.
                Intent intent = new Intent(AppointmentSuccessActivity.this, MyAppointmentActivity.class);
                startActivity(intent);
            }
        });

        // The title is the doctor's name followed by the word for appointment. Each line below
        // prefixes one field with its Chinese caption.
        tv_title.setText(appointment.getDoc_name() + "预约");
        tv_date.setText("就诊时间： " + appointment.getReg_time());
        tv_hospital.setText("就诊医院： " + appointment.getHos_name());
        tv_department.setText("就诊科室： " + appointment.getDepart_name());
        tv_doctor_name.setText("就诊医生： " + appointment.getDoc_name());
        tv_user_name.setText("就诊人： " + appointment.getU_real_name());
        // The tip puts the doctor's name before a fixed reminder to bring the medical insurance
        // card and medical records.
        tv_tips.setText(appointment.getDoc_name() + "医生温馨提示：\n就诊时请带好医保卡、病例等相关资料。");
    }

    @Override
    public void refresh(Object... param) {

    }
}
