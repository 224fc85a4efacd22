/*
 * Shows one comment of a topic with its replies under it, and lets the user reply, like, report
 * and share. The opened comment from the "evalue" extra fills a list header. loadComments pages
 * the replies from the server through an MVCHelper into CommonAdapter2, whose notifyDataChanged
 * parses each page and posts the reply count on EventBus. Replies, likes and reports go out
 * through getStringVolley and are answered in the handler from createHandler under tags 136, 135
 * and 143. replyTargetId starts as the opened comment's id, a reply's Reply action swaps in that
 * reply's id, and a successful post or a tap on the header restores the opened comment's id.
 */
package com.elvalia.yiban.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.adapter.CommonAdapter2;
import com.elvalia.yiban.event.ReplyCountEvent;
import com.elvalia.yiban.event.ZanEvent;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.ApiRequest;
import com.elvalia.yiban.base.RequestParams;
import com.elvalia.yiban.base.ImageUrls;
import com.elvalia.yiban.model.Topic;
import com.elvalia.yiban.model.TopicEvalue;
import com.elvalia.yiban.model.TopicEvalueAll;
import com.elvalia.yiban.utils.KeyboardUtils;
import com.elvalia.yiban.utils.DateUtils;
import com.elvalia.yiban.utils.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCUltraHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 描述 话题回复
 */

public class TopicReplyActivity extends BaseActivity implements View.OnClickListener {

    private PtrClassicFrameLayout refreshLayout;
    private View headerView;
    private ListView replyList;

    private SimpleDraweeView evalueHead;
    private TextView evalueName;
    private TextView evalueDepartment;
    private TextView evalueTime;
    private TextView evalueContent;
    private TextView evalueReport;
    private TextView evalueZanCount;
    private ImageView evalueZanIcon;
    private LinearLayout evalueZanLayout;
    private ImageView shareButton;
    private EditText inputText;
    private TextView submitButton;

    private CommonAdapter2 adapter;
    private List<TopicEvalue> replies = new ArrayList<>();
    private String replyTargetId = "";//评论目标：是话题，还是对某一条评论
    private Topic topic;//话题
    private TopicEvalue evalue;//点击的评论项
    private String zanCommentId = "";//最近一次点赞的评论

