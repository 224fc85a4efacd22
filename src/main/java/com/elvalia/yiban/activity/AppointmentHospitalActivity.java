/*
 * Shows one hospital from the "hospital" extra and offers several ways to book there: in-app
 * booking, Baidu, the 114 site and Weiyi. The Baidu entry has no check. The in-app, 114 and Weiyi
 * entries are made visible only by their checks: a server call reports whether the hospital has
 * bookable doctors, a suggestion query to the Weiyi service must return an exact name match, and a
 * bundled string resource must list a matching 114 page. Taps open the matching screen with the
 * hospital name and, where found, the Weiyi uuid or the 114 URL.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.TaskType;
import com.elvalia.yiban.base.Urls;
import com.elvalia.yiban.model.AppointmentBeijing;
import com.elvalia.yiban.model.Hospital;
import com.elvalia.yiban.model.Weiyi;
import com.elvalia.yiban.utils.SPUtils;
import com.elvalia.yiban.utils.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约挂号
 */
public class AppointmentHospitalActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;//标题
    private SimpleDraweeView iv_img;//医院图片
    private TextView tv_name, tv_address, tv_tag;//医院名称，地址，标签
    private TextView tv_baidu, tv_114, tv_weiyi;//menu菜单
    private LinearLayout ll_baidu, ll_114, ll_weiyi;//baidu，114,weiyi菜单
    private LinearLayout ll_this;//医院预约

    private Hospital hospital;
    private String weiyi_uuid;//微医中该医院uuid
    private String beijing_url;//114中该医院url

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_hospital);

        hospital = (Hospital) getIntent().getSerializableExtra("hospital");
        initHandler();
        initView();
        // Two network checks and one local lookup start together; their results only change entry
        // visibility, so they may finish in any order.
        getHasDoc();
        getWeiyi();
        set114();
    }

    private void initHandler() {
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case TaskType.ERROR:
                        ToastUtil.showShort(application, (String) msg.obj);
                        break;
                    case TaskType.USER_G_HOSHASDOC:
                        try {
                            JSONObject json = new JSONObject((String) msg.obj);
                            // A res of 0 hides the in-app booking entry and any other value shows
                            // it; a reply without res, or one that is not valid JSON, only logs
                            // the error and leaves visibility as it was.
                            int res = json.getInt("res");
                            if (res == 0) {
                                ll_this.setVisibility(View.GONE);
                            } else
                                ll_this.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case TaskType.APPOINT_WEIYI_GET:
                        setWeiyi((String) msg.obj);
                        break;
                }
            }
        };
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.appointment_hospital_title);
        iv_img = (SimpleDraweeView) findViewById(R.id.appointment_hospital_img);
        tv_name = (TextView) findViewById(R.id.appointment_hospital_name);
        tv_address = (TextView) findViewById(R.id.appointment_hospital_address);
        tv_tag = (TextView) findViewById(R.id.appointment_hospital_tag);
        tv_baidu = (TextView) findViewById(R.id.appointment_hospital_baidu);
        tv_114 = (TextView) findViewById(R.id.appointment_hospital_114);
        tv_weiyi = (TextView) findViewById(R.id.appointment_hospital_weiyi);
        ll_baidu = (LinearLayout) findViewById(R.id.appointment_hospital_baidu_ll);
        ll_114 = (LinearLayout) findViewById(R.id.appointment_hospital_114_ll);
        ll_weiyi = (LinearLayout) findViewById(R.id.appointment_hospital_weiyi_ll);
        ll_this = (LinearLayout) findViewById(R.id.appointment_hospital_this);

        ll_this.setOnClickListener(this);
        tv_baidu.setOnClickListener(this);
        tv_114.setOnClickListener(this);
        tv_weiyi.setOnClickListener(this);
        ll_baidu.setOnClickListener(this);
        ll_weiyi.setOnClickListener(this);

        tv_title.setText(hospital.getHos_name());
        // A hos_img of "0" gets the bundled default picture; any other value is loaded as a
        // normal-size image URL.
        if (hospital.getHos_img().equals("0")) {
            iv_img.setImageResource(R.mipmap.default_hospital);
        } else {
            iv_img.setImageURI(Uri.parse(Urls.getImgUrlNormal(hospital.getHos_img())));
        }
        tv_name.setText(hospital.getHos_name());
        tv_address.setText(hospital.getHos_addr());
        tv_tag.setText(hospital.getHos_level());
    }

    /**
     * 该医院是否存在挂号医生
     */
    private void getHasDoc() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", hospital.getId());
        getStringVolley("users/g-hoshasdoc", params, TaskType.USER_G_HOSHASDOC);
    }

    /**
     * 是否存在微医中的医院
     */
    private void getWeiyi() {
        Map<String, String> params = new HashMap<String, String>();
        // The hospital name is encoded into the query; the reply arrives as message 120.
        try {
            getStringVolleyOther("http://service.guahao.com/suggestion?q=" + URLEncoder.encode(hospital.getHos_name(), "UTF-8"), params, TaskType.APPOINT_WEIYI_GET);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void refresh(Object... param) {

    }

    /*********************************************************************   weiyi   **********************************/

    private void setWeiyi(String response) {

        try {
            JSONObject json = new JSONObject(response);
            // The suggestions sit under the "suggest" array, which is serialized back to text for
            // Weiyi.getList.
            List<Weiyi> list_weiyi = Weiyi.getList(json.getJSONArray("suggest").toString());

            for (int i = 0; i < list_weiyi.size(); i++) {
                Weiyi item = list_weiyi.get(i);
                // Only an exact name match counts. The first match supplies the uuid that the
                // Weiyi screen receives; with no match the entry keeps its state and weiyi_uuid
                // stays null.
                if (item.getName().equals(hospital.getHos_name())) {
                    weiyi_uuid = item.getUuid();
                    ll_weiyi.setVisibility(View.VISIBLE);
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*********************************************************************   114   **********************************/
    private void set114() {
        // The 114 hospital table is read from the appoint_beijing string resource, not from the
        // network.
        List<AppointmentBeijing> list = AppointmentBeijing.getList(getResources().getString(R.string.appoint_beijing));

        for (int i = 0; i < list.size(); i++) {
            AppointmentBeijing item = list.get(i);

            // An entry matches when its name contains the hospital name, which covers an exact
            // match too, so a hospital named H matches an entry named "H (branch)". The first
            // match supplies beijing_url.
            if (item.getName().contains(hospital.getHos_name())
                    || item.getName().equals(hospital.getHos_name())) {
                beijing_url = item.getHtml();
                ll_114.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.appointment_hospital_this:
                // The "login" flag, read with a default of false, decides the route: a logged-out
                // user goes to the login screen, and a logged-in user gets the appointment list
                // for this hospital's id.
                if (!(boolean) SPUtils.get(application, "login", false)) {
                    Intent intent = new Intent(this, LoginFirstActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, AppointmentListActivity.class);
                    intent.putExtra("id", hospital.getId());
                    startActivity(intent);
                }
                break;
            // The row and the label share a case, so a tap on either opens the Weiyi screen with
            // the uuid found by setWeiyi.
            case R.id.appointment_hospital_weiyi_ll://weiyi
            case R.id.appointment_hospital_weiyi:
                Intent intent3 = new Intent(this, AppointmentWeiyiActivity.class);
                intent3.putExtra("uuid", weiyi_uuid);
                intent3.putExtra("name", hospital.getHos_name());
                startActivity(intent3);
                break;
            case R.id.appointment_hospital_baidu_ll://baidu
            case R.id.appointment_hospital_baidu:
                Intent intent1 = new Intent(this, AppointmentBaiduActivity.class);
                intent1.putExtra("name", hospital.getHos_name());
                startActivity(intent1);
                break;
            // beijing_url comes from set114 and is the address AppointmentBeijingActivity loads.
            case R.id.appointment_hospital_114://114
                Intent intent2 = new Intent(this, AppointmentBeijingActivity.class);
                intent2.putExtra("url", beijing_url);
                intent2.putExtra("name", hospital.getHos_name());
                startActivity(intent2);
                break;
        }
    }
}
