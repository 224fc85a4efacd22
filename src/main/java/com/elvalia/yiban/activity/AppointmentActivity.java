/*
 * Shows the appointment screen by placing an OrderFragment into the layout's container during
 * onCreate, but only on a first launch. The fragment interaction and refresh callbacks required by
 * BaseFragment and BaseActivity are accepted and do nothing.
 */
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
public class AppointmentActivity extends BaseActivity implements BaseFragment.OnFragmentInteractionListener {
    private FragmentManager fragmentManager;
    /**
     * Begun in onCreate and committed only by initFragment. A committed transaction cannot be
     * committed again, so any later fragment change needs a new one from fragmentManager.
     */
    private FragmentTransaction fragmentTransaction;
    private OrderFragment orderFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment);
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            initFragment();
        }
    }

    private void initFragment() {
        // The fragment starts with city 1 and picks the user's city itself.
        orderFragment = OrderFragment.instance();
        fragmentTransaction.add(R.id.appointment_include, orderFragment);
        fragmentTransaction.commit();
    }

    /**
     * Empty, so nothing the fragment reports through this listener changes the activity.
     */
    @Override
    public void onFragmentInteraction(Object... objects) {

    }

    @Override
    public void refresh(Object... objects) {

    }
}
