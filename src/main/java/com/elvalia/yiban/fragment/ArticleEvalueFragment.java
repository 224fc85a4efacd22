/*
 * Shows the comment list for one article. A logged-in user can like a comment, reply to it, report
 * another user's comment or delete their own. The first page comes in through the arguments set by
 * instance, and further pages are requested through the public loadData and loadMore. Every server
 * call goes through getStringVolley with a code (41 for the list, 39 for a like, 42 for a delete),
 * and the handler built in initHandler switches on that code to update list and refresh the
 * adapter. Like and delete store the affected row in zan_position or del_position when the request
 * is sent, and the handler applies the change to that row when the reply arrives.
 */
package com.elvalia.yiban.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elvalia.yiban.R;
import com.elvalia.yiban.activity.ArticleActivity;
import com.elvalia.yiban.activity.ArticleEvalueActivity;
import com.elvalia.yiban.activity.LoginFirstActivity;
import com.elvalia.yiban.activity.ReportActivity;
import com.elvalia.yiban.adapter.ListCommonAdapter;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.base.BaseFragment;
import com.elvalia.yiban.base.Urls;
import com.elvalia.yiban.model.ArticleEvalue;
import com.elvalia.yiban.model.ArticleEvaluePage;
import com.elvalia.yiban.model.Page;
import com.elvalia.yiban.utils.SPUtils;
import com.elvalia.yiban.utils.StringUtils;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.MyMesureListView;
import com.elvalia.yiban.view.refresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticleEvalueFragment extends BaseFragment {
    private View view;
    /**
     * Article id sent as the id parameter of every list request; like and delete send the
     * comment's own id instead.
     */
    private String id;
    /**
     * Current user's id, read from preferences in onCreateView with an empty-string default; it is
     * compared with each comment's uid to choose between the own-comment menu and the
     * other-comment menu.
     */
    private String user_id;
    private PullToRefreshLayout ptrl;
    private ListCommonAdapter adapter;

    /**
     * Packs the first page and the article id into the arguments so onCreate can rebuild state
     * from them; putSerializable requires the page object to be Serializable.
     */
    public static ArticleEvalueFragment instance(ArticleEvaluePage page, String id) {
        ArticleEvalueFragment fragment = new ArticleEvalueFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("page", page);
        bundle.putString("id", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            id = getArguments().getString("id");
            // onCreate runs before onCreateView, so list is replaced by the page's own list before
            // initView builds the adapter on it; without arguments, list stays the empty ArrayList
            // and page stays null.
            all = (ArticleEvaluePage) getArguments().getSerializable("page");
            list = all.getList();
            page = all.getPage();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_article_evalue, container, false);

        user_id = (String) SPUtils.get(application, "login_user_id", "");
        initHandler();
        initView();
        return view;
    }

    private void initHandler() {
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // msg.what is the code given to getStringVolley: 41 from loadData, 39 from setZan
                // and 42 from setDel, while -1 carries a string that is only toasted.
                switch (msg.what) {
                    case -1:
                        ToastUtil.showShort(application, (String) msg.obj);
                        break;
                    case 41:
                        // page_no holds the page of the latest loadData call, so 1 means a refresh
                        // that replaces the rows and any other value appends a further page; each
                        // path finishes its own gesture with state 0.
                        if (page_no == 1) {
                            if (list != null) {
                                list.clear();
                            }
                            ptrl.refreshFinish(0);
                        } else {
                            ptrl.loadmoreFinish(0);
                        }
                        // The list is refilled in place instead of reassigned, so the object
                        // handed to the adapter in initView stays the one being changed; page is
                        // updated so loadMore knows which page comes next.
                        all = ArticleEvaluePage.getPage((String) msg.obj);
                        list.addAll(all.getList());
                        page = all.getPage();
                        adapter.notifyDataSetChanged();
                        break;
                    case 39:
                        // Toggles the like locally instead of reloading: is_zan 0 with zan 5
                        // becomes is_zan 1 with zan 6, and a second like turns it back to 0 and 5.
                        // zan_position is the row stored at the latest tap, so overlapping likes
                        // on different rows are all applied to the most recent one.
                        ArticleEvalue zan_evalue = list.get(zan_position);
                        if (zan_evalue.getIs_zan() == 0) {
                            zan_evalue.setIs_zan(1);
                            zan_evalue.setZan(zan_evalue.getZan() + 1);
                        } else {
                            zan_evalue.setIs_zan(0);
                            zan_evalue.setZan(zan_evalue.getZan() - 1);
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    case 42:
                        ToastUtil.showShort(application, "删除评论成功");
                        // Removes by index the row saved in del_position when the deletion was
                        // confirmed.
                        list.remove(del_position);
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        };
    }

    /**
     * Row indexes saved when a like or delete request is sent and read back when its reply
     * arrives.
     */
    private int zan_position;
    private int del_position;
    /**
     * Paging info from the latest list reply, null until a page arrives; loadMore reads p_no and
     * p_total from it.
     */
    private Page page;
    private List<ArticleEvalue> list = new ArrayList<>();
    private ArticleEvaluePage all;
    /**
     * Page number of the latest request, read by the code-41 handler to tell a refresh from a
     * load-more.
     */
    private int page_no = 1;
    private MyMesureListView lv_evalue;
    private void initView() {
        // The cast throws ClassCastException unless the host activity is an ArticleActivity;
        // refreshFinish and loadmoreFinish act on the host's layout.
        ptrl = ((ArticleActivity) getActivity()).ptrl;
        lv_evalue = (MyMesureListView) view.findViewById(R.id.article_evalue_list);
        adapter = new ListCommonAdapter<ArticleEvalue>(baseActivity, R.layout.item_article_evalue, list) {
            @Override
            public void convert(final ViewHolder holder, final ArticleEvalue evalue) {
                holder.setImageURI(R.id.article_evalue_img, Urls.getHeadUrl(evalue.getUid()));
                // An empty re_uname marks a top-level comment, which shows only the author;
                // otherwise the author and the replied-to user are joined in the name line.
                if (evalue.getRe_uname().equals("")) {
                    holder.setText(R.id.article_evalue_name, evalue.getUname());
                } else {
                    holder.setText(R.id.article_evalue_name, evalue.getUname() + " 回复了 " + evalue.getRe_uname());
                }
                holder.setText(R.id.article_evalue_time, StringUtils.getDateToString2(evalue.getAdd_time()));
                holder.setText(R.id.article_evalue_zan_num, "" + evalue.getZan());
                holder.setText(R.id.article_evalue_content, evalue.getInfo());
                holder.setOnClickListener(R.id.article_evalue_zan, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logged-out users are sent to the login screen and no request is made;
                        // the login flag defaults to false when it was never stored.
                        if (!(Boolean) SPUtils.get(application, "login", false)) {
                            Intent intent = new Intent(baseActivity, LoginFirstActivity.class);
                            startActivity(intent);
                        } else {
                            // The position is stored before the request so the code-39 handler
                            // knows which row to toggle.
                            zan_position = holder.getItemPosition();
                            setZan(evalue.getId());
                        }
                    }
                });
            }
        };
        lv_evalue.setAdapter(adapter);
        lv_evalue.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Row taps need a login too; a logged-in user gets a menu whose first item is
                // always a reply.
                if (!(Boolean) SPUtils.get(application, "login", false)) {
                    Intent intent = new Intent(baseActivity, LoginFirstActivity.class);
                    startActivity(intent);
                } else {
                    final ArticleEvalue evalue = list.get(position);
                    // The which indexes below follow the order of str_evalue_my and str_evalue, so
                    // reordering either array means changing its switch.
                    if (evalue.getUid().equals(user_id)) {
                        new MaterialDialog.Builder(getActivity())
                                .items(str_evalue_my)
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                        switch (which) {
                                            case 0:
                                                Intent intent = new Intent(getActivity(), ArticleEvalueActivity.class);
                                                intent.putExtra("from", 2);
                                                intent.putExtra("id", evalue.getId());
                                                // Request code 1 with "from" = 2 opens the editor as
                                                // a reply to this comment's id; ArticleActivity handles the result.
                                                getActivity().startActivityForResult(intent, 1);
                                                break;
                                            case 1:
                                                new MaterialDialog.Builder(getActivity())
                                                        .content("确定要删除这条评论吗？")
                                                        .positiveText("确定")
                                                        .negativeText("取消")
                                                        .onAny(new MaterialDialog.SingleButtonCallback() {
                                                            @Override
                                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                                // onAny fires for every button, so only the POSITIVE
                                                                // action stores the position and sends the delete;
                                                                // cancelling leaves the list untouched.
                                                                if (which.name().equals("POSITIVE")) {
                                                                    del_position = position;
                                                                    setDel(evalue.getId());
                                                                }
                                                            }
                                                        })
                                                        .show();
                                                break;
                                        }
                                    }
                                })
                                .show();
                    } else {
                        new MaterialDialog.Builder(getActivity())
                                .items(str_evalue)
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                        switch (which) {
                                            case 0:
                                                Intent intent = new Intent(getActivity(), ArticleEvalueActivity.class);
                                                intent.putExtra("from", 2);
                                                intent.putExtra("id", evalue.getId());
                                                getActivity().startActivityForResult(intent, 1);
                                                break;
                                            case 1:
                                                // The report screen receives the author name, the
                                                // comment id, the fixed type comment and the comment
                                                // text.
                                                Intent intent1 = new Intent(getActivity(), ReportActivity.class);
                                                intent1.putExtra("name", evalue.getUname());
                                                intent1.putExtra("id", evalue.getId());
                                                intent1.putExtra("type", "comment");
                                                intent1.putExtra("content", evalue.getInfo());
                                                startActivity(intent1);
                                                break;
                                        }
                                    }
                                })
                                .show();
                    }
                }
            }
        });
    }

    /**
     * Stores the requested page number for the reply handler, then asks for ten comments of this
     * article on that page; the reply returns as code 41.
     */
    public void loadData(int page_no) {
        this.page_no = page_no;
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", id);
        map.put("page_size", "10");
        map.put("page_no", page_no + "");
        getStringVolley("users/g-comment", map, 41);
    }

    /**
     * Sends a like request for one comment id; the count changes on screen only when code 39 comes
     * back.
     */
    private void setZan(String id) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", id);
        getStringVolley("users/zan-comment", map, 39);
    }

    /**
     * Deletes one comment by id; the row leaves the list only when code 42 comes back.
     */
    private void setDel(String id) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", id);
        getStringVolley("users/d-comment", map, 42);
    }

    /**
     * Requests the next page while p_no is below p_total. At or past the last page it reports no
     * more data (state 2).
     */
    public void loadMore() {
        if (page != null) {
            if (page.getP_no() < page.getP_total()) {
                loadData(page.getP_no() + 1);
            } else {
                ptrl.loadmoreFinish(2);
            }
        } else {
            // ptrl is null until initView runs, so this no-page branch checks it before finishing
            // the gesture.
            if (ptrl != null) {
                ptrl.loadmoreFinish(2);
            }
        }
    }

    /**
     * Menu labels for other users' comments (reply, report) and for the user's own comments
     * (reply, delete).
     */
    private String[] str_evalue = {"回复", "举报"};
    private String[] str_evalue_my = {"回复", "删除"};
}
