/*
 * Entry screen for reimbursement: its button fetches the user's info from "users/ginfo" and moves
 * to the ReimburseActivity wizard on success. A -2 reply sends the user to MyInfoActivity for a
 * result instead. If that activity returns result code 1, this screen continues to the wizard the
 * same way. In both success paths this screen finishes, so back navigation skips it.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.elvalia.yiban.R;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class ReimburseFirstActivity extends BaseActivity {

    private Button btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reimburse_first);
        // The handler is set up before the button listener, so any reply has somewhere to land.
        initHandler();
        btn= (Button) findViewById(R.id.reimburse_first_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getInfo();
            }
        });
    }

    private void initHandler() {
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(loadingDialog!=null)
                    loadingDialog.dismiss();
                switch (msg.what){
                    case -1:
                        ToastUtil.showShort(application, (String)msg.obj);
                        break;
                    // A -2 reply opens MyInfoActivity with request code 1, which onActivityResult
                    // matches.
                    case -2:
                        Intent intent1=new Intent(ReimburseFirstActivity.this, MyInfoActivity.class);
                        startActivityForResult(intent1,1);
                        break;
                    case 20:
                        Intent intent=new Intent(ReimburseFirstActivity.this,ReimburseActivity.class);
                        startActivity(intent);
                        // finish() removes this screen once the wizard starts.
                        finish();
                        break;
                }
            }
        };
    }

    private void getInfo(){
        showLoadingDialog();
        Map<String,String> params=new HashMap<>();
        // The request sends an empty parameter map. Tag 20 marks the success reply in the handler.
        getStringVolley("users/ginfo",params,20);
    }

    @Override
    public void refresh(Object... param) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1:
                // Only result code 1 from MyInfoActivity moves on to the wizard. Any other result
                // leaves the user on this screen.
                if(resultCode==1){
                    Intent intent=new Intent(this,ReimburseActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }
}
