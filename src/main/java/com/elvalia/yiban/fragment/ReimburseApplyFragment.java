/*
 * Displays a read-only summary of a reimbursement application: visit time, hospital, department,
 * doctor, a proof image and a list of drugs. The visit details come from the string map handed to
 * instance and restored in onCreate. The drug list is read from ReimburseActivity.drugs when the
 * view is created.
 */
package com.elvalia.yiban.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.activity.ReimburseActivity;
import com.elvalia.yiban.adapter.ListCommonAdapter;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.base.BaseFragment;
import com.elvalia.yiban.base.Urls;
import com.elvalia.yiban.utils.StringUtils;
import com.elvalia.yiban.view.MyMesureListView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ReimburseApplyFragment extends BaseFragment {

    private View view;
    /**
     * Starts empty, so lookups still work when the fragment has no arguments; replaced in onCreate
     * by the map from instance.
     */
    private Map<String, String> params = new HashMap<>();

    public static ReimburseApplyFragment instance(Map<String, String> params) {
        ReimburseApplyFragment fragment = new ReimburseApplyFragment();
        Bundle args = new Bundle();
        // The cast needs a Serializable map such as HashMap; the map is kept in the arguments
        // Bundle under "params".
        args.putSerializable("params", (Serializable) params);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Reading it back is an unchecked cast to the same map type.
            params = (Map<String, String>) getArguments().getSerializable("params");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_reimburse_apply, container, false);
        initView();
        return view;
    }

    private SimpleDraweeView iv_img;
    private TextView tv_department, tv_name, tv_time, tv_hospital;
    private MyMesureListView lv_drugs;
    private ListCommonAdapter adapter;

    private void initView() {
        tv_time = (TextView) view.findViewById(R.id.reimburse_apply_time);
        tv_hospital = (TextView) view.findViewById(R.id.reimburse_apply_hospital);
        tv_department = (TextView) view.findViewById(R.id.reimburse_apply_department);
        tv_name = (TextView) view.findViewById(R.id.reimburse_apply_name);
        iv_img = (SimpleDraweeView) view.findViewById(R.id.reimburse_apply_img);
        lv_drugs = (MyMesureListView) view.findViewById(R.id.reimburse_apply_drugs);
        // initData must follow the lookups above, since it writes into those views.
        initData();
    }

    public void initData() {
        tv_time.setText("就诊时间：" + params.get("hos_time"));
        tv_hospital.setText("就诊医院：" + params.get("hos_name"));
        tv_department.setText("就诊科室：" + params.get("depart_name"));
        tv_name.setText("出诊医生：" + params.get("doc_name"));
        // The prove value is turned into an image URL and shown through Fresco's SimpleDraweeView.
        iv_img.setImageURI(Uri.parse(Urls.getImgUrlNormal(params.get("prove"))));
        // Drugs come from the static ReimburseActivity.drugs string, split by
        // StringUtils.str2list, and not from params; each entry fills one item_string row.
        adapter = new ListCommonAdapter<String>(baseActivity, R.layout.item_string, StringUtils.str2list(ReimburseActivity.drugs)) {
            @Override
            public void convert(ViewHolder holder, String string) {
                holder.setText(R.id.item_string, string);
            }
        };
        lv_drugs.setAdapter(adapter);
    }
}
