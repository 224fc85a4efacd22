/*
 * Shows the signed-in doctor's profile beside one hospital appointment setting passed in the
 * "hospital" extra, with a two-tab pager of AppointmentTimeFragment calendars for the current and
 * next month. The two edit buttons open OrderSetHospitalActivity or OrderSetTimeActivity with
 * from=2 for a result. When either returns result code 1, the changed OrderSetHospital replaces
 * the field, the view is updated, and setAppointment posts all fields plus the visit times
 * gathered from both fragments to doc/m-reglistinfo. The request handler dismisses the loading
 * dialog, then either toasts the error text or confirms success and asks the open OrderSetActivity
 * to refresh.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.MyFragmentAdapter;
import com.elvalia.yiban.app.AppManager;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.BaseFragment;
import com.elvalia.yiban.base.TaskType;
import com.elvalia.yiban.base.Urls;
import com.elvalia.yiban.fragment.AppointmentTimeFragment;
import com.elvalia.yiban.model.Authentication;
import com.elvalia.yiban.model.Login;
import com.elvalia.yiban.model.OrderSetHospital;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.AutoTabLayout;
import com.elvalia.yiban.view.WrapContentViewPager;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class OrderSetDetailActivity extends BaseActivity implements BaseFragment.OnFragmentInteractionListener, View.OnClickListener {

    private SimpleDraweeView iv_img;
    private TextView tv_name, tv_department, tv_department1, tv_hospital, tv_price, tv_year;
    private ImageButton ib_write1, ib_write2;
    private AutoTabLayout tab;
    private WrapContentViewPager pager;
    private MyFragmentAdapter adapter_time;
    /**
     * Holds the two month fragments in tab order, current month first; initPager clears it before
     * re-adding so the adapter gets no leftover entries.
     */
    private List<Fragment> list_fragment = new ArrayList<>();
    /**
     * Labels for the two tabs, filled in onCreate before initPager builds the adapter that reads
     * them.
     */
    private String[] tabTitles = new String[2];
    private AppointmentTimeFragment fragment1;
    private AppointmentTimeFragment fragment2;

    private Login login;
    private Authentication authentication;
    private OrderSetHospital hospital;
    private Calendar calendar;
    /**
     * month is the zero-based Calendar.MONTH value (January is 0). Both values are read once in
     * onCreate and drive the tab titles, the year label and the months given to the fragments.
     */
    private int year;
    private int month;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_set_detail);
        // The caller must supply a Serializable OrderSetHospital under "hospital", because
        // initDate and initPager read its fields directly.
        hospital = (OrderSetHospital) getIntent().getSerializableExtra("hospital");
        login = application.getLoginInfo();
        authentication = application.getAuthentication();
        calendar = Calendar.getInstance();
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so month + 1 is the shown month. For month 3 the
        // expression adds 3 + 1 as integers before concatenation, giving "4月" and "5月". December
        // is handled separately because month + 2 would give "13月" instead of wrapping to "1月".
        if (month == Calendar.DECEMBER) {
            tabTitles[0] = "12月";
            tabTitles[1] = "1月";
        } else {
            tabTitles[0] = month + 1 + "月";
            tabTitles[1] = month + 2 + "月";
        }
        // The handler is set up before initView so that it exists before any request can be sent.
        initHandler();
        initView();
    }

    private void initHandler() {
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The loading dialog is closed for every reply, success or error, before the reply
                // type is examined.
                if (loadingDialog != null) loadingDialog.dismiss();
                switch (msg.what) {
                    case TaskType.ERROR:
                        ToastUtil.showShort(application, (String) msg.obj);
                        break;
                    case TaskType.DOC_M_REGLISTINFO:
                        ToastUtil.showShort(application, "设置成功");
                        // Finds the list screen by name through AppManager so it reloads the
                        // changed setting; that activity must still exist for the call to work.
                        AppManager.getAppManager().getActivityByName("OrderSetActivity").refresh("refresh");
                        break;
                }
            }
        };
    }

    private void initView() {
        iv_img = (SimpleDraweeView) findViewById(R.id.order_set_detail_img);
        tv_name = (TextView) findViewById(R.id.order_set_detail_name);
        tv_department = (TextView) findViewById(R.id.order_set_detail_department);
        tv_hospital = (TextView) findViewById(R.id.order_set_detail_hospital);
        tv_department1 = (TextView) findViewById(R.id.order_set_detail_department1);
        tv_price = (TextView) findViewById(R.id.order_set_detail_price);
        tv_year = (TextView) findViewById(R.id.order_set_detail_year);
        ib_write1 = (ImageButton) findViewById(R.id.order_set_detail_write1);
        ib_write2 = (ImageButton) findViewById(R.id.order_set_detail_write2);
        tab = (AutoTabLayout) findViewById(R.id.order_set_detail_tablayout);
        pager = (WrapContentViewPager) findViewById(R.id.order_set_detail_pager);
        ib_write1.setOnClickListener(this);
        ib_write2.setOnClickListener(this);

        // The header comes from the logged-in user held by the application, while the hospital
        // fields come from the intent through initDate.
        iv_img.setImageURI(Uri.parse(Urls.getHeadUrl(login.getUser_id())));
        tv_name.setText(login.getUser_name());
        tv_department.setText(authentication.getTitle() + "      " + authentication.getDepart_name());
        tv_year.setText(year + "");
        initDate();
        initPager();
    }

    private void initDate() {
        tv_hospital.setText(hospital.getHos_name());
        tv_department1.setText(hospital.getDepart_name());
        tv_price.setText(hospital.getPrice() + "元");
    }

    private void initPager() {
        // On a later call the old fragments are destroyed before replacements are built. On the
        // first call both fields are null, so this step is skipped.
        if (fragment1 != null) fragment1.onDestroy();
        if (fragment2 != null) fragment2.onDestroy();
        // Page 0 is the current month. Page 1 wraps to January of year + 1 when the current month
        // is December, which matches the tab titles set in onCreate.
        fragment1 = AppointmentTimeFragment.instance(month, year, hospital.getVisit_time(), 2);
        if (month == Calendar.DECEMBER) {
            fragment2 = AppointmentTimeFragment.instance(Calendar.JANUARY, year + 1, hospital.getVisit_time(), 2);
        } else {
            fragment2 = AppointmentTimeFragment.instance(month + 1, year, hospital.getVisit_time(), 2);
        }
        list_fragment.clear();
        list_fragment.add(fragment1);
        list_fragment.add(fragment2);
        // A new adapter is built over the refreshed list, and setupWithViewPager rebinds the tab
        // strip to it.
        adapter_time = new MyFragmentAdapter(getSupportFragmentManager(), list_fragment, tabTitles);
        pager.setAdapter(adapter_time);
        tab.setupWithViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the year label in step with the shown page. Page 0 always shows the
                // current year. Page 1 shows year + 1 only in December: for year N, the January
                // tab shows N + 1.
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
     * Both fragments write into one JSONArray, current month first, and the array's text becomes
     * the visit_time field. Unlike the new-setting request in OrderSetTimeActivity, this one sends
     * the existing setting's id. Its reply reaches the handler as TaskType.DOC_M_REGLISTINFO.
     */
    private void setAppointment() {
        JSONArray array = new JSONArray();
        fragment1.getInfo(array);
        fragment2.getInfo(array);
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        params.put("id", hospital.getId());
        params.put("hos_name", hospital.getHos_name());
        params.put("depart_name", hospital.getDepart_name());
        params.put("price", hospital.getPrice());
        params.put("visit_time", array.toString());
        getStringVolley("doc/m-reglistinfo", params, TaskType.DOC_M_REGLISTINFO);
    }

    @Override
    public void refresh(Object... param) {

    }

    @Override
    public void onFragmentInteraction(Object... param) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the hospital editor and request code 2 is the time editor, as started
        // in onClick. Result code 1 is what both pass to setResult, so a cancelled return
        // (RESULT_CANCELED, 0) changes nothing.
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case 1:
                        hospital = (OrderSetHospital) data.getSerializableExtra("hospital");
                        // Only the text fields are refreshed here; the fragments keep their
                        // current selections, which setAppointment then reads.
                        initDate();
                        setAppointment();
                        break;
                }
                break;
            case 2:
                switch (resultCode) {
                    case 1:
                        hospital = (OrderSetHospital) data.getSerializableExtra("hospital");
                        // The returned visit_time string is pushed into both fragments before
                        // setAppointment reads them back, so the request sends the edited times.
                        fragment1.setList_time(hospital.getVisit_time());
                        fragment2.setList_time(hospital.getVisit_time());
                        setAppointment();
                        break;
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_set_detail_write1:
                Intent intent1 = new Intent(this, OrderSetHospitalActivity.class);
                intent1.putExtra("hospital", hospital);
                // from=2 makes the child screen prefill from this hospital and finish with a
                // result instead of going on to a next step.
                intent1.putExtra("from", 2);
                startActivityForResult(intent1, 1);
                break;
            case R.id.order_set_detail_write2:
                Intent intent = new Intent(this, OrderSetTimeActivity.class);
                intent.putExtra("hospital", hospital);
                intent.putExtra("from", 2);
                startActivityForResult(intent, 2);
                break;
        }
    }
}
