/*
 * Lets the user write a topic with a title, body text, up to ten pictures and optional vote
 * options, then publishes it either free or as a paid topic. Pictures upload one at a time in a
 * chain. onActivityResult adds an empty FileImage for each picked path, uploadNextImage sends the
 * first entry that has no file_id, and handler case 8 stores the result and calls uploadNextImage
 * again. A publish tap made while uploads are outstanding sets submitPending, and the chain calls
 * payOrPublish when it runs out of work. payOrPublish then posts a free topic or pays from the
 * balance, WeChat or Alipay, and each response comes back to the handler under the code its
 * request was sent with. imagePaths and images share indexes, and imagePaths carries one extra ""
 * entry for the add tile while there is room for more pictures.
 */
package com.elvalia.yiban.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.ListCommonAdapter;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.event.PayResultEvent;
import com.elvalia.yiban.event.TopicRefreshEvent;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.model.FileImage;
import com.elvalia.yiban.model.MyAccount;
import com.elvalia.yiban.model.PayResult;
import com.elvalia.yiban.model.TopicPay;
import com.elvalia.yiban.utils.ImageUtils;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.AutoRadioGroup;
import com.elvalia.yiban.view.MyMesureGridView;
import com.elvalia.yiban.view.MyMesureListView;
import com.elvalia.yiban.view.multiimage.MultiImageSelector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles clicks and touches for its own views. requestHandler, loadingDialog, mDialogUtils,
 * application, getStringVolley and uploadImage are inherited from BaseActivity.
 */
public class PublishTopicActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener{

