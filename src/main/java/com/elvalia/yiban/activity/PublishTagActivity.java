/*
 * Lets the user edit a tag list that starts from the tags passed in under "tags". Typing fills the
 * suggestion list with the typed text followed by matches from Ill.selectIllName on the database.
 * Tapping a suggestion appends it and clears the field; tapping a tag in the cloud removes it. The
 * confirm button returns the list under "tag" with result code 1.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.ListCommonAdapter;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.db.GenericDAO;
import com.elvalia.yiban.model.Ill;
import com.elvalia.yiban.view.TagCloudView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PublishTagActivity extends BaseActivity {

    private TextView tv_btn;
    private EditText et_tag;
    private TagCloudView tag;
    private ListView lv_tag;

    private SQLiteDatabase db;

    /**
     * Tags being edited; onCreate replaces this with the list from the intent, so initView must
     * run after that assignment.
     */
    private List<String> list = new ArrayList<>();
    /**
     * Suggestions for the current input; index 0 is the typed text itself, so a new tag can be
     * added even when the database has no match.
     */
    private List<String> list_ill = new ArrayList<>();
    private ListCommonAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_tag);
        db = GenericDAO.getInstance(application).getWritableDatabase();
        list = (List<String>) getIntent().getSerializableExtra("tags");
        initView();
    }

    private void initView() {
        tv_btn = (TextView) findViewById(R.id.publish_tag_btn);
        et_tag = (EditText) findViewById(R.id.publish_tag_edit);
        tag = (TagCloudView) findViewById(R.id.publish_tag_tag);
        lv_tag = (ListView) findViewById(R.id.publish_tag_list);

        // Enables confirm when tags were passed in; otherwise the button keeps its layout state
        // until a tag is added.
        if(list.size() > 0){
            tv_btn.setEnabled(true);
        }
        tag.setTags(list);

        adapter = new ListCommonAdapter<String>(PublishTagActivity.this,R.layout.item_publish_tag,list_ill) {
            @Override
            public void convert(final ViewHolder holder, String string) {
                holder.setText(R.id.publish_tag_name,string);
            }
        };
        lv_tag.setAdapter(adapter);

        et_tag.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Suggestions are rebuilt on every change; blank or whitespace-only input leaves
                // the list empty.
                String str = et_tag.getText().toString().trim();
                list_ill.clear();
                if(!str.equals("")) {
                    list_ill.add(str);
                    list_ill.addAll(Ill.selectIllName(db, str));
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        lv_tag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // There is no duplicate check, so picking the same name twice keeps both. Clearing
                // the field also empties the suggestions through the watcher.
                list.add(list_ill.get(position));
                et_tag.setText("");
                tag.setTags(list);
                tv_btn.setEnabled(true);
            }
        });

        tag.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
            @Override
            public void onTagClick(int position) {
                // Removing the last tag disables confirm, so an empty list cannot be returned
                // through the button.
                list.remove(position);
                tag.setTags(list);
                if(list.size() == 0){
                    tv_btn.setEnabled(false);
                }
            }
        });

        tv_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("tag", (Serializable) list);
                // Result code 1 is the code PublishLongActivity checks for request code 1.
                setResult(1,intent);
                finish();
            }
        });
    }


    @Override
    public void refresh(Object... param) {

    }
}
