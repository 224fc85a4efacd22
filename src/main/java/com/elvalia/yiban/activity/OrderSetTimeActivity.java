/*
 * Lets the doctor pick appointment times for the current and next month on a two-tab pager of
 * AppointmentTimeFragment, seeded from the visit_time of the OrderSetHospital passed in
 * "hospital". What the complete button does depends on the from extra. With from=1, it posts the
 * hospital fields and the gathered times to doc/s-register as a new setting, and on success the
 * handler refreshes OrderSetActivity and opens it. With from=2, it writes the times back into the
 * hospital object and returns it with result code 1 for OrderSetDetailActivity to submit.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.MyFragmentAdapter;
import com.elvalia.yiban.app.AppManager;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.BaseFragment;
import com.elvalia.yiban.base.TaskType;
import com.elvalia.yiban.fragment.AppointmentTimeFragment;
import com.elvalia.yiban.model.OrderSetHospital;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.AutoTabLayout;
import com.elvalia.yiban.view.WrapContentViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class OrderSetTimeActivity extends BaseActivity implements BaseFragment.OnFragmentInteractionListener, View.OnClickListener {

    private TextView tv_year, tv_complete;
    private AutoTabLayout tab;
    private WrapContentViewPager pager;
    private MyFragmentAdapter adapter_time;
    private List<Fragment> list_fragment = new ArrayList<>();
    private String[] tabTitles = new String[2];
    private AppointmentTimeFragment fragment1;
    private AppointmentTimeFragment fragment2;

    private Calendar calendar;
    private int year;
    private int month;
    private OrderSetHospital hospital;
    /**
     * OrderSetHospitalActivity passes 1 on its next step, and OrderSetDetailActivity passes 2.
     * With any other value the complete button does nothing.
     */
    private int from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_set_time);
        hospital = (OrderSetHospital) getIntent().getSerializableExtra("hospital");
        from = getIntent().getIntExtra("from", 0);
        calendar = Calendar.getInstance();
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        // Same wrap rule as the detail screen: zero-based month 10 gives "11月" and "12月", and only
        // December yields "12月" then "1月" rather than "13月".
        if (month == Calendar.DECEMBER) {
            tabTitles[0] = "12月";
            tabTitles[1] = "1月";
        } else {
            tabTitles[0] = month + 1 + "月";
            tabTitles[1] = month + 2 + "月";
        }
        initHandler();
        initView();
    }

    private void initHandler() {
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The loading dialog is closed for every reply before the reply type is examined.
                if (loadingDialog != null) loadingDialog.dismiss();
                switch (msg.what) {
                    case TaskType.ERROR:
                        ToastUtil.showShort(application, (String) msg.obj);
                        break;
                    case TaskType.DOC_S_REGISTER:
                        ToastUtil.showShort(application, "设置成功");
                        // The list screen is refreshed in place and then started, which brings it
                        // forward once the new setting is saved. The lookup by name needs that
                        // activity to still exist.
                        AppManager.getAppManager().getActivityByName("OrderSetActivity").refresh("refresh");
                        Intent intent = new Intent(OrderSetTimeActivity.this, OrderSetActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        };
    }

    private void initView() {
        tv_complete = (TextView) findViewById(R.id.order_set_time_complete);
        tv_year = (TextView) findViewById(R.id.order_set_time_year);
        tab = (AutoTabLayout) findViewById(R.id.order_set_time_tablayout);
        pager = (WrapContentViewPager) findViewById(R.id.order_set_time_pager);
        tv_complete.setOnClickListener(this);

        tv_year.setText(year + "");
        // Page 0 is the current month, and page 1 wraps to January of year + 1 in December,
        // matching the titles set in onCreate. Unlike OrderSetDetailActivity, the pager is built
        // only once here, so the list is never cleared.
        fragment1 = AppointmentTimeFragment.instance(month, year, hospital.getVisit_time(), 3);
        if (month == Calendar.DECEMBER) {
            fragment2 = AppointmentTimeFragment.instance(Calendar.JANUARY, year + 1, hospital.getVisit_time(), 3);
        } else {
            fragment2 = AppointmentTimeFragment.instance(month + 1, year, hospital.getVisit_time(), 3);
        }
        list_fragment.add(fragment1);
        list_fragment.add(fragment2);
        adapter_time = new MyFragmentAdapter(getSupportFragmentManager(), list_fragment, tabTitles);
        pager.setAdapter(adapter_time);
        tab.setupWithViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 1 shows year + 1 only when the current month is December, because its
                // fragment was built for the following January.
                switch (position) {
                    case 0:
                        tv_year.setText(year + "");
                        break;
                    case 1:
                        if (month == Calendar.DECEMBER) {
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
     * Both fragments add to one array, current month first. No id is sent, which is what sets this
     * apart from the update request in OrderSetDetailActivity. The reply reaches the handler as
     * TaskType.DOC_S_REGISTER.
     */
    private void setAppointment() {
        JSONArray array = new JSONArray();
        fragment1.getInfo(array);
        fragment2.getInfo(array);
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        params.put("hos_name", hospital.getHos_name());
        params.put("depart_name", hospital.getDepart_name());
        params.put("price", hospital.getPrice());
        params.put("visit_time", array.toString());
        getStringVolley("doc/s-register", params, TaskType.DOC_S_REGISTER);
    }

    @Override
    public void refresh(Object... param) {

    }

    @Override
    public void onFragmentInteraction(Object... param) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_set_time_complete:
                switch (from) {
                    case 1:
                        setAppointment();
                        break;
                    // Times are gathered the same way as in setAppointment, but they are stored as
                    // JSON text in visit_time and handed back; the caller then sends them with its
                    // own request.
                    case 2:
                        JSONArray array = new JSONArray();
                        fragment1.getInfo(array);
                        fragment2.getInfo(array);
                        hospital.setVisit_time(array.toString());
                        Intent intent = new Intent();
                        intent.putExtra("hospital", hospital);
                        setResult(1, intent);
                        finish();
                        break;
                }
                break;
        }
    }
}