    private TextView typeText,publishButton;
    private LinearLayout payWarningLayout;
    private ImageView payWarningClose;
    private EditText titleEdit,contentEdit;
    private MyMesureGridView imageGrid;
    private ListCommonAdapter imageAdapter;
    /**
     * Picked file paths, plus a trailing "" that renders as the add tile; it never holds more than
     * ten paths.
     */
    private List<String> imagePaths = new ArrayList<String>();
    /**
     * One FileImage per picked path at the same index; an empty file_id marks a picture not yet
     * uploaded.
     */
    private List<FileImage> images = new ArrayList<FileImage>();
    /**
     * Index of the image whose upload is in flight. It is set to -1 after a deletion, so that the
     * result of that upload is discarded rather than written to a shifted slot.
     */
    private int selectedIndex;
    /**
     * Set when publish is tapped while an image still lacks a file_id; uploadNextImage clears it
     * and publishes once.
     */
    private boolean submitPending = false;
    /**
     * True while an upload chain is running, so that a new pick or tap does not start a second
     * chain.
     */
    private boolean uploading = false;
    private LinearLayout payLayout;
    private ImageView payExplain;
    private EditText payMoneyEdit;
    private TextView balanceText;
    private AutoRadioGroup payTypeGroup,timeGroup,chooseGroup;
    private Button voteAddButton;
    private LinearLayout voteLayout;
    private ListCommonAdapter voteAdapter;
    private MyMesureListView voteList;
    /**
     * Vote option texts; the last row is normally "" and shows as an "add option" placeholder.
     */
    private List<String> voteOptions = new ArrayList<String>();
    /**
     * Comes from the "type" intent extra: 0 is a free topic, 1 a paid one (TYPE_PAID).
     */
    private int topicType = 0;
    private static final int TYPE_PAID = 1;
    private static final int TYPE_VOTE = 2;
    /**
     * Null until the account response (code 51) arrives. While it is null, paid topics fall back
     * to the external payment choice.
     */
    private MyAccount account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_topic);

        // An intent without the extra gives 0, the free-topic layout.
        topicType = getIntent().getIntExtra("type",0);

        initHandler();

        initViews();
        
        // The balance request is sent after the views exist, because its handler writes
        // balanceText and payTypeGroup.
        loadAccount();

    }

    private void initHandler(){
        // Dispatches each network, upload and payment result by the code its request was sent
        // with; it runs on the handler's thread, which is where the views are touched.
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case -1:
                        if(loadingDialog != null){
                            loadingDialog.dismiss();
                        }
                        // A failed upload ends the chain, and a deferred publish waits for the
                        // next tap.
                        uploading = false;
                        submitPending = false;
                        // For -1, msg.obj holds the text to show.
                        ToastUtil.showShort(application,(String) msg.obj);
                        break;
                    case 8:
                        if(selectedIndex != -1){
                            // Stores the uploaded FileImage, file_id included, at the index being
                            // uploaded; with selectedIndex at -1 the result is dropped and
                            // uploadNextImage uploads the first empty slot again.
                            images.set(selectedIndex,(FileImage)msg.obj);
                        }
                        uploadNextImage();
                        break;
                    case -3:
                        // On -3 the chain stops. An image whose file_id is still empty is picked
                        // up again by the next pick or publish tap.
                        if(loadingDialog != null){
                            loadingDialog.dismiss();
                        }
                        uploading = false;
                        submitPending = false;
                        ToastUtil.showShort(application,"图片上传失败，请重试");
                        break;
                    case 134:
                        if(loadingDialog != null){
                            loadingDialog.dismiss();
                        }
                        ToastUtil.showShort(application,"发布成功");
                        goToMain();
                        break;
                    case 51:
                        // Account details parsed from the reply to loadAccount.
                        account = MyAccount.getDetail((String) msg.obj);
                        balanceText.setText(account.getTotal() + "元");
                        String moneyString = payMoneyEdit.getText().toString().trim();
                        // Shows the payment choice while no amount is typed or the amount exceeds
                        // the balance. For example, a balance of 5 and an amount of 12 shows it,
                        // and an amount of 4 hides it.
                        if(moneyString.equals("")){
                            payTypeGroup.setVisibility(View.VISIBLE);
                        }else{
                            if(amount(moneyString) > account.getTotal()){
                                payTypeGroup.setVisibility(View.VISIBLE);
                            }else{
                                payTypeGroup.setVisibility(View.GONE);
                            }
                        }
                        break;
                    case 155:
                        // WeChat order reply from payTopic("weixin"); its res value is handed to
                        // startWeixinPay.
                        final TopicPay topicPay = TopicPay.getDetail((String) msg.obj);
                        startWeixinPay(topicPay.getRes());
                        loadingDialog.dismiss();
                        break;
                    case 156:
                        if(loadingDialog != null){
                            loadingDialog.dismiss();
                        }
                        final TopicPay aliPay = TopicPay.getDetail((String) msg.obj);
                        // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a worker
                        // thread. Its result map is posted back to the handler as code 1.
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(PublishTopicActivity.this);
                                Map<String, String> result = alipay.payV2(aliPay.getRes(),true);
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = result;
                                requestHandler.sendMessage(msg);
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                        break;
                    case 1:
                        // Wraps the result map returned by payV2 on the worker thread.
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                        payResult.getResult();
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            ToastUtil.showShort(application, "发布成功");
                            goToMain();
                        } else {
                            ToastUtil.showShort(application, "支付失败");
                        }
                        break;
                    // Reply to a balance payment; no external payment step follows.
                    case 157:
                        if(loadingDialog != null){
                            loadingDialog.dismiss();
                        }
                        ToastUtil.showShort(application,"发布成功");
                        goToMain();
                        break;
                }
            }
        };
    }

    private void initViews(){
        typeText = (TextView) findViewById(R.id.publish_topic_type);
        publishButton = (TextView) findViewById(R.id.publish_topic_btn);
        payWarningLayout = (LinearLayout) findViewById(R.id.publish_topic_pay_warning);
        payWarningClose = (ImageView) findViewById(R.id.publish_topic_pay_warning_close);
        titleEdit = (EditText) findViewById(R.id.publish_topic_title);
        contentEdit = (EditText) findViewById(R.id.publish_topic_content);
        imageGrid = (MyMesureGridView) findViewById(R.id.publish_topic_grid);

        payLayout = (LinearLayout) findViewById(R.id.publish_topic_pay_ll);
        payExplain = (ImageView) findViewById(R.id.publish_topic_pay_explain);
        payMoneyEdit = (EditText) findViewById(R.id.publish_topic_pay_money);
        balanceText = (TextView) findViewById(R.id.publish_topic_pay_yue);
        payTypeGroup = (AutoRadioGroup) findViewById(R.id.publish_topic_pay_type);

        voteAddButton = (Button) findViewById(R.id.publish_topic_vote_add);
        voteLayout = (LinearLayout) findViewById(R.id.publish_topic_vote_ll);
        chooseGroup = (AutoRadioGroup) findViewById(R.id.publish_topic_choose);
        timeGroup = (AutoRadioGroup) findViewById(R.id.publish_topic_time);
        voteList = (MyMesureListView) findViewById(R.id.publish_topic_vote_list);

        titleEdit.setOnTouchListener(this);
        contentEdit.setOnTouchListener(this);

        publishButton.setOnClickListener(this);
        payWarningClose.setOnClickListener(this);
        payExplain.setOnClickListener(this);
        voteAddButton.setOnClickListener(this);

        // Only 0 and 1 are handled; any other type leaves the header and pay sections as the
        // layout defines them.
        switch (topicType){
            case 0:
                typeText.setText("免费话题");
                payWarningLayout.setVisibility(View.GONE);
                payLayout.setVisibility(View.GONE);
                break;
            case 1:
                typeText.setText("付费话题");
                payWarningLayout.setVisibility(View.VISIBLE);
                payLayout.setVisibility(View.VISIBLE);
                break;
        }

        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button that opens the vote section is enabled only while the title has
                // non-whitespace text.
                if(titleEdit.getText().toString().trim().equals("")){
                    voteAddButton.setEnabled(false);
                }else{
                    voteAddButton.setEnabled(true);
                }
            }
        });

        payMoneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.v("money",payMoneyEdit.getText().toString().trim());
                // While the balance is unknown, the payment choice stays visible. An empty amount
                // leaves the visibility as it was.
                if(account == null){
                    payTypeGroup.setVisibility(View.VISIBLE);
                }else{
                    if(!payMoneyEdit.getText().toString().trim().equals("")){
                        if(amount(payMoneyEdit.getText().toString().trim()) > account.getTotal()){
                            payTypeGroup.setVisibility(View.VISIBLE);
                        }else{
                            payTypeGroup.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

        // Seeds the add tile so that the grid shows it before any picture is picked.
        imagePaths.add("");
        imageAdapter = new ListCommonAdapter<String>(this,R.layout.item_img,imagePaths) {
            @Override
            public void convert(final ViewHolder holder, String s) {
                // The "" entry draws the add icon without a delete button; real paths are decoded
                // and compressed on every bind.
                if(s.equals("")){
                    holder.setImageResource(R.id.img_item,R.mipmap.icon_topic_img_add);
                    holder.setVisible(R.id.img_del,false);
                }else{
                    holder.setImageBitmap(R.id.img_item, ImageUtils.compressPath(s));
                    holder.setVisible(R.id.img_del,true);
                }
                holder.setOnClickListener(R.id.img_del, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When the grid is full (ten pictures, no add tile), the tile is restored
                        // before the picture is removed, so the user can pick again.
                        if(!imagePaths.get(imagePaths.size() - 1).equals("")){
                            imagePaths.add("");
                        }
                        imagePaths.remove(holder.getItemPosition());
                        // Removes the matching FileImage so that both lists keep the same indexes.
                        images.remove(holder.getItemPosition());
                        // Marks any upload in flight as stale so that case 8 does not store its
                        // result.
                        selectedIndex = -1;
                        imageAdapter.notifyDataSetChanged();
                    }
                });
            }
        };

        imageGrid.setAdapter(imageAdapter);
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the add tile opens the picker; tapping a picture does nothing.
                if(imagePaths.get(position).equals("")){
                    pickImages();
                }
            }
        });

        // Seeds one blank row so that the list starts with a single "add option" entry.
        voteOptions.add("");
        voteAdapter = new ListCommonAdapter<String>(this, R.layout.item_topic_vote,voteOptions) {
            @Override
            public void convert(ViewHolder holder, String s) {
                // Blank rows show the placeholder with a 1-based number, so row index 2 reads as
                // option 3.
                if(voteOptions.get(holder.getItemPosition()).equals("")){
                    holder.setText(R.id.topic_vote_text,"添加投票选项" + (holder.getItemPosition()+1));
                }else{
                    holder.setText(R.id.topic_vote_text,voteOptions.get(holder.getItemPosition()));
                }
            }
        };

        voteList.setAdapter(voteAdapter);
        voteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag "topic" and the position come back through refresh.
                mDialogUtils.showInput("topic","请输入投票选项","",voteOptions.get(position),20,position,true);
            }
        });

    }

    /**
     * Receives the input dialog results. object[0] is the tag passed to showInput; "topic" brings
     * the text and row position, and "topicdel" brings the row position.
     */
    @Override
    public void refresh(Object... object) {
        String tag = (String) object[0];
        switch (tag){
            case "topic":
                String content = (String) object[1];
                int position = (int) object[2];
                voteOptions.set(position,content);
                // Filling the blank last row appends a new blank one, but only for rows 0 to 9.
                // Filling row 9 adds row 10, and filling row 10 adds nothing, so the list stops
                // growing at eleven rows.
                if(position == voteOptions.size() -1 && position < 10){
                    voteOptions.add("");
                }
                voteAdapter.notifyDataSetChanged();
                break;
            case "topicdel":
                // A non-last row is removed outright; the last row is cleared back to a blank
                // placeholder instead.
                if((int) object[1] != voteOptions.size() -1){
                    voteOptions.remove((int) object[1]);
                }else{
                    voteOptions.set((int) object[1],"");
                }
                // If the list now ends in a filled row and has room, a blank row is appended. For
                // example, deleting one of eleven filled rows leaves ten and adds a blank
                // eleventh.
                if(!voteOptions.get(voteOptions.size() - 1).equals("") && voteOptions.size() -1 < 10){
                    voteOptions.add("");
                }
                voteAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // Request code 9 is the one pickImages passes to the image selector.
            case 9:
                if(resultCode == RESULT_OK){
                    List<String> pathList = data.getStringArrayListExtra("select_result");
                    for(int i=0;i<pathList.size();i++){
                        // Each new path is inserted just before the trailing add tile, with an
                        // un-uploaded FileImage at the same index.
                        imagePaths.add(imagePaths.size()-1,pathList.get(i));
                        images.add(new FileImage());
                    }
                    // Eleven entries means ten pictures plus the tile, so the tile is dropped. For
                    // example, nine pictures plus one new pick gives eleven entries, and the tile
                    // disappears.
                    if(imagePaths.size() == 11){
                        imagePaths.remove(imagePaths.size()-1);
                    }
                    imageAdapter.notifyDataSetChanged();

                    // A chain still running picks the new pictures up after its current upload.
                    if(!uploading){
                        uploadNextImage();
                    }
                }
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While an EditText can scroll its own text, the parent is asked not to intercept the
        // gesture so that the text scrolls instead of the page; the request is released on
        // ACTION_UP.
        if( v.getId()== R.id.publish_topic_title && canScroll(titleEdit)){
            v.getParent().requestDisallowInterceptTouchEvent(true);
            if(event.getAction()==MotionEvent.ACTION_UP){
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        if (v.getId() == R.id.publish_topic_content && canScroll(contentEdit)) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        // Returns false so that the EditText still gets the touch for cursor handling and
        // scrolling.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.publish_topic_btn:
                if(titleEdit.getText().toString().trim().equals("")){
                    ToastUtil.showShort(application,"请输入话题标题");
                    titleEdit.setFocusable(true);
                    titleEdit.setFocusableInTouchMode(true);
                    titleEdit.requestFocus();
                }else{
                    if(topicType == TYPE_PAID){
                        String moneyString = payMoneyEdit.getText().toString().trim();
                        // A paid topic needs at least 10. An empty or unparseable amount counts as
                        // 0, so it is rejected and the field is reset to 10.
                        if(moneyString.equals("") || amount(moneyString) < 10){
                            ToastUtil.showShort(application,"悬赏金额至少为10元");
                            payMoneyEdit.setText("10");
                            payMoneyEdit.setFocusable(true);
                            payMoneyEdit.setFocusableInTouchMode(true);
                            payMoneyEdit.requestFocus();
                        }else{
                            // The dialog is shown before the upload check, so it also covers any
                            // deferred wait.
                            showLoadingDialog();
                            for(int i=0;i<images.size();i++){
                                if(images.get(i).getFile_id().equals("")){
                                    // Publishing waits while any image lacks a file_id. The
                                    // progress dialog stays up, and uploadNextImage calls
                                    // payOrPublish once the last upload finishes. A chain stopped
                                    // by a failure starts again here.
                                    submitPending = true;
                                    if(!uploading){
                                        uploadNextImage();
                                    }
                                    return;
                                }
                            }
                            payOrPublish();
                        }
                    }else{
                        // Free topics use the same deferral as paid ones: any image without a
                        // file_id postpones payOrPublish until uploads finish.
                        showLoadingDialog();
                        for(int i=0;i<images.size();i++){
                            if(images.get(i).getFile_id().equals("")){
                                submitPending = true;
                                if(!uploading){
                                    uploadNextImage();
                                }
                                return;
                            }
                        }
                        payOrPublish();
                    }
                }
                break;
            case R.id.publish_topic_pay_warning_close:
                payWarningLayout.setVisibility(View.GONE);
                break;
            case R.id.publish_topic_pay_explain:
                startActivity(new Intent(this,TopicExplainActivity.class));
                break;
            case R.id.publish_topic_vote_add:
                voteAddButton.setVisibility(View.GONE);
                voteLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Uploads the first image still lacking a file_id and returns; case 8 calls back here, so each
     * pass handles one image until none are left.
     */
    private void uploadNextImage(){
        for(int i=0;i<images.size();i++){
            if(images.get(i).getFile_id().equals("")){
                selectedIndex = i;
                uploading = true;
                // Loads the picture from its path, compresses it, saves it as a file and uploads
                // that file, with its result arriving as code 8.
                Bitmap bitmap = ImageUtils.compressBitmap(ImageUtils.bitmapFromUrl(imagePaths.get(i)));
                uploadImage("files/up-file","img",ImageUtils.saveBitmapFile(application,bitmap),null,8);
                return;
            }
        }
        uploading = false;
        // The deferred publish runs once; a later upload chain waits for the next tap.
        if(submitPending){
            submitPending = false;
            payOrPublish();
        }
    }

    /**
     * Chooses how to submit. A free topic is posted directly. For a paid topic, if the balance is
     * unknown or too small, the checked radio picks WeChat or Alipay; if neither is checked, no
     * request is sent. Otherwise the balance pays.
     */
    private void payOrPublish(){
        switch (topicType){
            case 0:
                publishFreeTopic();
                break;
            case 1:
                // Example: an amount of 20 with a balance of 30 pays from the balance, and with a
                // balance of 15 it goes to the checked external method.
                float payMoney = amount(payMoneyEdit.getText().toString().trim());
                if(account == null || payMoney > account.getTotal()){
                    switch (payTypeGroup.getCheckedRadioButtonId()){
                        case R.id.publish_topic_pay_weixin:
                            payTopic("weixin");
                            break;
                        case R.id.publish_topic_pay_ali:
                            payTopic("alipay");
                            break;
                    }
                }else{
                    payTopic("balance");
                }
                break;
        }
    }

    private void publishFreeTopic(){
        Map<String,String> params = new HashMap<String, String>();
        params.put("title",titleEdit.getText().toString().trim());
        params.put("content",contentEdit.getText().toString().trim());
        // The first image's file_id becomes the cover, and the rest are comma-joined into files.
        // For example, ids a, b and c give cover a and files "b,c".
        if(images.size() > 0){
            params.put("cover",images.get(0).getFile_id());
        }
        if(images.size() > 1){
            StringBuilder filesString = new StringBuilder();
            for(int i=1;i<images.size();i++){
                if(i < images.size()-1){
                    filesString.append(images.get(i).getFile_id() + ",");
                }else{
                    filesString.append(images.get(i).getFile_id());
                }
            }
            params.put("files",filesString.toString());
        }
        // More than one row means the vote section was used. The non-blank options are joined with
        // "||", and the two trailing "|" characters are then deleted: options A and B give
        // "A||B||", then "A||B".
        if(voteOptions.size()>1){
            StringBuilder voteString = new StringBuilder();
            for(int i=0;i<voteOptions.size();i++){
                if(!voteOptions.get(i).equals("")){
                    voteString.append((voteOptions.get(i) + "||"));
                }
            }
            voteString.deleteCharAt(voteString.lastIndexOf("|"));
            voteString.deleteCharAt(voteString.lastIndexOf("|"));
            params.put("vote",voteString.toString());
            // The checked time radio sets the vote duration, and the other radio group sets single
            // (0) or multiple (1) choice; unchecked groups add no parameter.
            switch (timeGroup.getCheckedRadioButtonId()){
                case R.id.publish_topic_time_week:
                    params.put("vote_time","一周");
                    break;
                case R.id.publish_topic_time_three:
                    params.put("vote_time","三天");
                    break;
            }
            switch (chooseGroup.getCheckedRadioButtonId()){
                case R.id.publish_topic_choose_single:
                    params.put("vote_mode","0");
                    break;
                case R.id.publish_topic_choose_more:
                    params.put("vote_mode","1");
                    break;
            }
        }
        // is_pay of "0" marks the topic as free; payTopic sends the typed amount in this field
        // instead.
        params.put("is_pay","0");
        getStringVolley("users/add-topic",params,134);
    }

    /**
     * Builds the same title, content, image and vote parameters as publishFreeTopic, then adds the
     * payment fields. way is "weixin", "alipay" or "balance", and it selects the reply code (155,
     * 156 or 157) and so the handler branch.
     */
    private void payTopic(String way){
        Map<String,String> params = new HashMap<String, String>();
        params.put("title",titleEdit.getText().toString().trim());
        params.put("content",contentEdit.getText().toString().trim());
        if(images.size() > 0){
            params.put("cover",images.get(0).getFile_id());
        }
        if(images.size() > 1){
            StringBuilder filesString = new StringBuilder();
            for(int i=1;i<images.size();i++){
                if(i < images.size()-1){
                    filesString.append(images.get(i).getFile_id() + ",");
                }else{
                    filesString.append(images.get(i).getFile_id());
                }
            }
            params.put("files",filesString.toString());
        }
        if(voteOptions.size()>1){
            StringBuilder voteString = new StringBuilder();
            for(int i=0;i<voteOptions.size();i++){
                if(!voteOptions.get(i).equals("")){
                    voteString.append((voteOptions.get(i) + "||"));
                }
            }
            voteString.deleteCharAt(voteString.lastIndexOf("|"));
            voteString.deleteCharAt(voteString.lastIndexOf("|"));
            params.put("vote",voteString.toString());
            switch (timeGroup.getCheckedRadioButtonId()){
                case R.id.publish_topic_time_week:
                    params.put("vote_time","一周");
                    break;
                case R.id.publish_topic_time_three:
                    params.put("vote_time","三天");
                    break;
            }
            switch (chooseGroup.getCheckedRadioButtonId()){
                case R.id.publish_topic_choose_single:
                    params.put("vote_mode","0");
                    break;
                case R.id.publish_topic_choose_more:
                    params.put("vote_mode","1");
                    break;
            }
        }

        params.put("is_pay",payMoneyEdit.getText().toString().trim());
        // pay_time is read from the same time radio group as vote_time.
        switch (timeGroup.getCheckedRadioButtonId()){
            case R.id.publish_topic_time_week:
                params.put("pay_time","一周");
                break;
            case R.id.publish_topic_time_three:
                params.put("pay_time","三天");
                break;
        }
        params.put("pay_type",way);
        switch (way){
            case "weixin":
                // External payments send the current balance as bal_use, or "0" while the account
                // is still unknown; a balance payment sends no bal_use.
                if(account == null){
                    params.put("bal_use","0");
                }else{
                    params.put("bal_use",account.getTotal() + "");
                }
                getStringVolley("topic/buy",params,155);
                break;
            case "alipay":
                if(account == null){
                    params.put("bal_use","0");
                }else{
                    params.put("bal_use",account.getTotal() + "");
                }
                getStringVolley("topic/buy",params,156);
                break;
            case "balance":
                getStringVolley("topic/buy",params,157);
                break;
        }
    }

    /**
     * Requests the account with fixed paging parameters; the reply is handled as code 51, which
     * sets account and the balance text.
     */
    private void loadAccount(){
        Map<String,String> params = new HashMap<String, String>();
        params.put("page_size","2");
        params.put("page_no","1");
        getStringVolley("users/g-account",params,51);
    }

    /**
     * Posts TopicRefreshEvent so that subscribers can reload their topic lists, then opens
     * MainActivity. This activity is not finished here.
     */
    private void goToMain(){
        EventBus.getDefault().post(new TopicRefreshEvent());
        startActivity(new Intent(this,MainActivity.class));
    }

    // An amount still being typed, such as a lone ".", counts as 0
    private float amount(String money){
        try {
            return Float.parseFloat(money);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // Whether the text is taller than the visible area, so the EditText itself can scroll
    private boolean canScroll(EditText editText){
        // scrollRange is the full laid-out text height, and scrollExtent is the visible height
        // inside the compound padding.
        int scrollY = editText.getScrollY();
        int scrollRange = editText.getLayout().getHeight();
        int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() -editText.getCompoundPaddingBottom();
        int scrollDifference = scrollRange - scrollExtent;
        // When the text exactly fits, there is nothing to scroll.
        if(scrollDifference == 0) {
            return false;
        }
        // True if the view is scrolled down at all or is not yet at the bottom. For example, text
        // 500 high in a 300-high view with padding 20 and 20 gives an extent of 260 and a
        // difference of 240, so scrollY 0 returns true. Short text gives a negative difference and
        // returns false at scrollY 0.
        return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }

    private void pickImages(){
        // Storage read permission is checked from API 16 onward, the level that introduced
        // READ_EXTERNAL_STORAGE; code 101 brings the result back to onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            String rationale = getString(R.string.permission_rationale);
            requestPermissionWithRationale(Manifest.permission.READ_EXTERNAL_STORAGE, rationale, 101);
        } else {
            // Allows only the free slots: one entry (just the tile) allows 10 picks, and four
            // entries (three pictures plus the tile) allow 7. Results come back as request code 9.
            MultiImageSelector.create(application).showCamera(true).count(11-imagePaths.size()).start(this, 9);
        }
    }

    private void requestPermissionWithRationale(final String permission, final String rationale, final int requestCode) {
        // When the platform asks for a rationale, a dialog explains it first, and the request is
        // made only if the user confirms. Cancel leaves the permission ungranted.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.permission_dialog_title)
                    .setMessage(rationale)
                    .setPositiveButton(R.string.permission_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(PublishTopicActivity.this, new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton(R.string.permission_dialog_cancel, null)
                    .create().show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 101:
                // A grant reopens the picker through pickImages; a denial does nothing further.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImages();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Delivered by EventBus on the main thread. Code 0 counts as a successful payment and any
     * other code as a failure.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PayResultEvent event) {
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
        if(event.getCode() == 0){
            ToastUtil.showShort(application,"发布成功");
            goToMain();
        }else{
            ToastUtil.showShort(application,"支付失败，请重试");
        }
    }

}
