/*
 * Lists doctors fetched from users/g-ndoc-list and lets the user follow one. The list reply
 * replaces list, and initData builds an adapter over it. Each row's follow button, when that
 * doctor is not followed yet, stores the row index in follow_position and posts
 * users/s-m-attention behind a loading dialog. The success reply marks the stored row as followed
 * and redraws it, so the button switches to its followed style.
 */
package com.elvalia.yiban.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.ListCommonAdapter;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.TaskType;
import com.elvalia.yiban.base.Urls;
import com.elvalia.yiban.model.DoctorNew;
import com.elvalia.yiban.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoctorNewActivity extends BaseActivity{

    //视图

    private ListView lv_doctor;

    //通用

    private ListCommonAdapter adapter;
    private List<DoctorNew> list =  new ArrayList<>();
    /**
     * Row index of the last follow tap; it holds one value only, so the attention reply updates
     * whichever row was tapped most recently.
     */
    private int follow_position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_new);
        lv_doctor = (ListView)findViewById(R.id.doctor_new_list);
        initHandler();
        getList();
    }

    private void initHandler() {
        requestHandler = new MyHandler(this){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Dismissed on every reply, errors included, so a failed follow request also
                // closes the dialog that setAttention opened.
                if(loadingDialog!=null){
                    loadingDialog.dismiss();
                }
                switch (msg.what){
                    case TaskType.USER_G_NDOC_LIST:
                        // A new list is built here, so initData makes a fresh adapter over it
                        // rather than notifying the old one.
                        list = DoctorNew.getList((String) msg.obj);
                        initData();
                        break;
                    case TaskType.USER_S_M_ATTENTION:
                        ToastUtil.showShort(application,"关注成功");
                        // follow_position indexes the same list this adapter was built over, so
                        // notifyDataSetChanged redraws the button as followed.
                        list.get(follow_position).setIs_attention(1);
                        adapter.notifyDataSetChanged();
                        break;
                    case TaskType.ERROR:
                        ToastUtil.showShort(application,(String)msg.obj);
                        break;
                }
            }
        };
    }

    private void initData() {
        adapter=new ListCommonAdapter<DoctorNew>(this,R.layout.item_doctor_new,list) {
            @Override
            public void convert(ViewHolder holder, final DoctorNew doctorNew) {
                holder.setImageURI(R.id.doctor_new_img, Urls.getHeadUrl(doctorNew.getUid()));
                holder.setText(R.id.doctor_new_name,doctorNew.getReal_name());
                holder.setText(R.id.doctor_new_title,doctorNew.getTitle());
                holder.setText(R.id.doctor_new_department,doctorNew.getDepart_name());
                holder.setText(R.id.doctor_new_hospital,doctorNew.getHos_name());
                // A value of 0 draws the grey unfollowed style; any other value draws the
                // white-on-green followed style.
                if(doctorNew.getIs_attention() == 0){
                    holder.setText(R.id.doctor_new_follow,"关注");
                    holder.setTextColor(R.id.doctor_new_follow,getResources().getColor(R.color.grey_83));
                    holder.setBackgroundRes(R.id.doctor_new_follow,R.drawable.block_1_1_12_94);
                }else{
                    holder.setText(R.id.doctor_new_follow,"已关注");
                    holder.setTextColor(R.id.doctor_new_follow,getResources().getColor(R.color.white));
                    holder.setBackgroundRes(R.id.doctor_new_follow,R.drawable.block_3_12_green);
                }
                holder.setOnClickListener(R.id.doctor_new_follow, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps on a row that is already followed do nothing.
                        if(doctorNew.getIs_attention() == 0){
                            // Stored for the reply handler, which has no other way to know which
                            // row the request was for.
                            follow_position = holder.getItemPosition();
                            setAttention(doctorNew.getUid());
                        }
                    }
                });
            }
        };
        lv_doctor.setAdapter(adapter);
    }

    @Override
    public void refresh(Object... param) {

    }

    private void getList(){
        Map<String, String> params = new HashMap<>();
        // Sends an empty parameter map; the reply reaches the USER_G_NDOC_LIST case.
        getStringVolley("users/g-ndoc-list", params, TaskType.USER_G_NDOC_LIST, 1);
    }

    private void setAttention(String id){
        // The dialog stays up until the handler receives the reply or an error.
        showLoadingDialog();
        Map<String,String>params = new HashMap<>();
        params.put("doc_id",id);
        getStringVolley("users/s-m-attention",params,TaskType.USER_S_M_ATTENTION);
    }
}
