/*
 * Lets the user pick interest tags from a fixed grid of twelve, then sends the combined id list of
 * the picked tags to the server and moves on to MainActivity. initData builds one SetTag per entry
 * of three parallel arrays, initView binds them to the GridView, and taps toggle each tag's check
 * flag. The button runs setAttention, which joins the ids of the checked tags into depart_ids and
 * posts them with request code 32. The handler then opens MainActivity whether the request
 * succeeds or fails, and stores depart_ids locally only on success.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.ListCommonAdapter;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.app.AppManager;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.model.SetTag;
import com.elvalia.yiban.utils.SPUtils;
import com.elvalia.yiban.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置感兴趣的标签
 */
public class SetTagActivity extends BaseActivity {

    private Button btn;
    private GridView gv_tag;     //标签网格

    /**
     * Shared by the adapter, the tap listener and setAttention, so toggling a SetTag here and
     * calling notifyDataSetChanged is all a redraw needs.
     */
    private List<SetTag> list = new ArrayList<>();
    private ListCommonAdapter adapter;

    /**
     * names, contents and ids are read by the same index in initData, which loops over
     * names.length, so all three arrays must keep the same length and order.
     */
    private String[] names = {"内科", "外科", "妇产科", "儿科", "骨科", "中医科", "皮肤科", "急诊&重症",
            "男科", "耳鼻喉科", "眼科", "口腔科"};
    private String[] contents = {"糖尿病、高血压、肥胖", "外伤、手术、整形", "痛经、乳腺增生、不孕", "消化不良、发育迟缓、育儿",
            "颈椎病、骨折、健身", "治未病、慢性病", "美容、湿疹、痤疮", "心梗、脑梗、急救技术",
            "阳痿、前列腺、不育", "鼻炎、咽炎、耳鸣耳聋", "近视、斜视、白内障", "牙痛、龋齿、口腔溃疡"};
    /**
     * Every entry ends with a comma, so concatenating several entries still yields one
     * comma-separated list; some ids occur in several entries and are kept once per selected tag.
     */
    private String[] ids = {"1,3,5,16,17,9,10,18,19,15,20,24,25,26,27,28,29,", "3,5,6,7,8,9,10,11,13,14,16,17,18,20,22,23,26,27,28,29,",
            "1,3,18,11,10,16,17,4,20,25,26,27,28,29,", "1,5,11,13,18,10,14,8,7,6,16,17,20,23,25,26,27,28,29,",
            "6,21,24,22,10,23,26,16,17,27,28,29,", "16,17,26,24,6,25,10,1,2,3,5,12,9,7,11,13,21,22,15,18,19,28,29,",
            "1,2,5,11,13,24,18,16,17,10,26,27,28,29,", "1,2,5,16,17,10,26,20,23,27,28,29,",
            "12,11,4,1,2,10,16,17,20,25,24,27,28,29,", "9,1,16,17,10,24,25,20,27,28,29,",
            "7,2,16,17,10,24,25,20,27,28,29,", "8,2,16,17,10,24,25,20,27,28,29,"};

    /**
     * Rebuilt on every button press and read again by the success branch of the handler, so it
     * must not change between sending the request and handling the reply.
     */
    private String depart_ids = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_tag);
        // The handler must exist before any request can be made, and the list is filled before the
        // adapter is attached, so the grid shows all twelve tags on its first layout.
        initHandler();
        initData();
        initView();
    }

    private void initHandler() {
        requestHandler = new BaseActivity.MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Runs for every message, so the loading dialog from setAttention is closed on
                // both success and error.
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                Intent intent;
                switch (msg.what) {
                    case 32:      //成功返回
                        // Only the success path saves the joined ids under "tagIds"; the error
                        // path skips this but still leaves the screen.
                        SPUtils.put(application, "tagIds", depart_ids);
                        // Reset before starting MainActivity so it opens on its first position;
                        // finish then removes this screen from the back stack.
                        MainActivity.position = 0;
                        intent = new Intent(SetTagActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                    case -1:      //错误返回
                        ToastUtil.showShort(application, (String) msg.obj);
                        MainActivity.position = 0;
                        intent = new Intent(SetTagActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                }
            }
        };

    }

    @Override
    public void refresh(Object... param) {

    }

    private void initView() {
        btn = (Button) findViewById(R.id.set_tag_btn);
        gv_tag = (GridView) findViewById(R.id.set_tag_grid);

        adapter = new ListCommonAdapter<SetTag>(this, R.layout.item_set_tag, list) {
            @Override
            public void convert(ViewHolder holder, SetTag setTag) {
                holder.setText(R.id.set_tag_name, setTag.getName());
                holder.setText(R.id.set_tag_content, setTag.getContent());
                // Checked tags get the theme green for both lines; unchecked ones use two greys,
                // so the name and the content look different from each other.
                if (setTag.getIs_check() == 1) {
                    holder.setTextColor(R.id.set_tag_name, getResources().getColor(R.color.theme_green));
                    holder.setTextColor(R.id.set_tag_content, getResources().getColor(R.color.theme_green));
                } else {
                    holder.setTextColor(R.id.set_tag_name, getResources().getColor(R.color.grey_2a));
                    holder.setTextColor(R.id.set_tag_content, getResources().getColor(R.color.grey_83));
                }
            }
        };
        gv_tag.setAdapter(adapter);

        gv_tag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SetTag setTag = list.get(position);
                // Any value other than 0 counts as checked and flips to 0, so the flag only ever
                // alternates between 0 and 1 after the first tap.
                if (setTag.getIs_check() == 0) {
                    setTag.setIs_check(1);
                } else {
                    setTag.setIs_check(0);
                }
                adapter.notifyDataSetChanged();
            }
        });

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAttention();
            }
        });
    }

    private void setAttention() {
        // Cleared first so that a second press does not append to the ids from the previous
        // attempt.
        depart_ids = "";
        for (int i = 0; i < list.size(); i++) {
            SetTag setTag = list.get(i);
            if (setTag.getIs_check() == 1) {
                // Example: with only the last two tags checked this gives
                // "7,2,...,29,8,2,...,29,", which the next step trims to end at "29".
                depart_ids += setTag.getIds();
            }
        }
        // An empty result means no tag is checked, because every ids entry is non-empty; the user
        // is asked to choose at least one and nothing is sent.
        if (depart_ids.equals("")) {
            ToastUtil.showShort(application, "请至少选择一项感兴趣的标签");
        } else {
            // 去掉末尾的逗号
            depart_ids = depart_ids.substring(0, depart_ids.length() - 1);
            showLoadingDialog();
            Map<String, String> params = new HashMap<>();
            params.put("depart_ids", depart_ids);
            // The code 32 matches the success case in the handler, which then saves depart_ids and
            // opens MainActivity.
            getStringVolley("users/u-a-attention", params, 32);
        }
    }

    private void initData() {
        for (int i = 0; i < names.length; i++) {
            SetTag setTag = new SetTag();
            setTag.setName(names[i]);
            setTag.setContent(contents[i]);
            setTag.setIds(ids[i]);
            list.add(setTag);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) { //退出
            // Back on this screen exits the whole app through AppManager, and returning true stops
            // the default back handling.
            AppManager.getAppManager().AppExit(application);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