    /**
     * Drives pull-to-refresh and paging, feeding the pages from pageHelper into adapter.
     */
    private MVCHelper<String> loader;
    private ApiRequest pageHelper;//分页数据管理
    /**
     * Last parsed page. Its page info is handed back to pageHelper for the next load.
     */
    private TopicEvalueAll evalueAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_reply);
        // If this extra is missing, topic stays null and onClick ignores every tap on this
        // screen's buttons.
        topic = (Topic) getIntent().getSerializableExtra("topic");
        // This extra must be present: its id seeds replyTargetId, and it fills the header and
        // every request's topic id.
        evalue = (TopicEvalue) getIntent().getSerializableExtra("evalue");
        replyTargetId = evalue.getId();

        // initViews builds the adapter and the refresh layout that loadComments hands to the
        // loader, so it must run first.
        createHandler();
        initViews();
        loadComments();
    }

    @Override
    public void refresh(Object... args) {
        // A first argument of "report" carries the reason text and then the comment id to
        // reportComment; any other tag is ignored.
        switch ((String) args[0]) {
            case "report":
                reportComment((String) args[1], (String) args[2]);
                break;
        }
    }

    private void initViews() {
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.topic_reply_ptr);
        replyList = (ListView) findViewById(R.id.topic_reply_list);
        inputText = (EditText) findViewById(R.id.topic_reply_et);
        submitButton = (TextView) findViewById(R.id.topic_reply_evalue);
        shareButton = (ImageView) findViewById(R.id.topic_reply_share);
        // The pull header is both the header view and a UI handler, so it animates with the pull.
        // Loading shows for at least 800 ms and the header takes 800 ms to close.
        MaterialHeader header = new MaterialHeader(application);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, 45, 0, 30);
        header.setPtrFrameLayout(refreshLayout);
        refreshLayout.setLoadingMinTime(800);
        refreshLayout.setDurationToCloseHeader(800);
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);

        // The opened comment is the list's header, so list position 0 is that header and replies
        // start at position 1.
        headerView = LayoutInflater.from(this).inflate(R.layout.head_topic_reply, null, false);
        replyList.addHeaderView(headerView);

        bindHeaderView();

        submitButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        // The adapter is the loader's data sink: notifyDataChanged receives the raw response of
        // each page.
        adapter = new CommonAdapter2<TopicEvalue>(this, R.layout.item_topic_reply, replies) {
            @Override
            public void notifyDataChanged(String t, boolean isReload) {
                // A reload clears the old replies, while loading the next page appends to them.
                if (isReload) replies.clear();
                evalueAll = TopicEvalueAll.getAll(t);
                replies.addAll(evalueAll.getList());
                // Returns the page info so that the next load asks for the following page.
                pageHelper.setPage(evalueAll.getPage());
                adapter.notifyDataSetChanged();
                // Posts the opened comment's id with the row total from the page info, on every
                // page load.
                EventBus.getDefault().post(new ReplyCountEvent(evalue.getId(), evalueAll.getPage().getRows()));
            }

            @Override
            public String getData() {
                return null;
            }

            @Override
            public boolean isEmpty() {
                return false;
            }

            @Override
            public void convert(final ViewHolder mholder, final TopicEvalue t) {
                mholder.setImageURI(R.id.topic_reply_head, ImageUrls.getAvatarUrl(t.getUid()));
                // The user name holds fields split by '|'; only the first is shown.
                mholder.setText(R.id.topic_reply_name, t.getUname().split("\\|")[0]);
                // A re_uid of "0" hides the reply-to row; any other value shows re_uname there.
                if (t.getRe_uid().equals("0")) {
                    mholder.setVisible(R.id.topic_reply_nameto_ll, false);
                } else {
                    mholder.setVisible(R.id.topic_reply_nameto_ll, true);
                    mholder.setText(R.id.topic_reply_nameto, t.getRe_uname());
                }
                if (t.getIs_zan() == 0) {
                    mholder.setImageResource(R.id.topic_reply_zan_img, R.mipmap.icon_topic_zan);
                } else {
                    mholder.setImageResource(R.id.topic_reply_zan_img, R.mipmap.icon_topic_zan_on);
                }
                mholder.setText(R.id.topic_reply_zan, t.getZanc() + "");
                mholder.setText(R.id.topic_reply_content, t.getText());
                mholder.setText(R.id.topic_reply_time, DateUtils.format(DateUtils.parse(t.getAdd_time())));
                // Likes only go one way. For example, zanc 4 and is_zan 0 become 5 and 1 on the
                // first tap, and the icon and count change before the request goes out. Later taps
                // do nothing.
                mholder.setOnClickListener(R.id.topic_reply_zan_ll, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (t.getIs_zan() == 0) {
                            t.setIs_zan(1);
                            t.setZanc(t.getZanc() + 1);
                            mholder.setImageResource(R.id.topic_reply_zan_img, R.mipmap.icon_topic_zan_on);
                            mholder.setText(R.id.topic_reply_zan, t.getZanc() + "");
                            zanComment(t.getId());
                        }
                    }
                });
                mholder.setOnClickListener(R.id.topic_reply_report, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same report input as the header's, but it carries this reply's id
                        // instead of the opened comment's.
                        mDialogUtils.showInput("report", "举报", "请填写举报原因", "", 100, t.getId(), false);
                    }
                });
                mholder.setOnClickListener(R.id.topic_reply_reply, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Points the next post at this reply and names its author in the hint.
                        inputText.setHint("回复 " + t.getUname().split("\\|")[0]);
                        replyTargetId = t.getId();
                        KeyboardUtils.showSoftInput(inputText, application);
                        inputText.requestFocus();
                    }
                });
            }
        };
        replyList.setAdapter(adapter);
        replyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header. Tapping it clears the hint and points the next post
                // back at the opened comment.
                if (position == 0) {
                    inputText.setHint("");
                    replyTargetId = evalue.getId();
                    KeyboardUtils.showSoftInput(inputText, application);
                }
            }
        });
    }

    private void bindHeaderView() {
        evalueHead = (SimpleDraweeView) headerView.findViewById(R.id.topic_reply_evalue_head);
        evalueName = (TextView) headerView.findViewById(R.id.topic_reply_evalue_name);
        evalueDepartment = (TextView) headerView.findViewById(R.id.topic_reply_evalue_department);
        evalueTime = (TextView) headerView.findViewById(R.id.topic_reply_evalue_time);
        evalueContent = (TextView) headerView.findViewById(R.id.topic_reply_evalue_content);
        evalueReport = (TextView) headerView.findViewById(R.id.topic_reply_evalue_report);
        evalueZanCount = (TextView) headerView.findViewById(R.id.topic_reply_evalue_zan);
        evalueZanIcon = (ImageView) headerView.findViewById(R.id.topic_reply_evalue_zan_img);
        evalueZanLayout = (LinearLayout) headerView.findViewById(R.id.topic_reply_evalue_zan_ll);
        evalueHead.setImageURI(Uri.parse(ImageUrls.getAvatarUrl(evalue.getUid())));
        // One name part shows only the name. Two parts add the second as department. Three or more
        // join the second and third with two spaces; for example, "A|B|C" gives name A and
        // department "B  C".
        String[] users = evalue.getUname().split("\\|");
        evalueName.setText(users[0]);
        if (users.length > 2) {
            evalueDepartment.setText(users[1] + "  " + users[2]);
        } else if (users.length > 1) {
            evalueDepartment.setText(users[1]);
        } else {
            evalueDepartment.setText("");
        }
        evalueTime.setText(DateUtils.format(DateUtils.parse(evalue.getAdd_time())));
        evalueContent.setText(evalue.getText());
        evalueZanCount.setText(evalue.getZanc() + "");
        if (evalue.getIs_zan() == 0) {
            evalueZanIcon.setImageResource(R.mipmap.icon_topic_zan);
        } else {
            evalueZanIcon.setImageResource(R.mipmap.icon_topic_zan_on);
        }

        // The header's report and like taps are handled in onClick.
        evalueReport.setOnClickListener(this);
        evalueZanLayout.setOnClickListener(this);
    }

    private void loadComments() {
        // Asks for the first page of 20 replies to the opened comment; pageHelper then keeps track
        // of later pages.
        Map<String, String> map = new HashMap();
        map.put("topic_id", evalue.getTid());
        map.put("comment_id", evalue.getId());
        map.put("page_size", "20");
        map.put("page_no", "1");
        pageHelper = new ApiRequest(new RequestParams("users/one-topic-comment", map, 139, 0), application);
        // The loader ties together the pull layout, the data source and the adapter. refresh
        // starts the first load, whose response reaches adapter.notifyDataChanged.
        loader = new MVCUltraHelper<>(refreshLayout);
        loader.setDataSource(pageHelper);
        loader.setAdapter(adapter);
        loader.refresh();
    }

    /**
     * 评论话题
     */
    private void submitComment() {
        // Posts the trimmed text to replyTargetId, which is either the opened comment or a chosen
        // reply. onClick has already refused empty text. The answer comes under tag 136.
        Map<String, String> map = new HashMap<>();
        map.put("text", inputText.getText().toString().trim());
        map.put("comment_id", replyTargetId);
        map.put("topic_id", evalue.getTid());
        getStringVolley("users/comment-topic", map, 136);
    }


    /**
     * 评论点赞
     */
    private void zanComment(String comment_id) {
        Map<String, String> map = new HashMap<>();
        // Remembers which comment was liked so that message 135 can tell a like of the opened
        // comment from a like of a reply.
        zanCommentId = comment_id;
        map.put("comment_id", comment_id);
        map.put("topic_id", evalue.getTid());
        getStringVolley("users/topic-comment-zan", map, 135);
    }

    /**
     * 举报评论
     */
    private void reportComment(String text, String cid) {
        // Reports comment cid in this topic with the user's reason text. Success shows a toast
        // under tag 143.
        Map<String, String> map = new HashMap<>();
        map.put("cid", cid);
        map.put("tid", evalue.getTid());
        map.put("info", text);
        getStringVolley("users/report-comment-topic", map, 143);
    }

    @Override
    public void onClick(View v) {
        if (topic != null) {
            switch (v.getId()) {
                case R.id.topic_reply_evalue://提交评论
                    // The text is trimmed first, so whitespace alone counts as empty.
                    if (inputText.getText().toString().trim().equals("")) {
                        ToastUtil.showShort(application, "评论内容不能为空");
                    } else {
                        submitComment();
                    }
                    break;
                case R.id.topic_reply_share:
                    TopicDetailActivity.share(this, topic);
                    break;
                case R.id.topic_reply_evalue_report:
                    mDialogUtils.showInput("report", "举报", "请填写举报原因", "", 100, evalue.getId(), false);
                    break;
                case R.id.topic_reply_evalue_zan_ll:
                    // Same one-way like as for replies: the header updates at once, and the
                    // request goes out only on the first tap.
                    if (evalue.getIs_zan() == 0) {
                        evalue.setIs_zan(1);
                        evalue.setZanc(evalue.getZanc() + 1);
                        evalueZanIcon.setImageResource(R.mipmap.icon_topic_zan_on);
                        evalueZanCount.setText(evalue.getZanc() + "");
                        zanComment(evalue.getId());
                    }
                    break;
            }
        }
    }


    private void createHandler() {
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Every answer, errors included, dismisses the loading dialog first.
                if (loadingDialog != null) loadingDialog.dismiss();
                switch (msg.what) {
                    case -1:
                        ToastUtil.showShort(application, (String) msg.obj);
                        break;
                    // After a successful post, the input is reset, the target goes back to the
                    // opened comment, and the list reloads. The reload replaces the replies and
                    // posts the new count.
                    case 136:
                        ToastUtil.showShort(application, "评论成功");
                        inputText.setText("");
                        inputText.setHint("参与话题......");
                        inputText.clearFocus();
                        replyTargetId = evalue.getId();
                        KeyboardUtils.hideSoftInput(inputText, application);
                        loader.refresh();
                        break;
                    case 135:
                        // Only a like of the opened comment posts ZanEvent with its id; a reply's
                        // like does not.
                        if (evalue.getIs_zan() == 1 && evalue.getId().equals(zanCommentId)) {
                            EventBus.getDefault().post(new ZanEvent(evalue.getId()));
                        }
                        break;
                    case 143:
                        ToastUtil.showShort(application, "举报成功");
                        break;
                }
            }
        };
    }
}
