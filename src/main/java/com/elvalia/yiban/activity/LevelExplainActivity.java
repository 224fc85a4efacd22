/*
 * Lists the level explanation texts from AppConstants.LEVEL_EXPLAINS, one row per level, each
 * labelled with its level number.
 */
package com.elvalia.yiban.activity;

import android.os.Bundle;

import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.ListCommonAdapter;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.base.AppConstants;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.utils.DateUtils;
import com.elvalia.yiban.view.MyMesureListView;

/**
 * 等级说明
 */
public class LevelExplainActivity extends BaseActivity {
    private MyMesureListView explainList;
    private ListCommonAdapter explainAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_explain);
        initViews();
    }

    private void initViews() {
        explainList = (MyMesureListView) findViewById(R.id.level_explain_list);
        // The Object overloads forward to String ones because every item is a String from the
        // array. Selecting an item does nothing.
        explainAdapter = new ListCommonAdapter(this, R.layout.item_level_explain, DateUtils.arrayToList(AppConstants.LEVEL_EXPLAINS)) {
            @Override
            public void convert(ViewHolder viewHolder, Object item) {
                convert(viewHolder, (String) item);
            }

            public void onItemSelect(Object item, boolean isSelect) {
                onItemSelect((String) item, isSelect);
            }

            public Object getSelectedItem() {
                return getSelectedText();
            }

            public void onItemSelect(String item, boolean isSelect) {
            }

            public String getSelectedText() {
                return null;
            }

            public void convert(ViewHolder viewHolder, String item) {
                // The label comes from the row position, not from the text: the first item shows
                // Lv1 and the fifth shows Lv5. The array must therefore be in level order,
                // starting at level 1.
                viewHolder.setText(R.id.level_explain_num, "Lv" + (viewHolder.getItemPosition() + 1));
                viewHolder.setText(R.id.level_explain_score, item);
            }
        };
        explainList.setAdapter(explainAdapter);
    }

    /**
     * Nothing on this screen responds to refresh.
     */
    @Override
    public void refresh(Object... objects) {

    }
}
