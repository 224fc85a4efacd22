/*
 * Collects a doctor's hospital, department, department phone and title for an authentication form.
 * Hospital and department text comes back from their own editor screens through onActivityResult,
 * with request code 1 for the hospital and 2 for the department, and the title is chosen from a
 * fixed dialog list. checkParam reports whether the required fields are filled, and setParam
 * copies the fields into a caller's map; neither of them calls the other.
 */
package com.elvalia.yiban.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elvalia.yiban.R;
import com.elvalia.yiban.activity.EditDepartmentActivity;
import com.elvalia.yiban.activity.EditHospitalActivity;
import com.elvalia.yiban.base.BaseFragment;
import com.elvalia.yiban.utils.ToastUtil;

import java.util.Map;

public class AuthenticationDoctorFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    private TextView tv_hospital;
    private TextView tv_department;
    private EditText et_department_phone;
    private TextView tv_title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_authentication_doctor, container, false);

        initView();
        return view;
    }

    private void initView() {
        tv_hospital = (TextView) view.findViewById(R.id.authentication_doctor_hospital);
        tv_department = (TextView) view.findViewById(R.id.authentication_doctor_department);
        et_department_phone = (EditText) view.findViewById(R.id.authentication_doctor_department_phone);
        tv_title = (TextView) view.findViewById(R.id.authentication_doctor_title);

        tv_hospital.setOnClickListener(this);
        tv_department.setOnClickListener(this);
        tv_title.setOnClickListener(this);
    }

    /**
     * Checks hospital, department and title in that order and stops at the first empty one,
     * showing a toast and opening that field's editor or the title dialog so the user can fill it
     * in. It returns true only when all three have text; the department phone is not checked.
     */
    public boolean checkParam() {
        boolean b = false;
        if (tv_hospital.getText().toString().equals("")) {
            ToastUtil.showShort(application, "请填写医院名称！");
            Intent intent = new Intent(baseActivity, EditHospitalActivity.class);
            startActivityForResult(intent, 1);
        } else if (tv_department.getText().toString().equals("")) {
            ToastUtil.showShort(application, "请填写科室名称！");
            Intent intent = new Intent(baseActivity, EditDepartmentActivity.class);
            startActivityForResult(intent, 2);
        } else if (tv_title.getText().toString().equals("")) {
            ToastUtil.showShort(application, "请填写职称！");
            selectTitle();
        } else {
            b = true;
        }
        return b;
    }

    /**
     * Writes the form into the caller's map under hos_name, depart_name, depart_tel and title;
     * phone and title are trimmed, while hospital and department are sent exactly as shown.
     */
    public void setParam(Map<String, String> map) {
        map.put("hos_name", tv_hospital.getText().toString());
        map.put("depart_name", tv_department.getText().toString());
        map.put("depart_tel", et_department_phone.getText().toString().trim());
        map.put("title", tv_title.getText().toString().trim());
    }

    /**
     * Shows four fixed titles and puts the chosen label straight into tv_title, which checkParam
     * then treats as filled.
     */
    private void selectTitle() {
        new MaterialDialog.Builder(getActivity())
                .items(new String[]{"主任医师", "副主任医师", "住院医师", "主治医师"})
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        tv_title.setText(text);
                    }
                })
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 updates a field, taking the text from the content extra; any other
        // result, such as backing out, leaves the field unchanged. The request codes match those
        // used in onClick and checkParam.
        switch (requestCode) {
            case 1:
                if (resultCode == 1) {
                    tv_hospital.setText(data.getStringExtra("content"));
                }
                break;
            case 2:
                if (resultCode == 1) {
                    tv_department.setText(data.getStringExtra("content"));
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Hospital and department open their editors with the same request codes that checkParam
        // uses; the phone field is typed in place and has no click handler.
        switch (v.getId()) {
            case R.id.authentication_doctor_hospital:
                Intent intent = new Intent(baseActivity, EditHospitalActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.authentication_doctor_department:
                Intent intent1 = new Intent(baseActivity, EditDepartmentActivity.class);
                startActivityForResult(intent1, 2);
                break;
            case R.id.authentication_doctor_title:
                selectTitle();
                break;
        }
    }
}
