/*
 * Shows the doctors the user follows as a paged list, where pulling down reloads page 1 and
 * pulling up requests the next page. Both paths go through loadData, and the reply comes back to
 * requestHandler, which uses page_no to decide whether to replace the list or append to it. To
 * unfollow, the user taps a row's state view: the row position is stored in cancel_position and a
 * tips dialog opens. The dialog's answer comes back through refresh, which calls cancel to send
 * the request. On success the handler removes that row. list is the adapter's backing list and is
 * only changed in place.
 */
package com.elvalia.yiban.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.RecyclerCommonAdapter;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.TaskType;
import com.elvalia.yiban.base.Urls;
import com.elvalia.yiban.model.MyFollow;
import com.elvalia.yiban.model.MyFollowAll;
import com.elvalia.yiban.model.Page;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.refresh.PullToRefreshLayout;
import com.elvalia.yiban.view.refresh.PullableRecyclerView;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的关注
 */
public class MyFollowActivity extends BaseActivity {
    private PullableRecyclerView rv_follow;
    private PullToRefreshLayout ptrl;

    /**
     * The same instance is handed to MyAdapter, so it is cleared and added to in place, never
     * reassigned.
     */
    private List<MyFollow> list = new ArrayList<>();
    private MyFollowAll all;
    /**
     * Paging info from the last successful load; it stays null until one arrives.
     */
    private Page page;
    /**
     * Page of the latest request; the handler uses it to finish either the refresh or the
     * load-more gesture.
     */
    private int page_no = 1;
    /**
     * Row chosen for unfollowing; cancel and the USER_D_ATTENTION reply both index list with it.
     */
    private int cancel_position;
    private List<MyFollow> mList;
    private MyAdapter myadapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_follow);
        initHandler();
        initView();
        // This call comes after initView, so ptrl and myadapter already exist when the reply
        // arrives.
        loadData(1);
    }

    private void initHandler() {
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The dialog is only shown by cancel, but every reply dismisses it if it exists.
                if (loadingDialog != null){
                    loadingDialog.dismiss();
                }
                switch (msg.what) {
                    case TaskType.ERROR:
                        //错误信息
                        ToastUtil.showShort(application, (String) msg.obj);
                        // An error on page 1 ends the pull-down refresh; on any later page it ends
                        // load-more. Errors pass 1, successes pass 0, and loadMore passes 2 when
                        // there is no further page.
                        if (page_no == 1) {
                            ptrl.refreshFinish(1);
                        } else {
                            ptrl.loadmoreFinish(1);
                        }
                        break;
                    case TaskType.USER_G_M_ATTENTION:
                        // Page 1 replaces the list contents, and later pages are appended after
                        // the rows already shown.
                        if (page_no == 1) {
                            if (list != null) {
                                list.clear();
                            }
                            ptrl.refreshFinish(0);
                        } else {
                            ptrl.loadmoreFinish(0);
                        }
                        all = MyFollowAll.getAll((String) msg.obj);
                        list.addAll(all.getList());
                        page = all.getPage();
                        myadapter.notifyDataSetChanged();
                        if (list.size() == 0) {
                            ToastUtil.showShort(application, "暂无数据");
                        }
                        break;
                    case TaskType.USER_D_ATTENTION:
                        // Removes the row recorded when its state view was tapped.
                        list.remove(cancel_position);
                        myadapter.notifyDataSetChanged();
                        break;
                }
            }
        };
    }

    private void initView() {
        ptrl = (PullToRefreshLayout) findViewById(R.id.my_follow_ptrl);
        rv_follow = (PullableRecyclerView) findViewById(R.id.my_follow_list);
        rv_follow.setLayoutManager(new LinearLayoutManager(this));
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                loadData(1);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                loadMore();
            }

        });
        myadapter = new MyAdapter(this, list);
        rv_follow.setAdapter(myadapter);
    }

    @Override
    public void refresh(Object... param) {
        // param[0] is the tag given to mDialogUtils.showTips, here "cancel"; param[1], read as a
        // Boolean, decides whether the unfollow request is sent.
        switch ((String) param[0]) {
            case "cancel":
                if ((Boolean)param[1]) {
                    cancel();
                }
                break;
        }
    }

    private void loadData(int pageIndex) {
        // page_no is recorded before the request so the reply or error can be routed correctly.
        page_no = pageIndex;
        Map<String, String> map = new HashMap<>();
        map.put("page_size", "20");
        map.put("page_no", pageIndex + "");
        getStringVolley("users/g-m-attention", map, TaskType.USER_G_M_ATTENTION);

    }

    private void loadMore() {
        if (page != null) {
            // For example, with p_no 2 of 3 this requests page 3; with p_no 3 of 3, or before any
            // page has loaded, it ends load-more with 2.
            if (page.getP_no() < page.getP_total()) {
                loadData(page.getP_no() + 1);
            } else {
                ptrl.loadmoreFinish(2);
            }
        } else {
            ptrl.loadmoreFinish(2);
        }
    }

    private void cancel() {
        showLoadingDialog();
        Map<String, String> map = new HashMap<>();
        // Sends the doc_id of the row at cancel_position.
        map.put("doc_id", list.get(cancel_position).getDoc_id());
        getStringVolley("users/d-attention", map, TaskType.USER_D_ATTENTION);
    }

    class MyAdapter extends RecyclerCommonAdapter<MyFollow> {

        public MyAdapter(Context context, List<MyFollow> mdatas) {
            super(context, R.layout.item_my_follow, mdatas);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder holder = super.onCreateViewHolder(parent, viewType);
            // Applies autolayout scaling to each newly inflated row view.
            AutoUtils.autoSize(holder.getConvertView());
            return holder;
        }

        @Override
        public void convert(final ViewHolder holder, final MyFollow follow) {
            // doc_info is split on '|': for example, "A|B|C" shows "A" as the name and "B  C" as
            // the department.
            final String[] info = follow.getDoc_info().split("\\|");

            holder.setImageURI(R.id.my_follow_img, Urls.getHeadUrl(follow.getDoc_id()));
            holder.setText(R.id.my_follow_name, info[0]);
            // The department text is cleared when no second field is present, as rows are reused.
            if (info.length > 2) {
                holder.setText(R.id.my_follow_department, info[1] + "  " + info[2]);
            } else if (info.length > 1) {
                holder.setText(R.id.my_follow_department, info[1]);
            } else {
                holder.setText(R.id.my_follow_department, "");
            }

            holder.setOnClickListener(R.id.my_follow_img, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the doctor's home page, passing the followed doctor's id as "id".
                    Intent intent = new Intent(application, DoctorHomeActivity.class);
                    intent.putExtra("id", follow.getDoc_id());
                    startActivity(intent);
                }
            });
            holder.setOnClickListener(R.id.my_follow_state, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from the holder when the tap happens, so it follows the
                    // row's current place in the list.
                    cancel_position = holder.getItemPosition();
                    // The dialog's choice returns through refresh with the tag "cancel".
                    mDialogUtils.showTips("cancel","取消关注");
                }
            });
        }

    }

}
