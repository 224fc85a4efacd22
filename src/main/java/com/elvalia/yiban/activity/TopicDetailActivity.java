/*
 * Shows one topic with its author header, bounty status, optional vote and a paged comment list,
 * and lets the user comment, like, vote, pick a good answer and share. onCreate reads the Topic
 * extra, starts the paged comment load and the full detail request, and binds the extra at once so
 * the header is filled before the detail reply arrives. Most requests go out through
 * getStringVolley with a numeric code, and the handler built in initHandler matches that code,
 * updates the shared lists evalues and voteInfos, and redraws through the adapters. The bounty
 * countdown timer and the vote adapters read the topic and vote fields, which the detail reply
 * replaces.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.ListCommonAdapter;
import com.elvalia.yiban.adapter.CommonAdapter2;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.event.ReplyCountEvent;
import com.elvalia.yiban.event.ZanEvent;
import com.elvalia.yiban.base.ApiRequest;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.ImageUrls;
import com.elvalia.yiban.base.RequestParams;
import com.elvalia.yiban.base.Urls;
import com.elvalia.yiban.model.Topic;
import com.elvalia.yiban.model.TopicDetail;
import com.elvalia.yiban.model.TopicEvalue;
import com.elvalia.yiban.model.TopicEvalueAll;
import com.elvalia.yiban.model.Vote;
import com.elvalia.yiban.model.VoteInfo;
import com.elvalia.yiban.utils.DateUtils;
import com.elvalia.yiban.utils.KeyboardUtils;
import com.elvalia.yiban.utils.SPUtils;
import com.elvalia.yiban.utils.StringUtils;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.MyMesureListView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCUltraHelper;
import com.umeng.socialize.media.UMImage;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click listener for the header widgets and the submit and share buttons; onClick
 * dispatches by view id and ignores every click while topic is null.
 */
public class TopicDetailActivity extends BaseActivity implements View.OnClickListener {

    private PtrClassicFrameLayout refreshLayout;
    private ListView listView;
    private EditText inputText;
    private TextView submitButton;
    private ImageView shareButton;

    private View headerView;
    private SimpleDraweeView headImage;
    private TextView nameText;
    private TextView departmentText;
    private TextView recommendText;
    private SimpleDraweeView coverImage;
    private TextView titleText;
    private TextView payStatusText;
    private TextView voteStatusText;
    private LinearLayout giftLayout;
    private TextView giftText;
    private TextView giftTimeText;
    private TextView giftMoneyText;
    private ImageView giftExplainIcon;
    private TextView contentText;
    private ImageView expandIcon;
    private RelativeLayout imageLayout;
    private SimpleDraweeView imageView;
    private TextView imageNumText;
    private LinearLayout voteLayout;
    private TextView voteTypeText;
    private MyMesureListView voteListView;
    private TextView voteButton;

    /**
     * Backing list of the comment adapter; entry i appears at list position i + 1, because the
     * header view occupies position 0.
     */
    private List<TopicEvalue> evalues = new ArrayList<>();
    /**
     * Options of the current vote, shared by both vote adapters, so whichever adapter voteListView
     * holds draws the same objects.
     */
    private List<VoteInfo> voteInfos = new ArrayList<>();

    /**
     * Starts as the intent extra and is replaced by the topic inside the detail reply (code 133).
     */
    private Topic topic;
    private TopicEvalueAll evalueAll;
    private TopicDetail topicDetail;
    private Vote vote;
    /**
     * Index into evalues of the comment last sent as good answer; case 138 marks that entry, so it
     * must still point at the same comment when the reply arrives.
     */
    private int selectedIndex;

    /**
     * Content longer than this many lines is clipped until the expand icon is tapped.
     */
    private int maxContentLines = 5;

    /**
     * Pads to at least two digits, so 5 shows as 05.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("00");

    private PayCountdownTimer payTimer;
    /**
     * 1 makes onTick print hours and minutes from a minute count; 0 makes it print minutes and
     * seconds. It is set just before each timer starts.
     */
    private int showHours = 0; // 是否显示小时

