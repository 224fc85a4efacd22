/*
 * Edits the hospital name, department and registration fee of an OrderSetHospital passed in the
 * "hospital" extra. Name and department come back from EditHospitalActivity and
 * EditDepartmentActivity as a "content" string, while the fee is typed directly. The from extra
 * selects the flow. With 1, the filled object goes on to OrderSetTimeActivity; with 2, the fields
 * are prefilled and the object is returned to the caller with result code 1.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.model.OrderSetHospital;
import com.elvalia.yiban.utils.ToastUtil;

public class OrderSetHospitalActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_name, ll_department;
    private EditText et_price;
    private TextView tv_name, tv_department;
    private Button btn_next;
    private OrderSetHospital hospital;
    /**
     * Defaults to 0 when the extra is absent. In that case initView neither relabels the button
     * nor prefills the fields, and checkInfo copies the fields without leaving the screen.
     */
    private int from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_set_hospital);
        hospital = (OrderSetHospital) getIntent().getSerializableExtra("hospital");
        from = getIntent().getIntExtra("from", 0);
        initView();
    }

    private void initView() {
        ll_name = (LinearLayout) findViewById(R.id.order_set_hospital_name_ll);
        tv_name = (TextView) findViewById(R.id.order_set_hospital_name);
        ll_department = (LinearLayout) findViewById(R.id.order_set_hospital_department_ll);
        tv_department = (TextView) findViewById(R.id.order_set_hospital_department);
        et_price = (EditText) findViewById(R.id.order_set_hospital_price);
        btn_next = (Button) findViewById(R.id.order_set_hospital_next);
        ll_name.setOnClickListener(this);
        ll_department.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        // Case 2 has no break, but as the last case it simply ends the switch.
        switch (from) {
            case 1:
                btn_next.setText("下一步");
                break;
            case 2:
                tv_name.setText(hospital.getHos_name());
                tv_department.setText(hospital.getDepart_name());
                et_price.setText(hospital.getPrice());
                btn_next.setText("完  成");
        }
    }

    private void checkInfo() {
        // The checks run in field order and stop at the first empty one. A missing name or
        // department reopens the matching editor with the same request code as tapping its row, so
        // onActivityResult handles both paths alike. An empty fee focuses the input instead.
        if (tv_name.getText().toString().equals("")) {
            ToastUtil.showShort(application, "请填写医院名称！");
            Intent intent = new Intent(this, EditHospitalActivity.class);
            startActivityForResult(intent, 1);
        } else if (tv_department.getText().toString().equals("")) {
            ToastUtil.showShort(application, "请填写科室名称！");
            Intent intent1 = new Intent(this, EditDepartmentActivity.class);
            startActivityForResult(intent1, 2);
        } else if (et_price.getText().toString().equals("")) {
            ToastUtil.showShort(application, "请填写医院挂号费用！");
            // Focusability is turned on before requestFocus, since requestFocus has no effect on a
            // view that cannot take focus.
            et_price.setFocusable(true);
            et_price.setFocusableInTouchMode(true);
            et_price.requestFocus();
        } else {
            // Values are copied into the hospital object only after all three checks pass, so a
            // failed check leaves it unchanged.
            hospital.setHos_name(tv_name.getText().toString());
            hospital.setDepart_name(tv_department.getText().toString());
            hospital.setPrice(et_price.getText().toString());
            switch (from) {
                case 1:
                    Intent intent = new Intent(this, OrderSetTimeActivity.class);
                    intent.putExtra("hospital", hospital);
                    intent.putExtra("from", from);
                    startActivity(intent);
                    break;
                case 2:
                    Intent intent1 = new Intent();
                    intent1.putExtra("hospital", hospital);
                    // Result code 1 is the value OrderSetDetailActivity checks before it reads the
                    // "hospital" extra.
                    setResult(1, intent1);
                    finish();
                    break;
            }
        }
    }

    @Override
    public void refresh(Object... param) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Only result code 1 carries text; any other result leaves the label as it was.
                switch (resultCode) {
                    case 1:
                        tv_name.setText(data.getStringExtra("content"));
                        break;
                }
                break;
            case 2:
                switch (resultCode) {
                    case 1:
                        tv_department.setText(data.getStringExtra("content"));
                        break;
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_set_hospital_name_ll:
                Intent intent = new Intent(this, EditHospitalActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.order_set_hospital_department_ll:
                Intent intent1 = new Intent(this, EditDepartmentActivity.class);
                startActivityForResult(intent1, 2);
                break;
            case R.id.order_set_hospital_next:
                checkInfo();
                break;
        }
    }
}
