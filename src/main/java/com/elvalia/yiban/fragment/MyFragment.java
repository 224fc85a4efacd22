/*
 * Builds the account page: a header with the user's name, avatar and doctor badge, a set of rows
 * that open account activities, and a doctor-authentication row whose label shows the status
 * fetched from users/g-doc. Whether the user counts as logged in is read each time from the
 * "login" preference through SPUtils. When that flag is false, every row except settings sends the
 * user to LoginFirstActivity. The authentication reply reaches the handler under code 26, where it
 * is parsed, stored on the application and shown. The static login_flag lets other screens ask,
 * for the next resume, for a login refresh (1), a logout reset (2) or a new authentication fetch
 * (3).
 */
package com.elvalia.yiban.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.activity.DoctorAuthenticationActivity;
import com.elvalia.yiban.activity.DoctorAuthenticationSuccessActivity;
import com.elvalia.yiban.activity.InviteActivity;
import com.elvalia.yiban.activity.LoginFirstActivity;
import com.elvalia.yiban.activity.MyAccountActivity;
import com.elvalia.yiban.activity.MyAppointmentActivity;
import com.elvalia.yiban.activity.MyCollectionActivity;
import com.elvalia.yiban.activity.MyDataActivity;
import com.elvalia.yiban.activity.MyFollowActivity;
import com.elvalia.yiban.activity.MyForwardActivity;
import com.elvalia.yiban.activity.MyInfoActivity;
import com.elvalia.yiban.activity.MyMessageActivity;
import com.elvalia.yiban.activity.MyReimburseActivity;
import com.elvalia.yiban.activity.SetActivity;
import com.elvalia.yiban.base.BaseFragment;
import com.elvalia.yiban.base.Urls;
import com.elvalia.yiban.model.Authentication;
import com.elvalia.yiban.model.Login;
import com.elvalia.yiban.utils.SPUtils;
import com.elvalia.yiban.utils.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.Map;

