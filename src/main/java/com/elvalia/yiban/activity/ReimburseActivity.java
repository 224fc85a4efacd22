/*
 * Four-step reimbursement wizard: visit info, drugs, charge slip, then an apply/confirm page, with
 * a StepsView showing progress. Each "next" click asks the current step's fragment to validate
 * itself with checkParam(). If that passes, the fragment writes its values into the shared params
 * map with setParam(), and the wizard moves one step forward, replacing the fragment in
 * R.id.reimburse_include. The last page is built from the collected params. A click there hands
 * the whole map to ReimburseLotteryActivity instead of moving on.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.BaseFragment;
import com.elvalia.yiban.fragment.ReimburseApplyFragment;
import com.elvalia.yiban.fragment.ReimburseChargeFragment;
import com.elvalia.yiban.fragment.ReimburseDrugFragment;
import com.elvalia.yiban.fragment.ReimburseInfoFragment;
import com.elvalia.yiban.utils.DensityUtils;
import com.elvalia.yiban.view.StepsView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReimburseActivity extends BaseActivity implements View.OnClickListener, BaseFragment.OnFragmentInteractionListener {

    private StepsView mStepsView;
    private String[] steps = {"就诊信息", "填写药品", "上传收费单", "申请报销"};
    /**
     * position is the index of the current step, from 0 to 3. It also serves as the completed
     * position drawn by mStepsView.
     */
    private int position = 0;
    /**
     * This list holds the fragments for steps 0 to 2 only. The step 3 fragment is created
     * separately from params when that step is reached.
     */
    private List<BaseFragment> list_fragment=new ArrayList<>();
    private TextView tv_next;

    //申请传的参数
    private Map<String,String> params=new HashMap<>();

    private FragmentManager fragmentManager;
    /**
     * A FragmentTransaction can be committed only once, so onClick begins a new one for each step
     * change. The one started in onCreate is used only for the first add.
     */
    private FragmentTransaction fragmentTransaction;
    //保存药品信息
    public static String drugs="";

    private ReimburseInfoFragment mInfoFragment;
    private ReimburseDrugFragment mDrugFragment;
    private ReimburseChargeFragment mChargeFragment;
    private ReimburseApplyFragment mApplyFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reimburse);
        fragmentManager=getSupportFragmentManager();
        fragmentTransaction=fragmentManager.beginTransaction();
        initView();
    }

    private void initView() {
        tv_next= (TextView) findViewById(R.id.reimburse_next);
        mStepsView = (StepsView) findViewById(R.id.reimburse_step);
        mStepsView.setLabels(steps)
                .setBarColorIndicator(getResources().getColor(R.color.grey_83))
                .setProgressColorIndicator(getResources().getColor(R.color.theme_green))
                .setLabelColorIndicator(getResources().getColor(R.color.theme_green))
                .setLabelColor(getResources().getColor(R.color.grey_83))
                .setCompletedPosition(position)
                .setLineHeight(3f)
                .setCircleRadius(15f)
                .setTextSize(DensityUtils.sp2px(application, 15f))
                .drawView();
        tv_next.setOnClickListener(this);
        mInfoFragment =new ReimburseInfoFragment();
        mDrugFragment=new ReimburseDrugFragment();
        mChargeFragment=new ReimburseChargeFragment();
        list_fragment.add(mInfoFragment);
        list_fragment.add(mDrugFragment);
        list_fragment.add(mChargeFragment);
        // position is still 0 here, so the visit-info fragment is added as the first page.
        fragmentTransaction.add(R.id.reimburse_include,list_fragment.get(position));
        fragmentTransaction.commit();
    }

    @Override
    public void refresh(Object... param) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reimburse_next:
                // There is no case 3, so on the final page no fragment is checked and control goes
                // straight to the else branch that launches ReimburseLotteryActivity.
                switch (position){
                    case 0:
                        if(mInfoFragment.checkParam()){
                            mInfoFragment.setParam(params);
                        }else{
                            // A failed check returns early, leaving position, the step bar and the
                            // shown fragment unchanged.
                            return;
                        }
                        break;
                    case 1:
                        if(mDrugFragment.checkParam()){
                            mDrugFragment.setParam(params);
                        }else{
                            return;
                        }
                        break;
                    case 2:
                        if(mChargeFragment.checkParam()){
                            mChargeFragment.setParam(params);
                        }else{
                            return;
                        }
                        break;
                }
                // Trace: on step 2, a valid charge slip moves position to 3. The label becomes
                // "提交" (submit) and the apply fragment is built from params, which now holds all
                // three steps' values. The next click finds position 3 and takes the else branch.
                if (position < 3) {
                    position++;
                    mStepsView.setCompletedPosition(position).drawView();
                    // A new transaction is begun because the previous one has already been
                    // committed.
                    fragmentTransaction=fragmentManager.beginTransaction();
                    if(position==3){
                        tv_next.setText("提交");
                        // The apply fragment is created from params as they stand at this moment,
                        // so it reflects the values of steps 0 to 2.
                        mApplyFragment =ReimburseApplyFragment.instance(params);
                        fragmentTransaction.replace(R.id.reimburse_include,mApplyFragment);
                        fragmentTransaction.commit();
                    }else{
                        // replace removes the previous step's fragment from the container. The
                        // instance stays in list_fragment.
                        fragmentTransaction.replace(R.id.reimburse_include,list_fragment.get(position));
                        fragmentTransaction.commit();
                    }
                }else{
                    Intent intent=new Intent(this, ReimburseLotteryActivity.class);
                    intent.putExtra("params", (Serializable) params);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onFragmentInteraction(Object... param) {

    }
}
