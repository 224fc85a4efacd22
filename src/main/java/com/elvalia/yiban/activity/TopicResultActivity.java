/*
 * Shows the result of a reward topic: the reward amount and a grid of avatars and names for the
 * comments fetched with is_good set to 1. onCreate reads the Topic from the intent, initViews
 * binds the views and attaches a grid adapter to the shared comments list, and loadData builds the
 * request and hands it to an MVCNormalHelper on the scroll view. The anonymous IDataAdapter
 * receives each response string, parses it into evalueAll and refills comments in place, so the
 * grid redraws after notifyDataSetChanged.
 */
package com.elvalia.yiban.activity;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.ListCommonAdapter;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.base.ApiRequest;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.ImageUrls;
import com.elvalia.yiban.base.RequestParams;
import com.elvalia.yiban.model.Topic;
import com.elvalia.yiban.model.TopicEvalue;
import com.elvalia.yiban.model.TopicEvalueAll;
import com.elvalia.yiban.view.MyMesureGridView;
import com.shizhefei.mvc.IDataAdapter;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCNormalHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc 悬赏结果
 */

public class TopicResultActivity extends BaseActivity {

    private ScrollView scrollView;
    private TextView moneyView;
    private MyMesureGridView answerGrid;
    private TextView infoView;

    private Topic topic;
    private TopicEvalueAll evalueAll;
    /**
     * Backing list shared with commentAdapter, so it must be changed in place and never
     * reassigned, or the grid would keep showing the old list.
     */
    private List<TopicEvalue> comments = new ArrayList<>();


    private ListCommonAdapter commentAdapter;

    private ApiRequest commentRequest;
    private MVCHelper<String> refresher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_result);
        // initViews and loadData both read topic directly, so the intent must carry a Topic under
        // the "topic" key.
        topic = (Topic) getIntent().getSerializableExtra("topic");
        initViews();
        loadData();
    }

    @Override
    public void refresh(Object... msg) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // refresher is created in loadData, so this relies on onCreate having reached loadData.
        refresher.destroy();
    }

    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.topic_result_scroll);
        moneyView = (TextView) findViewById(R.id.topic_result_money);
        answerGrid = (MyMesureGridView) findViewById(R.id.topic_result_answer);
        infoView = (TextView) findViewById(R.id.topic_result_info);
        moneyView.setText("赏金" + topic.getPay() + "元");
        commentAdapter = new ListCommonAdapter<TopicEvalue>(TopicResultActivity.this, R.layout.item_topic_result, comments) {
            @Override
            public void convert(ViewHolder holder, TopicEvalue model) {
                holder.setImageURI(R.id.topic_result_head, ImageUrls.getAvatarUrl(model.getUid()));
                // The name is split on a literal pipe (escaped for regex) and only the first part
                // is shown, e.g. "abc|x" shows "abc"; a name with no pipe shows whole.
                holder.setText(R.id.topic_result_name, model.getUname().split("\\|")[0]);
            }
        };
        answerGrid.setAdapter(commentAdapter);
    }

    private void loadData() {
        Map<String, String> params = new HashMap<>();
        params.put("topic_id", topic.getId());
        params.put("is_good", "1");
        // A page size of 1000 with page 1 fetches all rows in one request; no later page is
        // requested.
        params.put("page_size", "1000");
        params.put("page_no", "1");
        commentRequest = new ApiRequest(new RequestParams("users/one-topic-comment", params, 139, 0), application);
        // The helper pulls data from commentRequest and passes it to commentDataSource; refresh()
        // starts the first load.
        refresher = new MVCNormalHelper(scrollView);
        refresher.setDataSource(commentRequest);
        refresher.setAdapter(commentDataSource);
        refresher.refresh();
    }

    private IDataAdapter<String> commentDataSource = new IDataAdapter() {
        private String value;

        @Override
        public void notifyDataChanged(Object obj, boolean isRefresh) {
            setValue((String) obj, isRefresh);
        }

        @Override
        public Object getData() {
            return getValue();
        }

        public void setValue(String data, boolean isRefresh) {
            this.value = data;
            evalueAll = TopicEvalueAll.getAll(data);
            // Clearing before addAll makes each refresh replace the rows instead of appending to
            // them.
            comments.clear();
            comments.addAll(evalueAll.getList());
            commentAdapter.notifyDataSetChanged();
        }

        public String getValue() {
            return value;
        }

        @Override
        public boolean isEmpty() {
            // Emptiness depends only on whether a response was parsed, so a parsed result with an
            // empty list still counts as not empty.
            if (evalueAll == null) {
                return true;
            } else return false;
        }
    };


}
