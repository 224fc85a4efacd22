/*
 * Runs a four-step doctor certification wizard. A StepsView shows progress while one fragment per
 * step is swapped into a single container, and the next button checks the current fragment before
 * moving on. The first step is sent on its own to users/sinfo, and the wizard advances only when
 * the request handler reports success. Steps two to four just copy their fields into the shared
 * params map. At the last step a confirmation dialog is shown, and confirming it leads to one
 * users/s-doc submission of everything gathered.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.BaseFragment;
import com.elvalia.yiban.base.TaskType;
import com.elvalia.yiban.fragment.AuthenticationDoctorFragment;
import com.elvalia.yiban.fragment.AuthenticationIntroduceFragment;
import com.elvalia.yiban.fragment.AuthenticationLicenseFragment;
import com.elvalia.yiban.fragment.AuthenticationPersonFragment;
import com.elvalia.yiban.fragment.MyFragment;
import com.elvalia.yiban.model.User;
import com.elvalia.yiban.utils.DensityUtils;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.StepsView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoctorAuthenticationNewActivity extends BaseActivity implements View.OnClickListener, BaseFragment.OnFragmentInteractionListener {
    private LinearLayout ll_reason;
    private TextView tv_reason, tv_next;
    private StepsView mStepsView;
    private String reason;
    /**
     * Labels for the four steps, in the same order as the fragments added to list_fragment.
     */
    private String[] steps = {"个人信息", "医生信息", "医生执照", "医生简介"};
    /**
     * Index of the current step. It selects both the StepsView progress and the fragment taken
     * from list_fragment, so it must stay within 0 to 3.
     */
    private int position = 0;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private AuthenticationPersonFragment mPersonFragment;
    private AuthenticationDoctorFragment mDoctorFragment;
    private AuthenticationLicenseFragment mLicenseFragment;
    private AuthenticationIntroduceFragment mIntroduceFragment;
    private User user;
    private List<BaseFragment> list_fragment = new ArrayList<>();
    /**
     * Filled only by the personal-information step and sent on its own to users/sinfo.
     */
    private Map<String, String> params_info = new HashMap<>();
    /**
     * Collects fields from steps 1 to 3 across several clicks and is sent as a whole to
     * users/s-doc.
     */
    private Map<String, String> params = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_authentication_new);
        reason = getIntent().getStringExtra("reason");
        // The caller can start the wizard at a later step; the default of 0 begins with personal
        // information.
        position = getIntent().getIntExtra("position", 0);
        user = (User) getIntent().getSerializableExtra("user");
        fragmentManager = getSupportFragmentManager();
        // This first transaction is committed in initView to show the starting fragment. Later
        // steps open fresh transactions because a committed transaction cannot be committed again.
        fragmentTransaction = fragmentManager.beginTransaction();
        initHandler();
        initView();
    }

    private void initHandler() {
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Every reply, error or success, closes the loading dialog opened by setInfo or
                // setAuthentication.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                switch (msg.what) {
                    case TaskType.ERROR:
                        ToastUtil.showShort(application, (String) msg.obj);
                        break;
                    case TaskType.USER_S_DOC:
                        mDialogUtils.showOneButtonTips("success", "提交成功，请耐心等待审核", "确定");
                        break;
                    // Step 0 advances here rather than in onClick, so the wizard moves to the
                    // doctor step only after the server accepts the personal information. On ERROR
                    // it stays on step 0.
                    case TaskType.USER_SINFO:
                        ToastUtil.showShort(application, "身份信息完善成功");
                        position = 1;
                        mStepsView.setCompletedPosition(position).drawView();
                        fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.doctor_authentication_new_include, list_fragment.get(position));
                        fragmentTransaction.commit();
                        break;
                }
            }
        };
    }

    private void initView() {
        tv_next = (TextView) findViewById(R.id.doctor_authentication_new_next);
        ll_reason = (LinearLayout) findViewById(R.id.doctor_authentication_new_reason_ll);
        tv_reason = (TextView) findViewById(R.id.doctor_authentication_new_reason);
        mStepsView = (StepsView) findViewById(R.id.doctor_authentication_new_step);
        // Progress is drawn from the position passed in the intent, so the bar matches the
        // fragment shown first.
        mStepsView.setLabels(steps)
                .setBarColorIndicator(getResources().getColor(R.color.grey_83))
                .setProgressColorIndicator(getResources().getColor(R.color.theme_green))
                .setLabelColorIndicator(getResources().getColor(R.color.theme_green))
                .setLabelColor(getResources().getColor(R.color.grey_83))
                .setCompletedPosition(position)
                .setLineHeight(3)
                .setCircleRadius(15)
                .setTextSize(DensityUtils.sp2px(application, 15))
                .drawView();
        // The reason panel appears only for a non-null, non-empty reason; otherwise it is removed
        // from the layout.
        if (reason != null && !reason.equals("")) {
            ll_reason.setVisibility(View.VISIBLE);
            tv_reason.setText(reason);
        } else {
            ll_reason.setVisibility(View.GONE);
        }
        tv_next.setOnClickListener(this);
        // Only the person fragment is built with the user passed in; the other three start with no
        // data.
        mPersonFragment = AuthenticationPersonFragment.instance(user);
        mDoctorFragment = new AuthenticationDoctorFragment();
        mLicenseFragment = new AuthenticationLicenseFragment();
        mIntroduceFragment = new AuthenticationIntroduceFragment();
        list_fragment.add(mPersonFragment);
        list_fragment.add(mDoctorFragment);
        list_fragment.add(mLicenseFragment);
        list_fragment.add(mIntroduceFragment);
        // Only the fragment for the starting position is added; the other steps are brought in
        // later by replace.
        fragmentTransaction.add(R.id.doctor_authentication_new_include, list_fragment.get(position));
        fragmentTransaction.commit();
    }

    private void setAuthentication() {
        showLoadingDialog();
        getStringVolley("users/s-doc", params, TaskType.USER_S_DOC);
    }

    private void setInfo() {
        showLoadingDialog();
        getStringVolley("users/sinfo", params_info, TaskType.USER_SINFO);
    }

    // "renzheng": the user confirmed submission; "success": the submitted dialog was acknowledged
    @Override
    public void refresh(Object... param) {
        switch ((String) param[0]) {
            case "success":
                MyFragment.login_flag = 3;
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                break;
            case "renzheng":
                setAuthentication();
                break;
        }
    }

    @Override
    public void onFragmentInteraction(Object... param) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.doctor_authentication_new_next:
                switch (position) {
                    case 0:
                        // At step 0 a valid form is sent to the server and nothing more happens in
                        // this click, because the checks below exclude position 0. An invalid form
                        // at any step returns with no change.
                        if (mPersonFragment.checkParam()) {
                            mPersonFragment.setParam(params_info);
                            setInfo();
                        } else {
                            return;
                        }
                        break;
                    case 1:
                        if (mDoctorFragment.checkParam()) {
                            mDoctorFragment.setParam(params);
                        } else {
                            return;
                        }
                        break;
                    case 2:
                        if (mLicenseFragment.checkParam()) {
                            mLicenseFragment.setParam(params);
                        } else {
                            return;
                        }
                        break;
                    case 3:
                        if (mIntroduceFragment.checkParam()) {
                            mIntroduceFragment.setParam(params);
                        } else {
                            return;
                        }
                        break;
                }
                // Steps 1 and 2 move on with no request. For example, position 2 becomes 3, shows
                // the introduction fragment and relabels the button. Step 3 instead asks for
                // confirmation before submitting.
                if (position < 3 && position > 0) {
                    position++;
                    mStepsView.setCompletedPosition(position).drawView();
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.doctor_authentication_new_include, list_fragment.get(position));
                    fragmentTransaction.commit();
                    // From now on the button acts as the submit action, and the next click reaches
                    // the confirmation branch below.
                    if (position == 3) {
                        tv_next.setText("认证");
                    }
                } else if (position == 3) {
                    mDialogUtils.showTips("renzheng", "认证医生资格", "通过认证后将获得医生账号权限", "认证", "取消");
                }
                break;
        }
    }
}
