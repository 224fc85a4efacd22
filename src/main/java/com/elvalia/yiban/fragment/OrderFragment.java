/*
 * Shows one of two panels depending on the logged-in user's type. Users of type "1" get a publish
 * panel with an advert banner; everyone else gets a paged, searchable list of hospitals for a
 * chosen city. Requests go out through getStringVolley with a code (80 for hospitals, 84 for
 * adverts), and the handler built in initHandler acts on replies by that code and on errors under
 * -1. Hospital paging is shared state: loadData records page_no before each request, the handler
 * uses it to choose between replacing and appending, and loadMore reads the last reply's Page to
 * pick the next page. login picks the panel and runs at view creation and again from onResume when
 * login_flag is 1.
 */
package com.elvalia.yiban.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.elvalia.yiban.R;
import com.elvalia.yiban.activity.AdvertActivity;
import com.elvalia.yiban.activity.AppointmentHospitalActivity;
import com.elvalia.yiban.activity.DoctorHomeActivity;
import com.elvalia.yiban.activity.DoctorHomeMyActivity;
import com.elvalia.yiban.activity.InviteActivity;
import com.elvalia.yiban.activity.LoginFirstActivity;
import com.elvalia.yiban.activity.PublishImgActivity;
import com.elvalia.yiban.activity.PublishLongActivity;
import com.elvalia.yiban.activity.PublishTextActivity;
import com.elvalia.yiban.activity.PublishVoiceActivity;
import com.elvalia.yiban.activity.SelectPlaceActivity;
import com.elvalia.yiban.adapter.ListCommonAdapter;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.base.BaseFragment;
import com.elvalia.yiban.base.Urls;
import com.elvalia.yiban.db.GenericDAO;
import com.elvalia.yiban.model.Advert;
import com.elvalia.yiban.model.AdvertAll;
import com.elvalia.yiban.model.Hospital;
import com.elvalia.yiban.model.HospitalAll;
import com.elvalia.yiban.model.Page;
import com.elvalia.yiban.model.Place;
import com.elvalia.yiban.utils.SPUtils;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.refresh.PullToRefreshLayout;
import com.elvalia.yiban.view.refresh.PullableListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 预约
 */
