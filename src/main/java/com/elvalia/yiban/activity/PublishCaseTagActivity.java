/*
 * Lets the user choose tags for a case by searching the server, then returns the chosen list to
 * the caller. The list received in the "tags" extra is shown in a tag cloud through
 * selectedTagNames, which matches selectedTags position for position. Each non-empty change to the
 * search text requests matching tags, and the results fill the list below. Tapping a result adds
 * it unless its id is already chosen, and tapping a tag in the cloud removes it. Confirm returns
 * the list with result code 1, which PublishCaseActivity reads under request code 1.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.adapter.ListCommonAdapter;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.model.CaseTag;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.TagCloudView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发布病例标签页面
 */
public class PublishCaseTagActivity extends BaseActivity {

    private ImageView searchIcon;
    private EditText searchEdit;
    private TagCloudView tagCloud;
    private ListView tagListView;
    /**
     * Results of the latest search; each response replaces the whole list.
     */
    private List<CaseTag> searchResults = new ArrayList<>();
    /**
     * Names of selectedTags in the same order, since the tag cloud takes strings.
     */
    private List<String> selectedTagNames = new ArrayList<>();
    private ListCommonAdapter listAdapter;
    private TextView confirmButton;
    private List<CaseTag> selectedTags = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_case_tag);
        // The caller's current tags; all edits go to this list, and it is sent back on confirm.
        selectedTags = (List<CaseTag>) getIntent().getSerializableExtra("tags");
        initHandler();
        initViews();
    }

    private void initHandler() {
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    // 111: search results, parsed from the response string.
                    case 111:
                        searchResults.clear();
                        searchResults.addAll(CaseTag.getList((String)msg.obj));
                        listAdapter.notifyDataSetChanged();
                        if(searchResults.size() == 0){
                            ToastUtil.showShort(application, "未找到相关标签");
                        }
                        break;
                    case -1:
                        if(loadingDialog != null){
                            loadingDialog.dismiss();
                        }
                        ToastUtil.showShort(application, (String)msg.obj);
                        break;
                    case -3:
                        ToastUtil.showShort(application, "连接超时");
                        break;
                }
            }
        };
    }

    private void initViews() {
        confirmButton = (TextView) findViewById(R.id.publish_case_tag_btn);
        searchIcon = (ImageView) findViewById(R.id.publish_case_tag_search);
        searchEdit = (EditText) findViewById(R.id.publish_case_tag_edit);
        tagCloud = (TagCloudView) findViewById(R.id.publish_case_tag_tag);
        tagListView = (ListView) findViewById(R.id.publish_case_tag_list);
        // Confirm is enabled here only when tags were passed in; otherwise the layout sets its
        // state until a tag is added.
        if (selectedTags.size() > 0) {
            confirmButton.setEnabled(true);
        }
        for (int i = 0; i < selectedTags.size(); i++) {
            selectedTagNames.add(selectedTags.get(i).getName());
        }
        tagCloud.setTags(selectedTagNames);
        listAdapter = new ListCommonAdapter<CaseTag>(this, R.layout.item_publish_tag, searchResults) {
            @Override
            public void convert(ViewHolder holder, CaseTag caseTag) {
                holder.setText(R.id.publish_tag_name, caseTag.getName());
            }
        };
        tagListView.setAdapter(listAdapter);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change with non-empty text sends its own search request.
                String string = searchEdit.getText().toString().trim();
                if (!string.equals("")) {
                    searchIcon.setVisibility(View.GONE);
                    loadTags(string);
                } else {
                    searchIcon.setVisibility(View.VISIBLE);
                }
            }
        });
        tagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < selectedTags.size(); i++) {
                    // Duplicates are detected by id, not by name.
                    if (selectedTags.get(i).getId().equals(searchResults.get(position).getId())) {
                        ToastUtil.showShort(application, "已经添加过这个标签了");
                        return;
                    }
                }
                selectedTags.add(searchResults.get(position));
                selectedTagNames.add(searchResults.get(position).getName());
                // Clearing the search text runs afterTextChanged with empty text, which shows the
                // icon again and sends no request.
                searchEdit.setText("");
                tagCloud.setTags(selectedTagNames);
                confirmButton.setEnabled(true);
            }
        });
        tagCloud.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
            @Override
            public void onTagClick(int position) {
                // Both lists share positions, so one index removes both the tag and its name.
                selectedTags.remove(position);
                selectedTagNames.remove(position);
                tagCloud.setTags(selectedTagNames);
                // Confirm is disabled once no tag is left.
                if (selectedTags.size() == 0) {
                    confirmButton.setEnabled(false);
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("tags", (Serializable)selectedTags);
                // Result code 1 is the value PublishCaseActivity checks before it reads the "tags"
                // extra.
                setResult(1, intent);
                finish();
            }
        });
    }

    @Override
    public void refresh(Object... args) {

    }

    /**
     * Sends the text as "tag" to doc/g-like-tags; the answer comes back as message 111.
     */
    private void loadTags(String string) {
        Map<String, String> map = new HashMap<>();
        map.put("tag", string);
        getStringVolley("doc/g-like-tags", map, 111, 1);
    }
}
