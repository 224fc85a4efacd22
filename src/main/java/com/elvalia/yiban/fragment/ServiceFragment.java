/*
 * Shows the service menu, choosing which entries appear from the logged-in user's type, and routes
 * each tap to a screen. Every tap passes a stored login check first. The reimburse entry does not
 * open a screen directly; it fires a users/ginfo request, and the reply comes back to the handler
 * built in initHandler, which picks the first-time or the regular reimburse screen. The static
 * login_flag lets the fragment redo the visibility choice on its next resume.
 */
package com.elvalia.yiban.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elvalia.yiban.R;
import com.elvalia.yiban.activity.CheckOrderActivity;
import com.elvalia.yiban.activity.CheckReimburseActivity;
import com.elvalia.yiban.activity.LoginFirstActivity;
import com.elvalia.yiban.activity.ReimburseActivity;
import com.elvalia.yiban.activity.ReimburseFirstActivity;
import com.elvalia.yiban.activity.ScanCodeActivity;
import com.elvalia.yiban.base.BaseFragment;
import com.elvalia.yiban.model.User;
import com.elvalia.yiban.utils.SPUtils;
import com.elvalia.yiban.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class ServiceFragment extends BaseFragment implements View.OnClickListener {

    private View view;
    private LinearLayout ll_code, ll_reimburse, ll_order,ll_reimburse_check;

    private User user;

    /**
     * Shared by all instances; when it is 1 at resume, the menu layout is recomputed once and the
     * flag is reset to 0, and any other value is ignored.
     */
    public static int login_flag=0;

    public static ServiceFragment instance() {
        ServiceFragment fragment = new ServiceFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_service, container, false);

        // The handler is built before the views, so it already exists by the time a tap on the
        // reimburse entry can send a request that replies to it.
        initHandler();
        initView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        switch (login_flag){
            case 1:
                login();
                login_flag=0;
                break;
        }
    }

    private void initHandler(){
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Any reply closes the loading dialog that getInfo opened, whatever code it
                // carries.
                if(baseActivity.loadingDialog!=null)baseActivity.loadingDialog.dismiss();
                switch (msg.what) {
                    // Code -1 carries a text message in obj and only shows it as a toast.
                    case -1 :
                        ToastUtil.showShort(application,(String)msg.obj);
                        break;
                    // Code -2 opens the first-time reimburse screen without parsing anything.
                    case -2 :
                        Intent intent = new Intent(getActivity(), ReimburseFirstActivity.class);
                        startActivity(intent);
                        break;
                    // Code 20 matches the code passed in getInfo, so obj is the users/ginfo reply;
                    // for example, is_first_refund 0 opens ReimburseFirstActivity and any other
                    // value, such as 1, opens ReimburseActivity.
                    case 20 :
                        user = User.getDetail((String)msg.obj);
                        if(user.getIs_first_refund()==0){
                            intent = new Intent(getActivity(), ReimburseFirstActivity.class);
                            startActivity(intent);
                        }else{
                            intent = new Intent(getActivity(), ReimburseActivity.class);
                            startActivity(intent);
                        }
                        break;
                }
            }
        };
    }

    private void initView(){
        ll_code = (LinearLayout) view.findViewById(R.id.service_code);
        ll_reimburse = (LinearLayout) view.findViewById(R.id.service_reimburse);
        ll_reimburse_check = (LinearLayout) view.findViewById(R.id.service_reimburse_check);
        ll_order = (LinearLayout) view.findViewById(R.id.service_order);

        ll_code.setOnClickListener(this);
        ll_reimburse.setOnClickListener(this);
        ll_reimburse_check.setOnClickListener(this);
        ll_order.setOnClickListener(this);

        // Must run after the four findViewById calls, since login sets their visibility.
        login();
    }

    public void login(){
        // User type "1" shows order and reimburse-check and hides scan and reimburse; every other
        // type gets the reverse, so exactly two of the four entries are visible.
        if(application.getLoginInfo().getUser_type().equals("1")){
            ll_code.setVisibility(View.GONE);
            ll_reimburse.setVisibility(View.GONE);
            ll_order.setVisibility(View.VISIBLE);
            ll_reimburse_check.setVisibility(View.VISIBLE);
        }else {
            ll_code.setVisibility(View.VISIBLE);
            ll_reimburse.setVisibility(View.VISIBLE);
            ll_order.setVisibility(View.GONE);
            ll_reimburse_check.setVisibility(View.GONE);
        }
    }

    private void getInfo(){
        baseActivity.showLoadingDialog();
        Map<String ,String > params = new HashMap<>();
        // The empty map sends no parameters, and 20 becomes msg.what for the reply handled in
        // initHandler.
        getStringVolley("users/ginfo",params,20);
    }

    @Override
    public void onClick(View v) {
        // A missing login preference defaults to false, so any tap, whatever the view, opens
        // LoginFirstActivity until the stored flag is true.
        if(!(Boolean)SPUtils.get(application,"login",false)){
            Intent intent = new Intent(getActivity(),LoginFirstActivity.class);
            startActivity(intent);
        }else {
            switch (v.getId()) {
                case R.id.service_code:
                    Intent intent = new Intent(getActivity(), ScanCodeActivity.class);
                    startActivity(intent);
                    break;
                case R.id.service_reimburse:
                    getInfo();
                    break;
                case R.id.service_reimburse_check:
                    Intent intent3 = new Intent(getActivity(), CheckReimburseActivity.class);
                    startActivity(intent3);
                    break;
                case R.id.service_order:
                    Intent intent4 = new Intent(getActivity(), CheckOrderActivity.class);
                    startActivity(intent4);
                    break;
            }
        }
    }
}