public class OrderFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Root inflated in onCreateView; initView finds every child through it, so it must be set
     * first.
     */
    private View view;
    private PullToRefreshLayout ptrl;
    private PullableListView lv_hospital;
    private ListCommonAdapter adapter;
    private HospitalAll all;
    /**
     * Backing list shared with the adapter; the handler clears and refills this same instance
     * rather than replacing it, so the adapter keeps drawing from it.
     */
    private List<Hospital> list = new ArrayList<>();
    private TextView tv_location;
    private EditText et_order;
    /**
     * Paging info from the latest hospital reply; null until the first reply arrives, which
     * loadMore treats as nothing more to load.
     */
    private Page page;
    /**
     * Page number of the most recent hospital request, set in loadData; 1 makes the handler
     * replace the list, higher values make it append.
     */
    private int page_no = 1;
    private LinearLayout ll_location, ll_order;
    /**
     * City sent with each hospital request; starts at 1 and is replaced in login from
     * application.city or by a place picked in SelectPlaceActivity.
     */
    private int city_id = 1;
    /**
     * Trimmed search text from et_order, sent as hos_name; empty until the user types.
     */
    private String hos_name = "";
    private AdvertAll advertAll;
    //发布
    private LinearLayout ll_publish, ll_text, ll_img, ll_voice, ll_long;
    private ConvenientBanner banner;

    /**
     * Public static, so it can be set without an instance; onResume reruns login once when it is 1
     * and resets it to 0.
     */
    public static int login_flag = 0;

    public static OrderFragment instance() {
        OrderFragment fragment = new OrderFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_order, container, false);
        // The handler is created before initView because initView ends with login(), which can
        // start a request at once.
        initHandler();
        initView();
        return view;
    }

    private void initHandler() {
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 80://医院列表
                        // A first-page reply replaces the list and closes the pull-down refresh; a
                        // later page closes the load-more footer and is appended. Both pass 0
                        // here, against 1 in the error case.
                        if (page_no == 1) {
                            if (list != null) {
                                list.clear();
                            }
                            if (ptrl != null) {
                                ptrl.refreshFinish(0);
                            }
                        } else {
                            ptrl.loadmoreFinish(0);
                        }
                        all = HospitalAll.getAll((String) msg.obj);
                        // Appending into the same list instance keeps the adapter bound to it;
                        // notifyDataSetChanged then redraws the rows.
                        list.addAll(all.getList());
                        page = all.getPage();
                        adapter.notifyDataSetChanged();
                        break;
                    case 84://广告
                        advertAll = AdvertAll.getAll((String) msg.obj);
                        // Banner pages are the fb_o adverts, each drawn by a LocalImageHolderView;
                        // the click listener looks the tapped advert up in that same list by
                        // position.
                        banner.setPages(new CBViewHolderCreator<LocalImageHolderView>() {
                                            @Override
                                            public LocalImageHolderView createHolder() {
                                                return new LocalImageHolderView();
                                            }
                                        }
                                , advertAll.getFb_o())
                                .setOnItemClickListener(new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(int position) {
                                        Advert advert = advertAll.getFb_o().get(position);
                                        // A link starting with http opens in AdvertActivity;
                                        // anything else is read as an in-app route.
                                        if (advert.getUrl().startsWith("http")) {
                                            Intent intent = new Intent(baseActivity, AdvertActivity.class);
                                            intent.putExtra("url", advert.getUrl());
                                            startActivity(intent);
                                        } else {
                                            Intent intent= null;
                                            if (advert.getUrl().startsWith("users/g-doc-index?user_id=")){
                                                // Splitting on user_id= leaves the doctor's id in
                                                // urls[1]; for users/g-doc-index?user_id=42 the
                                                // parts are users/g-doc-index? and 42.
                                                String[] urls=advert.getUrl().split("user_id=");
                                                // A logged-in user of type 1 whose stored id equals
                                                // the advert's id goes to DoctorHomeMyActivity with
                                                // no id extra; anyone else gets DoctorHomeActivity
                                                // carrying the id.
                                                if (((String)SPUtils.get(application,"login_user_type","")).equals("1")&&((String)SPUtils.get(application,"login_user_id","")).equals(urls[1])){
                                                    intent=new Intent(application, DoctorHomeMyActivity.class);
                                                }else{
                                                    intent=new Intent(application, DoctorHomeActivity.class);
                                                    intent.putExtra("id",urls[1]);
                                                }
                                            }else{
                                                switch (advert.getUrl()){
                                                    case "user/yaoqing":
                                                        intent=new Intent(baseActivity, InviteActivity.class);
                                                        break;
                                                }
                                            }
                                            // unknown in-app routes have no target screen
                                            if (intent != null) {
                                                startActivity(intent);
                                            }
                                        }
                                    }
                                });
                        // Pages slide over 1200 ms and turn on their own every 5000 ms.
                        banner.setScrollDuration(1200);
                        banner.startTurning(5000);
                        break;
                    case -1://错误信息
                        ToastUtil.showShort(application, (String) msg.obj);
                        // Errors close whichever indicator the failed request used, chosen by
                        // page_no as in the hospital case, but passing 1 instead of 0.
                        if (page_no == 1) {
                            if (ptrl != null) {
                                ptrl.refreshFinish(1);
                            }
                        } else {
                            ptrl.loadmoreFinish(1);
                        }
                        break;
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        switch (login_flag) {
            case 1:
                login();
                // Resetting after the call keeps later resumes from running login again.
                login_flag=0;
                break;
        }
    }

    private void initView() {
        ll_order = (LinearLayout) view.findViewById(R.id.order_ll);
        ll_location = (LinearLayout) view.findViewById(R.id.order_location);
        tv_location = (TextView) view.findViewById(R.id.order_location_text);
        et_order = (EditText) view.findViewById(R.id.order_edit);
        et_order.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change to the search text reruns the query from page 1, so each keystroke
                // sends a new request and resets paging.
                hos_name = et_order.getText().toString().trim();
                loadData(1);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ll_location.setOnClickListener(this);
        ptrl = (PullToRefreshLayout) view.findViewById(R.id.order_ptrl);
        lv_hospital = (PullableListView) view.findViewById(R.id.order_hospital_list);
        // Pull-down reloads page 1; pull-up goes through loadMore, which may close the footer
        // without sending a request.
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                loadData(1);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                loadMore();
            }
        });
        adapter = new ListCommonAdapter<Hospital>(baseActivity, R.layout.item_order_hospital, list) {
            @Override
            protected void onConvertViewCreated(View convertView) {
                AutoUtils.autoSize(convertView);
            }

            @Override
            public void convert(ViewHolder holder, Hospital hospital) {
                // A hos_img of "0" shows the bundled default picture; any other value is turned
                // into an image URL.
                if (hospital.getHos_img().equals("0")) {
                    holder.setImageResource(R.id.order_hospital_img, R.mipmap.default_hospital);
                } else {
                    holder.setImageURI(R.id.order_hospital_img, Urls.getImgUrlNormal(hospital.getHos_img()));
                }
                holder.setText(R.id.order_hospital_name, hospital.getHos_name());
                holder.setText(R.id.order_hospital_address, hospital.getHos_addr());
                holder.setText(R.id.order_hospital_tag, hospital.getHos_level());
            }
        };
        lv_hospital.setAdapter(adapter);
        lv_hospital.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), AppointmentHospitalActivity.class);
                // The row position indexes list directly, the same list the adapter draws from.
                intent.putExtra("hospital",list.get(position));
                startActivity(intent);
            }
        });

        //发布
        ll_publish = (LinearLayout) view.findViewById(R.id.publich_ll);
        banner = (ConvenientBanner) view.findViewById(R.id.publish_banner);
        ll_text = (LinearLayout) view.findViewById(R.id.publish_text);
        ll_img = (LinearLayout) view.findViewById(R.id.publish_img);
        ll_voice = (LinearLayout) view.findViewById(R.id.publish_voice);
        ll_long = (LinearLayout) view.findViewById(R.id.publish_long);
        ll_text.setOnClickListener(this);
        ll_img.setOnClickListener(this);
        ll_voice.setOnClickListener(this);
        ll_long.setOnClickListener(this);
        localImages.add(R.mipmap.banner_1);
        localImages.add(R.mipmap.banner_2);
        // login runs last, once the panels it toggles and the banner exist.
        login();
    }

    public void login() {
        // User type "1" gets the publish panel and the advert request; any other type gets the
        // hospital search, loaded from page 1.
        if (application.getLoginInfo().getUser_type().equals("1")) {
            ll_order.setVisibility(View.GONE);
            ll_publish.setVisibility(View.VISIBLE);
            getAdvert();
        } else {
            ll_order.setVisibility(View.VISIBLE);
            ll_publish.setVisibility(View.GONE);
            // An empty city keeps the current label and city_id. The city is set before page 1
            // is asked for, so the list is that city's.
            if (!application.city.equals("")) {
                tv_location.setText(application.city);
                city_id = GenericDAO.getInstance(application).getCityId(application.city);
            }
            loadData(1);
        }
    }

    private void loadData(int pageIndex) {
        // page_no is set before the request so the reply or error handler can tell a fresh load
        // from an appended page. For loadData(3) the request asks for page 3 with 20 rows, and the
        // reply is appended.
        page_no = pageIndex;
        Map<String, String> params = new HashMap<>();
        params.put("city_id", "" + city_id);
        params.put("hos_name", hos_name);
        params.put("page_size", "20");
        params.put("page_no", "" + pageIndex);
        getStringVolley("tools/g-hoslist", params, 80);
    }

    private void loadMore() {
        if (page != null) {
            // Example: with p_no 2 of p_total 5 the next request is page 3; at 5 of 5 the footer
            // closes with 2. A null page, before any reply, also closes with 2.
            if (page.getP_no() < page.getP_total()) {
                loadData(page.getP_no() + 1);
            } else {
                //无更多信息
                ptrl.loadmoreFinish(2);
            }
        } else {
            ptrl.loadmoreFinish(2);
        }
    }

    private void getAdvert() {
        Map<String, String> params = new HashMap<>();
        // name=all is sent, and the handler takes the banner adverts from the fb_o part of the
        // reply.
        params.put("name", "all");
        getStringVolley("tools/g-adver", params, 84);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one onClick passes for the place picker. This branch expects
        // result code 1 with a Place under "place"; other result codes leave the city unchanged.
        switch (requestCode) {
            case 1://城市
                if (resultCode == 1) {
                    Place place = (Place) data.getSerializableExtra("place");
                    tv_location.setText(place.getName());
                    // The new city replaces city_id, and the list reloads from page 1 with the
                    // current search text.
                    city_id = place.getId();
                    loadData(1);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Without the stored login flag, every click here opens LoginFirstActivity, including the
        // location button; the stored value must be a Boolean for the cast.
        if (!(Boolean) SPUtils.get(application, "login", false)) {
            Intent intent = new Intent(getActivity(), LoginFirstActivity.class);
            startActivity(intent);
        } else {
            switch (v.getId()) {
                case R.id.order_location://地点
                    Intent intent = new Intent(getActivity(), SelectPlaceActivity.class);
                    startActivityForResult(intent, 1);
                    break;
                case R.id.publish_text://文字
                    Intent intent1 = new Intent(baseActivity, PublishTextActivity.class);
                    startActivity(intent1);
                    break;
                case R.id.publish_img://图片
                    Intent intent2 = new Intent(baseActivity, PublishImgActivity.class);
                    startActivity(intent2);
                    break;
                case R.id.publish_voice://语音
                    Intent intent3 = new Intent(baseActivity, PublishVoiceActivity.class);
                    startActivity(intent3);
                    break;
                case R.id.publish_long://长文
                    Intent intent4 = new Intent(baseActivity, PublishLongActivity.class);
                    startActivity(intent4);
                    break;
            }
        }
    }

    /**
     * Builds one banner page: createView makes a stretched ImageView and UpdateUI loads the
     * advert's file_id image into it. UpdateUI therefore relies on createView having set imageView
     * first.
     */
    public class LocalImageHolderView implements Holder<Advert> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, Advert advert) {
            ImageLoader.getInstance().displayImage(Urls.getImgUrlNormal(advert.getFile_id()), imageView);
        }
    }

    /**
     * Filled with two bundled banner images in initView.
     */
    private List<Integer> localImages = new ArrayList<>();
}
