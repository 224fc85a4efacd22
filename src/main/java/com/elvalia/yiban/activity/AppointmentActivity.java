package com.elvalia.yiban.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.elvalia.yiban.R;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.BaseFragment;
import com.elvalia.yiban.fragment.OrderFragment;

/**
 * 预约
 */
public class AppointmentActivity extends BaseActivity implements BaseFragment.FragmentCallback {
    /**
     * The transaction is created in onCreate and kept in a field; initFragment adds to it, so it
     * must be assigned before initFragment runs.
     */
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private OrderFragment orderFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment);
        fragmentManager = j();
        fragmentTransaction = fragmentManager.a();
        initFragment();
    }

    private void initFragment() {
        // When the launching intent carries no "city_id" extra, the fragment gets city 1.
        orderFragment = OrderFragment.newInstance(getIntent().getIntExtra("city_id",1));
        fragmentTransaction.a(R.id.appointment_include, orderFragment);
        fragmentTransaction.h();
    }

    @Override
    public void onCallback(Object... objects) {

    }

    @Override
    public void onNotify(Object... objects) {

    }
}