public class MyFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Read and reset to 0 in onResume so each request is handled once; values other than 1 to 3
     * are ignored.
     */
    public static int login_flag=0;

    private View view;

    private SimpleDraweeView iv_img;
    private TextView tv_set,tv_name,tv_account,tv_authentication;
    private ImageView iv_authentication;
    private LinearLayout ll_user,ll_message,ll_info,ll_appointment,ll_reimburse,ll_follow
            ,ll_collection,ll_forward,ll_invite,ll_authentication,ll_people,ll_doc;

    /**
     * Latest parsed authentication, or null before a reply arrives or after it is cleared; onClick
     * treats null as no submission yet.
     */
    private Authentication authentication;
    /**
     * Login info read from the application in initView and login; onActivityResult uses its user
     * id to reload the avatar.
     */
    private Login login;

    public static MyFragment instance(){
        MyFragment fragment=new MyFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my, container, false);

        // The handler is created before initView because initView may already call
        // getAuthentication.
        initHandler();
        initView();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        switch(login_flag){
            case 1:
                login();
                login_flag=0;
                break;
            case 2:
                logout();
                login_flag=0;
                break;
            case 3:
                // Clearing the cached status first means that a tap on the authentication row
                // before the new reply arrives opens the blank form instead of acting on the old
                // status.
                authentication=null;
                getAuthentication();
                login_flag=0;
                break;
        }
    }

    private void initHandler(){
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    //发生异常情况
                    case -1:
                        ToastUtil.showShort(application, (String) msg.obj);
                        break;
                    //查询认证信息
                    case 26:
                        // Code 26 matches getAuthentication, so msg.obj is the users/g-doc
                        // response text; the parsed result is also handed to the application
                        // through saveAuthentication.
                        authentication= Authentication.getDetail((String)msg.obj);
                        application.saveAuthentication(authentication);
                        initAuhentication();
                        break;
                }
            }
        };
    }

    private void initView(){
        tv_set=(TextView) view.findViewById(R.id.my_set);
        ll_user=(LinearLayout)view.findViewById(R.id.my_user);
        iv_img=(SimpleDraweeView) view.findViewById(R.id.my_img);
        iv_authentication=(ImageView) view.findViewById(R.id.my_authentication_img);
        tv_name=(TextView) view.findViewById(R.id.my_name);
        tv_account=(TextView) view.findViewById(R.id.my_account);
        ll_message=(LinearLayout)view.findViewById(R.id.my_message);
        ll_info=(LinearLayout)view.findViewById(R.id.my_info);
        ll_appointment=(LinearLayout)view.findViewById(R.id.my_appointment);
        ll_reimburse=(LinearLayout)view.findViewById(R.id.my_reimburse);
        ll_follow=(LinearLayout)view.findViewById(R.id.my_follow);
        ll_collection=(LinearLayout)view.findViewById(R.id.my_collection);
        ll_forward=(LinearLayout)view.findViewById(R.id.my_forward);
        ll_invite=(LinearLayout)view.findViewById(R.id.my_invite);
        ll_authentication=(LinearLayout)view.findViewById(R.id.my_authentication);
        tv_authentication=(TextView)view.findViewById(R.id.my_authentication_text);
        ll_people =(LinearLayout)view.findViewById(R.id.my_people);
        ll_doc =(LinearLayout)view.findViewById(R.id.my_doc);

        // Only these twelve views get this listener, so onClick sees only their ids; ll_people,
        // ll_doc and the avatar are not registered here.
        tv_set.setOnClickListener(this);
        ll_user.setOnClickListener(this);
        tv_account.setOnClickListener(this);
        ll_message.setOnClickListener(this);
        ll_info.setOnClickListener(this);
        ll_appointment.setOnClickListener(this);
        ll_reimburse.setOnClickListener(this);
        ll_follow.setOnClickListener(this);
        ll_collection.setOnClickListener(this);
        ll_forward.setOnClickListener(this);
        ll_invite.setOnClickListener(this);
        ll_authentication.setOnClickListener(this);

        login=application.getLoginInfo();
        // The header is filled only when the stored login flag is true; otherwise the layout's
        // defaults stay in place.
        if((Boolean) SPUtils.get(application, "login", false)) {

            getAuthentication();
            // An empty user name leaves the header unchanged, even though the authentication
            // request has already been sent.
            if (!login.getUser_name().equals("")) {
                Log.v("login3",login.toString());

                tv_name.setText(login.getUser_name());
                iv_img.setImageURI(Uri.parse(Urls.getHeadUrl(login.getUser_id())));
                // User type "1" shows the doctor section and badge and hides the general section;
                // every other type does the reverse.
                if (login.getUser_type().equals("1")) {
                    ll_people.setVisibility(View.GONE);
                    ll_doc.setVisibility(View.VISIBLE);
                    iv_authentication.setVisibility(View.VISIBLE);
                } else {
                    ll_people.setVisibility(View.VISIBLE);
                    ll_doc.setVisibility(View.GONE);
                    iv_authentication.setVisibility(View.GONE);
                }
            }
        }
    }

    private void initAuhentication(){
        // Maps status 0 to under review, 1 to certified and 2 to failed; any other status leaves
        // the label as it was.
        switch (authentication.getStatus()){
            case 0:
                tv_authentication.setText("审核中");
                break;
            case 1:
                tv_authentication.setText("已认证");
                break;
            case 2:
                tv_authentication.setText("认证失败");
                break;
        }
    }

    /**
     * 获取医生认证详细资料
     */
    private void getAuthentication(){
        Map<String, String> params = new HashMap<>();
        getStringVolley("users/g-doc",params,26);
    }

    /**
     * 登录成功后调用方法
     */
    public void login(){
        // The old status and label are cleared before the refetch, so a previous account's
        // authentication is not shown while the request is pending.
        authentication=null;
        tv_authentication.setText("");
        getAuthentication();
        login=application.getLoginInfo();
        // Same header logic as initView, run with the refreshed login info.
        if(!login.getUser_name().equals("")){
            Log.v("login2",login.toString());
            tv_name.setText(login.getUser_name());
            iv_img.setImageURI(Uri.parse(Urls.getHeadUrl(login.getUser_id())));
            if(login.getUser_type().equals("1")){
                ll_people.setVisibility(View.GONE);
                ll_doc.setVisibility(View.VISIBLE);
                iv_authentication.setVisibility(View.VISIBLE);
            }else{
                ll_people.setVisibility(View.VISIBLE);
                ll_doc.setVisibility(View.GONE);
                iv_authentication.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 退出登录后调用方法
     */
    public void logout(){
        // Resets the header and sections to the logged-out state without sending a request; the
        // login field keeps the previous info.
        authentication=null;
        tv_authentication.setText("");
        tv_name.setText("未登录");
        iv_img.setImageResource(R.mipmap.default_head);
        iv_authentication.setVisibility(View.GONE);
        ll_people.setVisibility(View.VISIBLE);
        ll_doc.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Request 1 comes from the profile-data screen; result 1 reloads the avatar from
                // the URL built from the same user id.
                if (resultCode==1) {
                    iv_img.setImageURI(Uri.parse(Urls.getHeadUrl(login.getUser_id())));
                }
                break;
            case 2:
                // Request 2 comes from either authentication screen; result 1 discards the cached
                // status and fetches it again.
                if (resultCode==1) {
                    authentication=null;
                    getAuthentication();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The preference is read on every click, so a login or logout elsewhere takes effect
        // without recreating the fragment.
        if((Boolean) SPUtils.get(application, "login", false)){
            switch (v.getId()){
                case R.id.my_set:
                    Intent intent=new Intent(getActivity(),SetActivity.class);
                    startActivity(intent);
                    break;
                case R.id.my_user:
                    Intent intent0=new Intent(getActivity(),MyDataActivity.class);
                    // Opened for a result with code 1 so that a changed avatar can be reloaded in
                    // onActivityResult.
                    startActivityForResult(intent0,1);
                    break;
                case R.id.my_account:
                    Intent intent1=new Intent(getActivity(),MyAccountActivity.class);
                    startActivity(intent1);
                    break;
                case R.id.my_message:
                    Intent intent2;
                    if((Boolean) SPUtils.get(application, "login", false)){
                        intent2=new Intent(getActivity(),MyMessageActivity.class);
                    }else {
                        intent2=new Intent(getActivity(),LoginFirstActivity.class);
                    }
                    startActivity(intent2);
                    break;
                case R.id.my_info:
                    Intent intent3=new Intent(getActivity(),MyInfoActivity.class);
                    startActivity(intent3);
                    break;
                case R.id.my_appointment:
                    Intent intent4=new Intent(getActivity(),MyAppointmentActivity.class);
                    startActivity(intent4);
                    break;
                case R.id.my_reimburse:
                    Intent intent5=new Intent(getActivity(),MyReimburseActivity.class);
                    startActivity(intent5);
                    break;
                case R.id.my_follow:
                    Intent intent6=new Intent(getActivity(),MyFollowActivity.class);
                    startActivity(intent6);
                    break;
                case R.id.my_collection:
                    Intent intent7=new Intent(getActivity(),MyCollectionActivity.class);
                    startActivity(intent7);
                    break;
                case R.id.my_forward:
                    Intent intent8=new Intent(getActivity(),MyForwardActivity.class);
                    startActivity(intent8);
                    break;
                case R.id.my_invite:
                    Intent intent10=new Intent(getActivity(),InviteActivity.class);
                    startActivity(intent10);
                    break;
                case R.id.my_authentication:
                    // With no status loaded, the blank form opens with an empty reason; status 0
                    // blocks editing with a toast, 1 opens the success page, and 2 reopens the
                    // form with the rejection reason.
                    if(authentication!=null){
                        // Statuses other than 0 to 2 do nothing on tap.
                        switch (authentication.getStatus()){
                            case 0:
                                ToastUtil.showShort(application, "审核中信息不可修改");
                                break;
                            case 1:
                                Intent intent9=new Intent(getActivity(),DoctorAuthenticationSuccessActivity.class);
                                startActivityForResult(intent9,2);
                                break;
                            case 2:
                                Intent intent11=new Intent(getActivity(),DoctorAuthenticationActivity.class);
                                intent11.putExtra("reason",authentication.getStatus_reason());
                                startActivityForResult(intent11,2);
                                break;
                        }
                    }else{
                        Intent intent11=new Intent(getActivity(),DoctorAuthenticationActivity.class);
                        intent11.putExtra("reason","");
                        startActivityForResult(intent11,2);
                    }
                    break;
            }
        }else{
            // Logged out: settings still opens, and every other registered view leads to
            // LoginFirstActivity.
            switch (v.getId()){
                case R.id.my_set:
                    Intent intent11=new Intent(getActivity(),SetActivity.class);
                    startActivity(intent11);
                    break;
                default:
                    Intent intent=new Intent(getActivity(),LoginFirstActivity.class);
                    startActivity(intent);
            }
        }
    }
}