    /**
     * Paged comment data source; onLoaded writes the page from each result back into it.
     */
    private ApiRequest commentRequest;
    /**
     * Drives pull-to-refresh and paging over commentRequest; case 136 calls its refresh to show a
     * newly posted comment.
     */
    private MVCHelper<String> pageLoader;
    private CommonAdapter2 evalueAdapter;
    private ListCommonAdapter<VoteInfo> voteRadioAdapter;
    private ListCommonAdapter<VoteInfo> voteResultAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);
        // Must be read before the later steps, since loadComments, loadTopicDetail and
        // bindTopicData all read its id or fields.
        topic = (Topic) getIntent().getSerializableExtra("topic");
        // The handler has to exist before the first reply can arrive.
        initHandler();
        // Must come before loadComments, which needs evalueAdapter and refreshLayout.
        initViews();
        loadComments();
        loadTopicDetail();
        // Binds the extra right away; the detail reply rebinds with the full topic.
        bindTopicData();
    }

    private void initHandler() {
        // Every reply first closes any loading dialog, such as the ones shown by submitVote and
        // selectGoodComment, then the switch acts on the code that the request was sent with.
        requestHandler = new MyHandler(TopicDetailActivity.this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // Codes with no case here, such as 135 from likeComment, change nothing further in
                // this switch.
                switch (msg.what) {
                    case 133:
                        // Code 133 from loadTopicDetail: the detail replaces both topic and vote.
                        topicDetail = TopicDetail.getDetail((String) msg.obj);
                        topic = topicDetail.getTopic();
                        vote = topicDetail.getVote();
                        // An empty vote id is treated as no vote, so voteInfos and the vote list
                        // keep their previous content.
                        if (!vote.getId().equals("")) {
                            voteInfos.clear();
                            voteInfos.addAll(vote.getInfo());
                            // updateVoteView reads topic.getIs_vote, so topic has to be replaced
                            // before this call, as it is above.
                            updateVoteView();
                        }
                        bindTopicData();
                        break;
                    // Code 136 from submitComment: clear the input, hide the keyboard and reload
                    // the comments so the new one shows.
                    case 136:
                        ToastUtil.showShort(application, "评论成功");
                        inputText.setText("");
                        KeyboardUtils.hideSoftInput(inputText, application);
                        pageLoader.refresh();
                        break;
                    case 138:
                        // Code 138 from selectGoodComment; refresh set selectedIndex before
                        // sending the request.
                        evalues.get(selectedIndex).setIs_good(1);
                        evalueAdapter.notifyDataSetChanged();
                        break;
                    // Code 137 from submitVote: fetch fresh counts, which come back as code 140.
                    case 137:
                        ToastUtil.showShort(application, "投票成功");
                        loadVoteResult();
                        break;
                    case 140:
                        // This local shadows the field, hence the qualified assignment below; a
                        // null parse leaves the old vote and options untouched.
                        Vote vote = Vote.getDetail((String) msg.obj);
                        if (vote != null) {
                            TopicDetailActivity.this.vote = vote;
                            voteInfos.clear();
                            voteInfos.addAll(TopicDetailActivity.this.vote.getInfo());
                            updateVoteView();
                        }
                        break;
                    // Code -1 carries an error text, which is shown as a toast.
                    case -1:
                        ToastUtil.showShort(application, (String) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        };
    }


    /**
     * Finds the main views, sets up the pull-to-refresh header, inserts the topic header as list
     * position 0 and builds the comment adapter.
     */
    private void initViews() {
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.topic_detail_ptr);
        listView = (ListView) findViewById(R.id.topic_detail_list);
        inputText = (EditText) findViewById(R.id.topic_detail_et);
        submitButton = (TextView) findViewById(R.id.topic_detail_evalue);
        shareButton = (ImageView) findViewById(R.id.topic_detail_share);
        MaterialHeader materialHeader = new MaterialHeader(application);
        // The padding values are in pixels.
        materialHeader.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        materialHeader.setPadding(0, 45, 0, 30);
        materialHeader.setPtrFrameLayout(refreshLayout);
        // Each refresh keeps the header shown for at least 800 ms, and closing it takes 800 ms.
        refreshLayout.setLoadingMinTime(800);
        refreshLayout.setDurationToCloseHeader(800);
        refreshLayout.setHeaderView(materialHeader);
        refreshLayout.addPtrUIHandler(materialHeader);
        // Inflated without a parent so it can be added as a list header; initHeaderViews then
        // looks up its children.
        headerView = LayoutInflater.from(this).inflate(R.layout.head_topic_detail, null, false);
        // Added before setAdapter, so the header takes position 0, which the item click handler
        // offsets by one.
        listView.addHeaderView(headerView);
        initHeaderViews();
        submitButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // The adapter also receives the paging helper's raw results through notifyDataChanged,
        // which hands them to onLoaded.
        evalueAdapter = new CommonAdapter2(TopicDetailActivity.this, R.layout.item_topic_evalue, evalues) {
            @Override
            public Object getData() {
                return getPageKey();
            }

            public String getPageKey() {
                return null;
            }

            // A refresh replaces the list and a later page appends to it. The page from the result
            // is written back into commentRequest so the next request continues from there.
            public void onLoaded(String result, boolean refresh) {
                if (refresh) {
                    evalues.clear();
                }
                TopicDetailActivity.this.evalueAll = TopicEvalueAll.getAll(result);
                evalues.addAll(TopicDetailActivity.this.evalueAll.getList());
                commentRequest.setPage(evalueAll.getPage());
                evalueAdapter.notifyDataSetChanged();
            }

            @Override
            public boolean isEmpty() {
                // Always false, whatever evalues holds.
                return false;
            }

            @Override
            public void notifyDataChanged(Object data, boolean isRefresh) {
                onLoaded((String) data, isRefresh);
            }

            @Override
            public void convert(ViewHolder holder, Object data) {
                bindEvalue(holder, (TopicEvalue) data);
            }

            // Fills one comment row and wires its good-answer and like buttons to the comment
            // bound here.
            public void bindEvalue(final ViewHolder holder, final TopicEvalue evalue) {
                holder.setImageURI(R.id.topic_evalue_head, ImageUrls.getAvatarUrl(evalue.getUid()));
                // Uname is split on '|': the first part is the name and up to two more parts form
                // the department line, so 'A|B|C' gives name A and department 'B  C'.
                String[] users = evalue.getUname().split("\\|");
                holder.setText(R.id.topic_evalue_name, users[0]);
                if (users.length > 2) {
                    holder.setText(R.id.topic_evalue_department, users[1] + "  " + users[2]);
                } else if (users.length > 1) {
                    holder.setText(R.id.topic_evalue_department, users[1]);
                } else {
                    holder.setText(R.id.topic_evalue_department, "");
                }
                if (evalue.getIs_good() == 1) {
                    holder.setVisible(R.id.topic_evalue_good, true);
                } else {
                    holder.setVisible(R.id.topic_evalue_good, false);
                }
                holder.setText(R.id.topic_evalue_time, StringUtils.friendly_time(DateUtils.formatTime(evalue.getAdd_time())));
                holder.setText(R.id.topic_evalue_content, evalue.getText());
                holder.setText(R.id.topic_evalue_zan, evalue.getZanc() + "");
                if (evalue.getIs_zan() == 0) {
                    holder.setImageResource(R.id.topic_evalue_zan_img, R.mipmap.icon_topic_zan);
                } else {
                    holder.setImageResource(R.id.topic_evalue_zan_img, R.mipmap.icon_topic_zan_on);
                }
                if (evalue.getComcount() > 0) {
                    holder.setText(R.id.topic_evalue_num, evalue.getComcount() + "人评论>");
                } else {
                    holder.setText(R.id.topic_evalue_num, "回复>");
                }
                // The select button shows only when the viewer wrote the topic but not this
                // comment, and only while is_pay is 2.
                if (application.getLoginInfo().getUser_id().equals(topic.getUid())
                        && !application.getLoginInfo().getUser_id().equals(evalue.getUid())) { //楼主自己的评论不可选
                    if (topic.getIs_pay() == 2) {  //0 未悬赏 1 悬赏中 2 悬赏结束 3 悬赏结果公布
                        holder.setVisible(R.id.topic_evalue_select_rl, true);
                        if (evalue.getIs_good() == 1) {
                            holder.setText(R.id.topic_evalue_select, "已选择");
                        } else {
                            holder.setText(R.id.topic_evalue_select, "选为优质答案");
                        }
                    } else {
                        holder.setVisible(R.id.topic_evalue_select_rl, false);
                    }
                } else {
                    holder.setVisible(R.id.topic_evalue_select_rl, false);
                }
                // Listeners are set on every bind because the holder may be reused for another
                // comment.
                holder.setOnClickListener(R.id.topic_evalue_select, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (evalue.getIs_good() != 1) {
                            // The position is used directly by refresh as an index into evalues.
                            // Comments already marked good send nothing.
                            refresh("select", holder.getItemPosition());
                        }
                    }
                });
                holder.setOnClickListener(R.id.topic_evalue_zan_ll, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Likes only go one way, so a liked comment ignores taps. The count and
                        // icon change at once, before the request is sent, and no reply case
                        // undoes them.
                        if (evalue.getIs_zan() == 0) {
                            evalue.setIs_zan(1);
                            evalue.setZanc(evalue.getZanc() + 1);
                            holder.setImageResource(R.id.topic_evalue_zan_img, R.mipmap.icon_topic_zan_on);
                            holder.setText(R.id.topic_evalue_zan, evalue.getZanc() + "");
                            likeComment(evalue.getId());
                        }
                    }
                });
            }
        };
        listView.setAdapter(evalueAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header and comment rows start at 1, so position 3 opens
                // evalues.get(2).
                if (position > 0) {
                    Intent intent = new Intent(TopicDetailActivity.this, TopicReplyActivity.class);
                    intent.putExtra("topic", topic);
                    intent.putExtra("evalue", (Serializable) evalues.get(position - 1));
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Looks up the header's children and builds two vote adapters over the same voteInfos list,
     * one for choosing and one for results.
     */
    private void initHeaderViews() {
        headImage = (SimpleDraweeView) headerView.findViewById(R.id.topic_detail_head);
        nameText = (TextView) headerView.findViewById(R.id.topic_detail_name);
        departmentText = (TextView) headerView.findViewById(R.id.topic_detail_department);
        recommendText = (TextView) headerView.findViewById(R.id.topic_detail_recommend);
        coverImage = (SimpleDraweeView) headerView.findViewById(R.id.topic_detail_cover);
        titleText = (TextView) headerView.findViewById(R.id.topic_detail_title);
        payStatusText = (TextView) headerView.findViewById(R.id.topic_detail_ispay);
        voteStatusText = (TextView) headerView.findViewById(R.id.topic_detail_isvote);
        giftLayout = (LinearLayout) headerView.findViewById(R.id.topic_detail_gift_ll);
        giftText = (TextView) headerView.findViewById(R.id.topic_detail_gift_text);
        giftTimeText = (TextView) headerView.findViewById(R.id.topic_detail_gift_time);
        giftMoneyText = (TextView) headerView.findViewById(R.id.topic_detail_gift_money);
        giftExplainIcon = (ImageView) headerView.findViewById(R.id.topic_detail_gift_explain);
        contentText = (TextView) headerView.findViewById(R.id.topic_detail_content);
        expandIcon = (ImageView) headerView.findViewById(R.id.topic_detail_open);
        imageLayout = (RelativeLayout) headerView.findViewById(R.id.topic_detail_img_rl);
        imageView = (SimpleDraweeView) headerView.findViewById(R.id.topic_detail_img);
        imageNumText = (TextView) headerView.findViewById(R.id.topic_detail_img_num);
        voteLayout = (LinearLayout) headerView.findViewById(R.id.topic_detail_vote_ll);
        voteTypeText = (TextView) headerView.findViewById(R.id.topic_detail_vote_type);
        voteListView = (MyMesureListView) headerView.findViewById(R.id.topic_detail_vote_list);
        voteButton = (TextView) headerView.findViewById(R.id.topic_detail_vote);

        headImage.setOnClickListener(this);
        coverImage.setOnClickListener(this);
        giftText.setOnClickListener(this);
        giftExplainIcon.setOnClickListener(this);
        expandIcon.setOnClickListener(this);
        imageLayout.setOnClickListener(this);
        voteButton.setOnClickListener(this);

        voteRadioAdapter = new ListCommonAdapter<VoteInfo>(TopicDetailActivity.this, R.layout.item_topic_detail_vote, voteInfos) {
            @Override
            public void convert(final ViewHolder holder, final VoteInfo info) {
                if (info.getIs_vote() == 1) {
                    holder.setImageResource(R.id.topic_detail_vote_img, R.mipmap.radio_topic_on);
                } else {
                    holder.setImageResource(R.id.topic_detail_vote_img, R.mipmap.radio_topic_off);
                }
                holder.setText(R.id.topic_detail_vote_text, info.getName());
                holder.setOnClickListener(R.id.topic_detail_vote_ll, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Mod 0 is single choice: the tapped option is set and every other option
                        // cleared. Otherwise the tapped option toggles. Only local state changes
                        // here; submitVote later sends the names marked 1.
                        if (vote.getMod() == 0) {
                            voteInfos.get(holder.getItemPosition()).setIs_vote(1);
                            for (int i = 0; i < voteInfos.size(); i++) {
                                if (i != holder.getItemPosition()) {
                                    voteInfos.get(i).setIs_vote(0);
                                }
                            }
                        } else {
                            if (voteInfos.get(holder.getItemPosition()).getIs_vote() == 0) {
                                voteInfos.get(holder.getItemPosition()).setIs_vote(1);
                            } else {
                                voteInfos.get(holder.getItemPosition()).setIs_vote(0);
                            }
                        }
                        // Redraws all rows so options cleared by a single-choice tap turn off too.
                        notifyDataSetChanged();
                    }
                });
            }
        };
        voteResultAdapter = new ListCommonAdapter<VoteInfo>(TopicDetailActivity.this, R.layout.item_topic_detail_choose, voteInfos) {
            @Override
            public void convert(ViewHolder holder, final VoteInfo info) {
                holder.setText(R.id.topic_detail_choose_text, info.getName());
                // Percent is a fraction and the cast truncates, so 0.456 gives both progress and
                // label 45.
                holder.setProgress(R.id.topic_detail_choose_progress, (int) (info.getPercent() * 100.0F));
                holder.setText(R.id.topic_detail_choose_num, info.getNum() + "人");
                holder.setText(R.id.topic_detail_choose_percent, (int) (info.getPercent() * 100.0F) + "%");
            }
        };
    }

    /**
     * Writes the topic fields into the header. It runs from onCreate, from the detail reply and
     * when the countdown ends, so each branch sets visibility both ways instead of relying on the
     * initial state.
     */
    private void bindTopicData() {
        headImage.setImageURI(Uri.parse(ImageUrls.getAvatarUrl(topic.getUid())));
        // Same split rule as the comment rows: name first, then up to two parts joined for the
        // department line.
        String[] users = topic.getUinfo().split("\\|");
        nameText.setText(users[0]);
        if (users.length > 2) {
            departmentText.setText(users[1] + "  " + users[2]);
        } else if (users.length > 1) {
            departmentText.setText(users[1]);
        } else {
            departmentText.setText("");
        }
        if (topic.getIs_recom() == 0) {
            recommendText.setVisibility(View.GONE);
        } else {
            recommendText.setVisibility(View.VISIBLE);
        }
        // An empty cover string hides the image.
        if (topic.getCover().equals("")) {
            coverImage.setVisibility(View.GONE);
        } else {
            coverImage.setVisibility(View.VISIBLE);
            coverImage.setImageURI(Uri.parse(ImageUrls.getImageUrl(topic.getCover())));
        }
        titleText.setText(topic.getTitle());
        // bind gift
        // 0 未悬赏 1 悬赏中 2 悬赏结束 3 悬赏结果公布
        switch (topic.getIs_pay()) {
            case 0:
                giftLayout.setVisibility(View.GONE);
                payStatusText.setVisibility(View.GONE);
                break;
            case 1:
                giftLayout.setVisibility(View.VISIBLE);
                payStatusText.setVisibility(View.VISIBLE);
                giftTimeText.setVisibility(View.VISIBLE);
                giftMoneyText.setVisibility(View.VISIBLE);
                giftExplainIcon.setVisibility(View.VISIBLE);
                giftText.setText("距离悬赏结束还有");
                giftMoneyText.setText("悬赏金额" + topic.getPay() + "元");
                startPayCountdown();
                break;
            case 2:
                giftLayout.setVisibility(View.VISIBLE);
                payStatusText.setVisibility(View.VISIBLE);
                giftTimeText.setVisibility(View.GONE);
                giftMoneyText.setVisibility(View.VISIBLE);
                giftExplainIcon.setVisibility(View.VISIBLE);
                giftText.setText("悬赏已结束，等待作者确认");
                break;
            case 3:
                giftLayout.setVisibility(View.VISIBLE);
                payStatusText.setVisibility(View.VISIBLE);
                giftTimeText.setVisibility(View.GONE);
                giftMoneyText.setVisibility(View.GONE);
                giftExplainIcon.setVisibility(View.GONE);
                giftText.setText("悬赏已结束，点击查看详情>");
                break;
            default:
                break;
        }
        // bind vote
        if (topic.getIs_vote() == 0) {
            voteStatusText.setVisibility(View.GONE);
            voteLayout.setVisibility(View.GONE);
        } else {
            voteStatusText.setVisibility(View.VISIBLE);
            voteLayout.setVisibility(View.VISIBLE);
        }
        // bind content
        contentText.setText(topic.getContent());
        // Line count is known only after layout, so the check is posted to run once the text has
        // been measured.
        contentText.post(new Runnable() {
            @Override
            public void run() {
                // Clipping is applied on each bind; tapping the expand icon lifts the limit to the
                // full line count.
                if (contentText.getLineCount() > maxContentLines) {
                    contentText.setMaxLines(maxContentLines);
                    expandIcon.setVisibility(View.VISIBLE);
                } else {
                    expandIcon.setVisibility(View.GONE);
                }
            }
        });
        // bind image
        if (topic.getFiles().equals("")) {
            imageLayout.setVisibility(View.GONE);
        } else {
            imageLayout.setVisibility(View.VISIBLE);
            imageView.setImageURI(Uri.parse(ImageUrls.getImageUrl(topic.getFiles().split(",")[0])));
            imageNumText.setText(topic.getFiles().split(",").length + "");
        }
    }

    /**
     * Chooses the adapter for the vote list. If any option is already marked voted, results show
     * and the button is hidden; otherwise a topic with is_vote 1 gets the choice list and a
     * visible button, and any other topic shows results. It runs only from the reply cases, so
     * taps in the choice list never swap adapters.
     */
    private void updateVoteView() {
        if (vote.getMod() == 0) {
            voteTypeText.setText("单选");
        } else {
            voteTypeText.setText("多选");
        }
        for (int i = 0; i < voteInfos.size(); i++) {
            if (voteInfos.get(i).getIs_vote() == 1) {
                voteListView.setAdapter(voteResultAdapter);
                // INVISIBLE keeps the button's space in the layout.
                voteButton.setVisibility(View.INVISIBLE);
                return;
            }
        }
        if (topic.getIs_vote() == 1) {
            voteListView.setAdapter(voteRadioAdapter);
            voteButton.setVisibility(View.VISIBLE);
        } else {
            voteListView.setAdapter(voteResultAdapter);
            voteButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the time left until pay_time. At 24 hours or more the text is a fixed day and hour
     * count with no timer; below that a ticking timer updates the text.
     */
    private void startPayCountdown() {
        // A countdown started by an earlier bind stops before the topic's own end is shown.
        if (payTimer != null) {
            payTimer.cancel();
        }
        if (!(topic.getPay_time() + "").equals("")) {
            String datetime = DateUtils.formatTime(topic.getPay_time());
            int hour = DateUtils.hoursUntil(datetime);
            Log.v("hour", hour + "");
            int min = DateUtils.minutesUntil(datetime);
            int sec = DateUtils.secondsUntil(datetime);
            // Example: 50 hours gives 2 days and 2 hours.
            if (hour >= 24) {
                giftTimeText.setText((hour / 24) + "天" + (hour % 24) + "小时");
            } else if (hour < 24 && hour > 0) {
                showHours = 1;
                payTimer = new PayCountdownTimer(min * 60 * 1000, 1000 * 60);
                payTimer.start();
            } else {
                showHours = 0;
                payTimer = new PayCountdownTimer(sec * 1000, 1000);
                payTimer.start();
            }
        }
    }

    /**
     * Builds the comment request for page 1 with 20 per page and hands it, with evalueAdapter, to
     * the paging helper; refresh starts the first load, whose result reaches onLoaded.
     */
    private void loadComments() {
        Map<String, String> params = new HashMap<>();
        params.put("topic_id", topic.getId());
        params.put("page_size", "20");
        params.put("page_no", "1");
        commentRequest = new ApiRequest(new RequestParams("users/one-topic-comment",
                params, 139, 0), application);
        pageLoader = new MVCUltraHelper<>(refreshLayout);
        pageLoader.setDataSource(commentRequest);
        pageLoader.setAdapter(evalueAdapter);
        pageLoader.refresh();
    }

    /**
     * The reply comes back tagged 133 and is handled in initHandler.
     */
    private void loadTopicDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("id", topic.getId());
        getStringVolley("users/g-one-topic", params, 133);
    }

    /**
     * Sends the trimmed input as a top-level comment, with comment_id 0; onClick has already
     * turned away empty text.
     */
    private void submitComment() {
        Map<String, String> params = new HashMap<>();
        params.put("text", inputText.getText().toString().trim());
        params.put("comment_id", "0");
        params.put("topic_id", topic.getId());
        getStringVolley("users/comment-topic", params, 136);
    }

    /**
     * Joins the names of options marked 1 with commas and removes the trailing comma, so options A
     * and C send 'A,C'. The handler closes the loading dialog on the reply.
     */
    private void submitVote() {
        Map<String, String> params = new HashMap<>();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < voteInfos.size(); i++) {
            if (voteInfos.get(i).getIs_vote() == 1) {
                builder.append(voteInfos.get(i).getName() + ",");
            }
        }
        // With nothing marked, a toast is shown and no request is sent.
        if (builder.length() == 0) {
            ToastUtil.showShort(application, "请至少选择一个选项");
            return;
        }
        builder.deleteCharAt(builder.lastIndexOf(","));
        params.put("vote_info", builder.toString());
        params.put("topic_id", topic.getId());
        getStringVolley("users/vote-topic", params, 137);
        showLoadingDialog();
    }

    private void loadVoteResult() {
        Map<String, String> params = new HashMap<>();
        params.put("topic_id", topic.getId());
        getStringVolley("users/one-topic-vote", params, 140);
    }

    /**
     * Sent with code 135, which has no handler case, so the count the tap already raised stays as
     * it is.
     */
    private void likeComment(String comment_id) {
        Map<String, String> params = new HashMap<>();
        params.put("comment_id", comment_id);
        params.put("topic_id", topic.getId());
        getStringVolley("users/topic-comment-zan", params, 135);
    }

    /**
     * Shows the loading dialog after queuing the request; the handler dismisses it when the reply
     * arrives.
     */
    private void selectGoodComment(String comment_id) {
        Map<String, String> params = new HashMap<>();
        params.put("comment_id", comment_id); //被选为优质回复的评论
        params.put("topic_id", topic.getId());
        getStringVolley("users/topic-comment-good", params, 138);
        showLoadingDialog();
    }

    @Override
    public void refresh(Object... args) {
        switch ((String) args[0]) {
            case "select":
                selectedIndex = (Integer) args[1];
                selectGoodComment(evalues.get(selectedIndex).getId());
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (topic != null) {
            switch (v.getId()) {
                case R.id.topic_detail_head:
                    // Only doctor authors open a profile, and tapping any other author does
                    // nothing. The viewer's own profile opens when the stored user type is '1' and
                    // the stored id matches the author.
                    if (topic.getUtype() == 1) { //utype 作者类型 1=医生
                        if (((String) SPUtils.get(application, "login_user_type", "")).equals("1")
                                && ((String) SPUtils.get(application, "login_user_id", "")).equals(topic.getUid())) { //自己是医生
                            startActivity(new Intent(TopicDetailActivity.this, DoctorHomeMyActivity.class));
                        } else { //自己不是医生或者不是自己查看别的医生
                            Intent intent = new Intent(TopicDetailActivity.this, DoctorHomeActivity.class);
                            intent.putExtra("id", topic.getUid());
                            startActivity(intent);
                        }
                    }
                    break;
                case R.id.topic_detail_cover:
                    mPopUtils.initPopPhoto(new String[]{topic.getCover()}).showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                    break;
                case R.id.topic_detail_gift_text:
                    // Only after results are published (state 3) does the gift text open the
                    // result page.
                    if (topic.getIs_pay() == 3) {
                        Intent intent = new Intent(TopicDetailActivity.this, TopicResultActivity.class);
                        intent.putExtra("topic", topic);
                        startActivity(intent);
                    }
                    break;
                case R.id.topic_detail_gift_explain:
                    startActivity(new Intent(TopicDetailActivity.this, TopicExplainActivity.class));
                    break;
                case R.id.topic_detail_open:
                    // Lifts the clip set after layout, up to the full line count.
                    contentText.setMaxLines(contentText.getLineCount());
                    expandIcon.setVisibility(View.GONE);
                    break;
                case R.id.topic_detail_img_rl:
                    mPopUtils.initPopPhoto(topic.getFiles().split(",")).showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                    break;
                case R.id.topic_detail_evalue:
                    // A user who is not logged in goes to the login screen instead of posting.
                    if (!(Boolean) SPUtils.get(application, "login", false)) {
                        startActivity(new Intent(TopicDetailActivity.this, LoginFirstActivity.class));
                    } else {
                        if (inputText.getText().toString().trim().equals("")) {
                            ToastUtil.showShort(application, "评论内容不能为空");
                            return;
                        } else {
                            submitComment();
                        }
                    }
                    break;
                case R.id.topic_detail_vote:
                    if (!(Boolean) SPUtils.get(application, "login", false)) {
                        startActivity(new Intent(TopicDetailActivity.this, LoginFirstActivity.class));
                    } else {
                        // At least one option must be marked before submitVote runs.
                        for (int i = 0; i < voteInfos.size(); i++) {
                            if (voteInfos.get(i).getIs_vote() == 1) {
                                submitVote();
                                return;
                            }
                        }
                        ToastUtil.showShort(application, "请至少选择一个选项");
                    }
                    break;
                case R.id.topic_detail_share:
                    share(this, topic);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 分享话题：标题、内容、封面（话题详情与回复页共用）
     */
    static void share(BaseActivity activity, Topic topic) {
        // The app icon is used when the cover is empty and the cover image otherwise; the shared
        // link ends with the stored invite code.
        UMImage image = new UMImage(activity, R.mipmap.ic_launcher);
        if (!topic.getCover().equals("")) {
            image = new UMImage(activity, Urls.getImgUrlNormal(topic.getCover()));
        }
        activity.shareUm(topic.getTitle(), topic.getContent(), image, Urls.URL_INVITE + SPUtils.get(activity, "login_invite_code", ""));
    }

    @Override
    public void finish() {
        super.finish();
        if (payTimer != null) {
            payTimer.cancel();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReplyCountEvent event) {
        for (int i = 0; i < evalues.size(); i++) {
            if (evalues.get(i).getId().equals(event.getCommentId())) {
                evalues.get(i).setComcount(event.getCount());
            }
        }
        evalueAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ZanEvent event) {
        for (int i = 0; i < evalues.size(); i++) {
            if (evalues.get(i).getId().equals(event.getCommentId())) {
                evalues.get(i).setIs_zan(1);
                evalues.get(i).setZanc(evalues.get(i).getZanc() + 1);
            }
        }
        evalueAdapter.notifyDataSetChanged();
    }

    /**
     * Counts down the bounty; only startPayCountdown creates it, after setting showHours and
     * cancelling any earlier timer.
     */
    class PayCountdownTimer extends CountDownTimer {

        public PayCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When time runs out the topic moves to state 2 locally and the header rebinds, which
            // hides the countdown text.
            topic.setIs_pay(2);
            bindTopicData();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Both values truncate, so 5,399,000 ms gives 5399 seconds and 89 minutes, shown in
            // hour mode as 01 hours and 29 minutes.
            int secondi = (int) (millisUntilFinished / 1000);
            int minutei = (int) (millisUntilFinished / (1000 * 60));

            if (showHours > 0) {
                giftTimeText.setText(decimalFormat.format(minutei / 60) + "小时"
                        + decimalFormat.format(minutei % 60) + "分");
            } else {
                giftTimeText.setText(decimalFormat.format(secondi / 60) + "分"
                        + decimalFormat.format(secondi % 60) + "秒");
            }
        }
    }

}
