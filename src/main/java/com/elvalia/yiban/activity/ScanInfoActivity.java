/*
 * Displays the fields of a `Medicine` passed in the intent extra "medicine": its GTIN code, name,
 * spec, manufacturer and price, each in its own label.
 */
package com.elvalia.yiban.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.model.Medicine;

public class ScanInfoActivity extends BaseActivity {

    private TextView tv_code, tv_name, tv_spec, tv_manu, tv_price;
    private Medicine medicine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_info);
        // The extra is required, because initView reads every field from it.
        medicine = (Medicine) getIntent().getSerializableExtra("medicine");
        initView();
    }

    @Override
    public void refresh(Object... value) {
    }

    private void initView() {
        tv_code = (TextView) findViewById(R.id.scan_info_code);
        tv_name = (TextView) findViewById(R.id.scan_info_name);
        tv_spec = (TextView) findViewById(R.id.scan_info_spec);
        tv_manu = (TextView) findViewById(R.id.scan_info_manu);
        tv_price = (TextView) findViewById(R.id.scan_info_price);

        tv_code.setText(medicine.getGtin());
        tv_name.setText(medicine.getName());
        tv_spec.setText(medicine.getSpec());
        tv_manu.setText(medicine.getManu());
        tv_price.setText(medicine.getPrice());

    }

}
