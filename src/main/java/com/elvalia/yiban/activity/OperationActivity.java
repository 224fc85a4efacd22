/*
 * Form for reporting an operation: patient name, gender picked from a two-item dialog, and illness
 * name. checkAndSubmit checks the fields in that order and stops at the first one missing. When
 * all are filled, submitForm shows a loading dialog and posts them to "doc/a-shoushu" with code
 * 109. The handler built in initHandler dismisses the dialog, then either clears the form on code
 * 109 or shows the error text. A separate link opens OperationRecordActivity.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elvalia.yiban.R;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.TaskType;
import com.elvalia.yiban.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class OperationActivity extends BaseActivity implements View.OnClickListener {

    private TextView recordLink;
    private EditText nameInput;
    private TextView genderView;
    private EditText illInput;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operation);
        // The handler is set up before the views, so it exists before any click can send a
        // request.
        initHandler();
        initViews();
    }

    @Override
    public void refresh(Object... params) {

    }

    private void initHandler(){
        // Replaces the inherited requestHandler, so this activity's request results come through
        // this override.
        requestHandler = new BaseActivity.MyHandler(this){
            @Override
            public void handleMessage(Message msg){
                super.handleMessage(msg);
                // Dismissed before the switch, so the loading dialog closes for success, error and
                // any other message.
                if (OperationActivity.this.loadingDialog!=null)OperationActivity.this.loadingDialog.dismiss();
                switch (msg.what){
                    case 109: //提交成功
                        ToastUtil.showShort(application,"表单提交成功");
                        // 109 is the code submitForm passes to getStringVolley. All three fields are
                        // cleared, gender included, so the next submission needs a fresh gender
                        // choice.
                        nameInput.setText("");
                        genderView.setText("");
                        illInput.setText("");
                        break;
                    case TaskType.ERROR: //请求失败
                        // For an error, msg.obj carries the message text and must be a String.
                        ToastUtil.showShort(application,(String)msg.obj);
                        break;
                }
            }
        };
    }

    private void initViews(){
        recordLink= ((TextView) findViewById(R.id.operation_record));
        nameInput= ((EditText) findViewById(R.id.operation_person_name));
        genderView= ((TextView) findViewById(R.id.operation_person_gender));
        illInput= ((EditText) findViewById(R.id.operation_ill));
        submitButton= ((Button) findViewById(R.id.operation_btn));
        recordLink.setOnClickListener(this);
        genderView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * 显示性别选择面板
     */
    private void showGenderDialog(){
        // The picked item's text becomes genderView's text. That text is what checkAndSubmit tests
        // and submitForm sends.
        new MaterialDialog.Builder(this)
                .items(new String[]{"男","女"})
                .itemsCallback(new MaterialDialog.ListCallback(){
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int i, CharSequence charSequence) {
                        genderView.setText(charSequence);
                    }
                })
                .show();
    }

    /**
     * 检查表单并提交
     */
    private void checkAndSubmit(){
        // Name and illness are trimmed before the check, so input made only of spaces counts as
        // empty. Gender is not trimmed, but it is only ever set from the dialog or cleared.
        if(nameInput.getText().toString().trim().equals("")){
            ToastUtil.showShort(application,"请填写患者姓名！");
            // The field is made focusable in both modes before requestFocus, so the request works
            // even if the layout left it unfocusable.
            nameInput.setFocusable(true);
            nameInput.setFocusableInTouchMode(true);
            nameInput.requestFocus();
        }else if(genderView.getText().toString().equals("")){
            ToastUtil.showShort(application,"请选择性别！");
            // A missing gender opens the picker straight away instead of only asking for it.
            showGenderDialog();
        }else if(illInput.getText().toString().trim().equals("")){
            ToastUtil.showShort(application,"请填写疾病名称！");
            illInput.setFocusable(true);
            illInput.setFocusableInTouchMode(true);
            illInput.requestFocus();
        }else {
            submitForm();
        }
    }

    /**
     * 提交表单
     */
    private void submitForm(){
        // The handler dismisses this dialog when the reply arrives, whether it succeeds or fails.
        showLoadingDialog();
        Map<String,String> params= new HashMap<>();
        params.put("name",nameInput.getText().toString().trim());
        params.put("gender",genderView.getText().toString().trim());
        params.put("ill",illInput.getText().toString().trim());
        // 109 is the msg.what that the handler treats as success.
        getStringVolley("doc/a-shoushu",params,109);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id. This listener serves only the three views
        // registered in initViews.
        switch (view.getId()){
            case R.id.operation_record:
                startActivity(new Intent(this,OperationRecordActivity.class));
                break;
            case R.id.operation_person_gender:
                showGenderDialog();
                break;
            case R.id.operation_btn:
                checkAndSubmit();
                break;
        }
    }
}
