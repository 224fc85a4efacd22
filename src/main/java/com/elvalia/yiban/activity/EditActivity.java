/*
 * Single-field editor: the caller passes "title" and "hint" extras, and tapping complete returns
 * the trimmed text under "content" with result code 1, then closes.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.base.BaseActivity;

public class EditActivity extends BaseActivity{

    //视图

    private TextView tv_title;
    private TextView tv_complete;
    private EditText et_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        // The extras fill the title and hint fields declared at the end of the class.
        title = getIntent().getStringExtra("title");
        hint = getIntent().getStringExtra("hint");
        tv_title = (TextView)findViewById(R.id.edit_title);
        tv_complete = (TextView)findViewById(R.id.edit_btn);
        et_content = (EditText)findViewById(R.id.edit_edit);
        tv_title.setText(title);
        et_content.setHint(hint);

        tv_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("content",et_content.getText().toString().trim());
                // Callers test for result code 1; leaving with back sets no result, so callers see
                // a cancelled result and ignore it.
                EditActivity.this.setResult(1,intent);
                EditActivity.this.finish();
            }
        });
    }

    @Override
    public void refresh(Object... param) {

    }

    //通用

    private String title;
    private String hint;
}
