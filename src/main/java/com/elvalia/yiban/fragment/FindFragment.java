/*
 * Shows the doctors under the tag id passed in the arguments. Each row holds a grid of that
 * doctor's posts, a follow button and a link to a doctor home page. onCreateView builds the
 * handler and requests the list under code 59. That reply replaces the list, and only then does
 * initData find the list view and build the adapter. The follow reply, code 30, flags the stored
 * row as followed. There is no paging and no pull-to-refresh here.
 */
package com.elvalia.yiban.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.activity.DoctorHomeActivity;
import com.elvalia.yiban.activity.DoctorHomeMyActivity;
import com.elvalia.yiban.adapter.ListCommonAdapter;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.base.BaseFragment;
import com.elvalia.yiban.base.Urls;
import com.elvalia.yiban.model.SubscribeArticle;
import com.elvalia.yiban.model.SubscribeDoctor;
import com.elvalia.yiban.utils.SPUtils;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.MyMesureListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 标签下医生列表页面
 */
public class FindFragment extends BaseFragment {

    //控件
    private MyMesureListView lv_find;

    //适配器
    private ListCommonAdapter adapter;

    //实体类
    private View view;

    //集合
    private List<SubscribeDoctor> list = new ArrayList<>();

    //标签id
    private String id;
    //关注 position
    private int atte_position;

    /**
     * Stores the tag id in the arguments bundle, where onCreate reads it back for the list
     * request.
     */
    public static FindFragment instance(String id) {
        FindFragment myFragment = new FindFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        myFragment.setArguments(bundle);
        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            id = getArguments().getString("id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_find, container, false);
        initHandler();
        // No list view is set up here; initData builds it once the code 59 reply arrives.
        getList();
        return view;
    }

    private void initHandler() {
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case -1://自定义错误信息
                        ToastUtil.showShort(application, (String) msg.obj);
                        break;
                    case 59://获取标签下医生列表
                        // The list is replaced by a new object, so the adapter created in initData
                        // must be built after this assignment to see it.
                        list = SubscribeDoctor.getList((String) msg.obj);
                        initData();
                        break;
                    case 30://关注
                        // The followed row is updated locally and its label becomes "已关注" on
                        // redraw.
                        list.get(atte_position).setIs_attention(1);
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        };
    }

    private void initData() {
        lv_find = (MyMesureListView) view.findViewById(R.id.find_doctor_list);
        adapter = new ListCommonAdapter<SubscribeDoctor>(baseActivity, R.layout.item_find_hot_list, list) {
            @Override
            public void convert(ViewHolder holder, final SubscribeDoctor doctor) {
                // docinfo is split on '|', which must be escaped because split takes a regex.
                // Example: "a|b|c" shows "a" as the name and "b  c" on the department line. With
                // two fields, only the second one is shown, and with one field the line is empty.
                String[] info = doctor.getDocinfo().split("\\|");
                holder.setImageURI(R.id.find_hot_list_img, Urls.getHeadUrl(doctor.getUid()));
                holder.setText(R.id.find_hot_list_name, info[0]);
                if (info.length > 2) {
                    holder.setText(R.id.find_hot_list_department, info[1] + "  " + info[2]);
                } else {
                    holder.setText(R.id.find_hot_list_department, info.length > 1 ? info[1] : "");
                }
                holder.setText(R.id.find_hot_list_num, "热度：" + doctor.getDochot());
                if (doctor.getIs_attention() == 0) {
                    holder.setText(R.id.find_hot_list_subscribe, "+关注");
                } else {
                    holder.setText(R.id.find_hot_list_subscribe, "已关注");
                }
                // Each row gets its own grid adapter, bound to that doctor's post list.
                holder.setGridAdapter(R.id.find_hot_list_grid, new ListCommonAdapter<SubscribeArticle>(baseActivity, R.layout.item_find_grid, doctor.getTwitter_list()) {
                    @Override
                    public void convert(ViewHolder holder, SubscribeArticle article) {
                        // A voice value other than "0" shows the voice block titled with info.
                        // Otherwise empty imgs shows plain text, and non-empty imgs shows the
                        // first comma-separated image. Example: imgs "a.jpg,b.jpg" shows a.jpg.
                        if (!article.getVoice().equals("0")) {
                            holder.setVisible(R.id.find_grid_voice_ll, true);
                            holder.setVisible(R.id.find_grid_img, false);
                            holder.setVisible(R.id.find_grid_text, false);
                            holder.setText(R.id.find_grid_voice_title, article.getInfo());
                        } else {
                            if (article.getImgs().equals("")) {
                                holder.setVisible(R.id.find_grid_voice_ll, false);
                                holder.setVisible(R.id.find_grid_img, false);
                                holder.setVisible(R.id.find_grid_text, true);
                                holder.setText(R.id.find_grid_text, article.getInfo());
                            } else {
                                holder.setVisible(R.id.find_grid_voice_ll, false);
                                holder.setVisible(R.id.find_grid_img, true);
                                holder.setVisible(R.id.find_grid_text, false);
                                holder.setImageURI(R.id.find_grid_img, Urls.getImgUrl(article.getImgs().split(",")[0]));
                            }
                        }
                    }
                });
                holder.setOnClickListener(R.id.find_hot_list_subscribe, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (doctor.getIs_attention() == 0) {
                            // The position is captured at click time, because the follow reply
                            // carries no row index.
                            atte_position = holder.getItemPosition();
                            setAttention(doctor.getUid());
                        }
                    }
                });
            }
        };
        lv_find.setAdapter(adapter);
        lv_find.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the user's own page when the saved login type is "1" and the saved user id
                // equals the row's uid. Any other row opens the other doctor page with that uid.
                if (((String) SPUtils.get(application, "login_user_type", "")).equals("1") && ((String) SPUtils.get(application, "login_user_id", "")).equals(list.get(position).getUid())) {
                    //跳转到我的模块
                    Intent intent = new Intent(application, DoctorHomeMyActivity.class);
                    startActivity(intent);
                } else {
                    //其他医生模块
                    Intent intent = new Intent(application, DoctorHomeActivity.class);
                    intent.putExtra("id", list.get(position).getUid());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 获取标签下医生列表
     */
    private void getList() {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        // The reply is routed under code 59.
        getStringVolley("users/g-tags-docs", params, 59, 1);
    }

    /**
     * 关注
     *
     * @param id 医生id
     */
    private void setAttention(String id) {
        // Unlike the list fragments, no loading dialog is shown here. The reply is routed under
        // code 30.
        Map<String, String> params = new HashMap<>();
        params.put("doc_id", id);
        getStringVolley("users/s-m-attention", params, 30);
    }
}
