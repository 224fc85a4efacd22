/*
 * Shows one doctor's profile, whose id comes from the "user_id" extra. onCreate sets up the
 * handler and views, then requests the profile, and the handler fills the views once the reply is
 * parsed into introduction. Three tabs switch one shared text area between experience, message and
 * books, and each tab shows placeholder text when its field is empty. When the logged-in user is a
 * doctor viewing their own profile, edit icons open other screens for result. Returned ills and
 * honours are posted back to the server, and a return from the other-info screen requests the
 * whole profile again.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.TaskType;
import com.elvalia.yiban.base.Urls;
import com.elvalia.yiban.db.GenericDAO;
import com.elvalia.yiban.model.DoctorIntroduction;
import com.elvalia.yiban.utils.SPUtils;
import com.elvalia.yiban.utils.StringUtils;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.TagCloudView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoctorIntroductionActivity extends BaseActivity implements View.OnClickListener{

    //通用

    private String user_id;

    //视图

    private SimpleDraweeView iv_img;
    private TextView tv_name;
    private TextView tv_department;
    private TextView tv_hospital;
    private TagCloudView tags;
    private TextView tv_honor;
    private ImageView iv_ill;
    private ImageView iv_honor;
    private ImageView iv_other;
    private LinearLayout ll_experience_tab;
    private ImageView iv_experience_tab;
    private LinearLayout ll_message_tab;
    private ImageView iv_message_tab;
    private LinearLayout ll_book_tab;
    private ImageView iv_book_tab;
    private TextView tv_other_content;

    //数据

    private DoctorIntroduction introduction;
    /**
     * Ill names returned by SetIllActivity under "tag"; setIll maps each name to an id for the
     * update request.
     */
    private List<String> list =  new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_introduction);
        // If the extra is absent this is null, so the ownership check in initView fails and the
        // edit icons stay hidden.
        user_id = getIntent().getStringExtra("user_id");
        // The handler is installed before getDetail sends the request, and initView runs before
        // the reply can call initData, so initData finds its views already bound.
        initHandler();
        initView();
        getDetail();
    }

    private void initHandler() {
        requestHandler = new MyHandler(this){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case TaskType.USER_G_DOC_INFO:
                        // This path runs again whenever getDetail is called, including after
                        // DoctorInfoSetActivity returns with result 1 (case 3 in
                        // onActivityResult).
                        introduction = DoctorIntroduction.getDetail((String) msg.obj);
                        initData();
                        break;
                    case TaskType.DOC_S_DOC_INFO:
                        // Both setIll and setHonor send DOC_S_DOC_INFO, so either successful
                        // update ends up here; only a toast is shown.
                        ToastUtil.showShort(application,"信息修改成功");
                        break;
                    case TaskType.ERROR:
                        ToastUtil.showShort(application, (String) msg.obj);
                        break;
                }
            }
        };
    }

    private void initView() {
        iv_img=(SimpleDraweeView)findViewById(R.id.doctor_introduction_img);
        tv_name=(TextView)findViewById(R.id.doctor_introduction_name);
        tv_department=(TextView)findViewById(R.id.doctor_introduction_department);
        tv_hospital=(TextView)findViewById(R.id.doctor_introduction_hospital);
        tags=(TagCloudView)findViewById(R.id.doctor_introduction_tag);
        tv_honor=(TextView)findViewById(R.id.doctor_introduction_honor);
        iv_ill=(ImageView)findViewById(R.id.doctor_introduction_write_ill);
        iv_honor=(ImageView)findViewById(R.id.doctor_introduction_write_honor);
        iv_other=(ImageView)findViewById(R.id.doctor_introduction_write_other);
        ll_experience_tab=(LinearLayout)findViewById(R.id.doctor_introduction_experience);
        iv_experience_tab=(ImageView)findViewById(R.id.doctor_introduction_experience_underline);
        ll_message_tab=(LinearLayout)findViewById(R.id.doctor_introduction_message);
        iv_message_tab=(ImageView)findViewById(R.id.doctor_introduction_message_underline);
        ll_book_tab=(LinearLayout)findViewById(R.id.doctor_introduction_book);
        iv_book_tab=(ImageView)findViewById(R.id.doctor_introduction_book_underline);
        tv_other_content=(TextView)findViewById(R.id.doctor_introduction_other_content);

        iv_ill.setOnClickListener(this);
        iv_honor.setOnClickListener(this);
        iv_other.setOnClickListener(this);
        ll_experience_tab.setOnClickListener(this);
        ll_message_tab.setOnClickListener(this);
        ll_book_tab.setOnClickListener(this);

        // The head image URL is built from user_id alone, so it starts loading before the profile
        // reply.
        iv_img.setImageURI(Uri.parse(Urls.getHeadUrl(user_id)));
        // Edit icons show only when the stored login type is "1" and the stored login id equals
        // the doctor shown; SPUtils gets "" as the default for both, so with no stored login the
        // check fails.
        if(((String)SPUtils.get(application,"login_user_type","")).equals("1") && ((String)SPUtils.get(application,"login_user_id","")).equals(user_id)){
            iv_ill.setVisibility(View.VISIBLE);
            iv_honor.setVisibility(View.VISIBLE);
            iv_other.setVisibility(View.VISIBLE);
        }else{
            iv_ill.setVisibility(View.GONE);
            iv_honor.setVisibility(View.GONE);
            iv_other.setVisibility(View.GONE);
        }

    }

    private void initData() {
        tv_name.setText(introduction.getUser_name());
        tv_hospital.setText(introduction.getHos_name());
        tv_department.setText(introduction.getDepart_name());
        tv_honor.setText(introduction.getHonour());
        // StringUtils.str2list splits the ills string into the list the tag cloud shows.
        tags.setTags(StringUtils.str2list(introduction.getIlls_info()));
        // The shared text area starts on experience, with the same empty-text placeholder the
        // experience tab uses.
        if(introduction.getExperience().equals("")){
            tv_other_content.setText("医生很忙，暂未补全信息");
        }else{
            tv_other_content.setText(introduction.getExperience());
        }
    }

    private void getDetail(){
        Map<String,String> params = new HashMap<>();
        params.put("user_id",user_id);
        // The reply to users/g-doc-info is handled by the USER_G_DOC_INFO case of the handler.
        getStringVolley("users/g-doc-info",params,TaskType.USER_G_DOC_INFO);
    }

    @Override
    public void refresh(Object... param) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 is what EditActivity sets on completion; leaving a screen with back gives
        // the default cancelled result, so nothing is sent or reloaded.
        switch (requestCode){
            case 1:
                if(resultCode == 1){
                    // Replaces the list field with the names SetIllActivity returned, which setIll
                    // then reads.
                    list = (List<String>) data.getSerializableExtra("tag");
                    setIll();
                }
                break;
            case 2:
                if(resultCode == 1){
                    setHonor(data.getStringExtra("content"));
                }
                break;
            case 3:
                if(resultCode == 1){
                    getDetail();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Request codes 1, 2 and 3 used here select the matching branch in onActivityResult.
        switch (v.getId()){
            case R.id.doctor_introduction_write_ill:
                Intent intent = new Intent(this,SetIllActivity.class);
                startActivityForResult(intent,1);
                break;
            case R.id.doctor_introduction_write_honor:
                Intent intent1 = new Intent(this,EditActivity.class);
                intent1.putExtra("title","荣誉");
                intent1.putExtra("hint","写下您已获得的荣誉...");
                startActivityForResult(intent1,2);
                break;
            case R.id.doctor_introduction_experience:
                // The tabs do nothing until the profile reply has set introduction.
                if(introduction == null) break;
                // Each tab shows its own underline, hides the other two, and puts its field into
                // tv_other_content.
                iv_experience_tab.setVisibility(View.VISIBLE);
                iv_message_tab.setVisibility(View.INVISIBLE);
                iv_book_tab.setVisibility(View.INVISIBLE);
                if(introduction.getExperience().equals("")){
                    tv_other_content.setText("医生很忙，暂未补全信息");
                }else{
                    tv_other_content.setText(introduction.getExperience());
                }

                break;
            case R.id.doctor_introduction_message:
                if(introduction == null) break;
                iv_experience_tab.setVisibility(View.INVISIBLE);
                iv_message_tab.setVisibility(View.VISIBLE);
                iv_book_tab.setVisibility(View.INVISIBLE);
                if(introduction.getSend_word().equals("")){
                    tv_other_content.setText("医生很忙，暂未补全信息");
                }else{
                    tv_other_content.setText(introduction.getSend_word());
                }
                break;
            case R.id.doctor_introduction_book:
                if(introduction == null) break;
                iv_experience_tab.setVisibility(View.INVISIBLE);
                iv_message_tab.setVisibility(View.INVISIBLE);
                iv_book_tab.setVisibility(View.VISIBLE);
                if(introduction.getBooks().equals("")){
                    tv_other_content.setText("医生很忙，暂未补全信息");
                }else{
                    tv_other_content.setText(introduction.getBooks());
                }
                break;
            case R.id.doctor_introduction_write_other:
                Intent intent2 = new Intent(this,DoctorInfoSetActivity.class);
                startActivityForResult(intent2,3);
                break;
        }
    }

    private void setIll() {
        // Builds a comma-separated id string from the names, e.g. names [A, B] mapping to ids 4
        // and 9 give "4,9," and then "4,9".
        StringBuilder sb_id = new StringBuilder();
        for(int i = 0;i<list.size();i++){
            sb_id.append(GenericDAO.getInstance(application).getIllId(list.get(i)));
            sb_id.append(",");
        }
        // drop the trailing separator
        if(sb_id.length() > 0){
            sb_id.deleteCharAt(sb_id.length()-1);
        }
        // An empty selection leaves the builder empty, so ills_id is sent as an empty string.
        Map<String,String>params = new HashMap<>();
        params.put("ills_id",sb_id.toString());
        getStringVolley("doc/s-doc-info",params,TaskType.DOC_S_DOC_INFO);
    }

    private void setHonor(String honour) {
        Map<String,String>params = new HashMap<>();
        // Only the honour field is sent; its value is the trimmed text EditActivity returned under
        // "content".
        params.put("honour",honour);
        getStringVolley("doc/s-doc-info",params,TaskType.DOC_S_DOC_INFO);
    }
}
