/*
 * Shows a pull-to-refresh, paged list of all doctors, highlights the first rows as new, and lets
 * the user follow a doctor. onCreateView reads the count of new doctors from shared preferences,
 * builds the handler and the views, then requests page 1. Replies reach the handler by code: 74
 * for a list page, 30 for a follow and -1 for an error text. page_no decides whether a page
 * replaces or extends the rows and which spinner closes. A follow stores the row position first,
 * and the reply sets that row's flag locally.
 */
package com.elvalia.yiban.fragment;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.ListCommonAdapter;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.base.BaseFragment;
import com.elvalia.yiban.base.Urls;
import com.elvalia.yiban.model.DoctorNew;
import com.elvalia.yiban.model.DoctorNewAll;
import com.elvalia.yiban.model.Page;
import com.elvalia.yiban.utils.SPUtils;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.refresh.PullToRefreshLayout;
import com.elvalia.yiban.view.refresh.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查找医生页面
 */
public class FindDoctorFragment extends BaseFragment {

    //控件
    private PullToRefreshLayout ptrl;
    private PullableListView lv_doctor;

    //适配器
    private ListCommonAdapter adapter;

    //实体类
    private View view;
    private DoctorNewAll all;
    /**
     * Paging info from the last page reply; it is null before any page arrives.
     */
    private Page page;

    //集合
    private List<DoctorNew> list = new ArrayList<>();


    private int page_no = 1;

    /**
     * Row index of the doctor being followed. It is set on click and read when the code 30 reply
     * arrives.
     */
    private int follow_position;

    /**
     * Number of rows, counted from the top, that get the new-doctor highlight. It comes from the
     * "doc_new_num" preference, and the default 0 highlights nothing.
     */
    private int new_num;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_find_doctor, container, false);
        new_num = (Integer) SPUtils.get(application, "doc_new_num", 0);
        initHandler();
        initView();
        loadData(1);
        return view;
    }

    private void initHandler() {
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The dialog is opened only by setAttention, and any reply closes it.
                if (baseActivity.loadingDialog != null) {
                    baseActivity.loadingDialog.dismiss();
                }
                switch (msg.what) {
                    case -1://自定义错误信息
                        ToastUtil.showShort(application, (String) msg.obj);
                        // On error, page 1 closes the refresh spinner and later pages close the
                        // load-more footer, each with state 1.
                        if (page_no == 1) {
                            ptrl.refreshFinish(1);
                        } else {
                            ptrl.loadmoreFinish(1);
                        }
                        break;
                    case 72://获取医生列表
                        Log.v("USER_G_NDOC_LIST","USER_G_NDOC_LIST");
                        list = DoctorNew.getList((String) msg.obj);
                        initData();
                        break;
                    case 74://获取全部医生列表
                        // Page 1 clears the rows before adding, and later pages append to them.
                        // The list instance is kept because the adapter holds it.
                        if (page_no == 1) {
                            if (list != null) {
                                list.clear();
                            }
                            ptrl.refreshFinish(0);
                        } else {
                            ptrl.loadmoreFinish(0);
                        }
                        all = DoctorNewAll.getAll((String) msg.obj);
                        list.addAll(all.getList());
                        page = all.getPage();
                        adapter.notifyDataSetChanged();
                        break;
                    case 30://关注
                        ToastUtil.showShort(application, "关注成功");
                        // Marks the row as followed locally without refetching, so it redraws as
                        // "已关注".
                        list.get(follow_position).setIs_attention(1);
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        };
    }

    private void initView() {
        ptrl = (PullToRefreshLayout) view.findViewById(R.id.find_doctor_ptrl);
        lv_doctor = (PullableListView) view.findViewById(R.id.find_doctor_list);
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
        // The adapter wraps the list field, so changes made in place show after
        // notifyDataSetChanged.
        adapter = new ListCommonAdapter<DoctorNew>(baseActivity, R.layout.item_doctor_new, list) {
            @Override
            public void convert(ViewHolder holder, final DoctorNew doctorNew) {
                holder.setImageURI(R.id.doctor_new_img, Urls.getHeadUrl(doctorNew.getUid()));
                holder.setText(R.id.doctor_new_name, doctorNew.getReal_name());
                holder.setText(R.id.doctor_new_title, doctorNew.getTitle());
                holder.setText(R.id.doctor_new_department, doctorNew.getDepart_name());
                holder.setText(R.id.doctor_new_hospital, doctorNew.getHos_name());
                // is_attention 0 means not followed and shows a grey "关注" label. Any other value
                // shows white "已关注" on green.
                if (doctorNew.getIs_attention() == 0) {
                    holder.setText(R.id.doctor_new_follow, "关注");
                    holder.setTextColor(R.id.doctor_new_follow, getResources().getColor(R.color.grey_83));
                    holder.setBackgroundRes(R.id.doctor_new_follow, R.drawable.block_1_1_12_94);
                } else {
                    holder.setText(R.id.doctor_new_follow, "已关注");
                    holder.setTextColor(R.id.doctor_new_follow, getResources().getColor(R.color.white));
                    holder.setBackgroundRes(R.id.doctor_new_follow, R.drawable.block_3_12_green);
                }
                //新医生高亮显示
                if (holder.getItemPosition() < new_num) {
                    holder.setBackgroundColor(R.id.doctor_new_ll, 0xffe6ffe7);
                } else {
                    holder.setBackgroundColor(R.id.doctor_new_ll, getResources().getColor(R.color.white));
                }
                holder.setOnClickListener(R.id.doctor_new_follow, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps on a row that is already followed do nothing, so only unfollowed
                        // doctors send a request.
                        if (doctorNew.getIs_attention() == 0) {
                            follow_position = holder.getItemPosition();
                            setAttention(doctorNew.getUid());
                        }
                    }
                });
            }
        };
        lv_doctor.setAdapter(adapter);
    }

    private void initData() {

    }

    /**
     * 获取医生列表
     */
    private void getList() {
        Map<String, String> params = new HashMap<>();
        getStringVolley("users/g-ndoc-list", params, 72, 1);
    }

    /**
     * 关注
     *
     * @param id 医生id
     */
    private void setAttention(String id) {
        // Shows the dialog that the handler closes on reply. The reply comes back under code 30.
        baseActivity.showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        params.put("doc_id", id);
        getStringVolley("users/s-m-attention", params, 30);
    }

    private void loadData(int pageIndex) {
        // page_no is set before sending so the reply handler knows which page it got. Example:
        // loadData(2) sends page_no "2" and page_size "20".
        page_no = pageIndex;
        Map<String, String> params = new HashMap<>();
        params.put("page_size", "20");
        params.put("page_no", "" + pageIndex);
        getStringVolley("users/g-all-doclist", params, 74);
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        // The next page is requested only while the server page is below the total. At or past the
        // last page, or with no page yet, the footer closes with state 2.
        if (page != null) {
            if (page.getP_no() < page.getP_total()) {
                // Example: p_no 2 of p_total 5 requests page 3, while p_no 5 of 5 closes the
                // footer.
                loadData(page.getP_no() + 1);
            } else {
                ptrl.loadmoreFinish(2);
            }
        } else {
            ptrl.loadmoreFinish(2);
        }
    }
}
