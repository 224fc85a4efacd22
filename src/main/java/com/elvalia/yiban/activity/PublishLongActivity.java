/*
 * Composes a long post with a title, a body, up to nine images, tags and optional share targets,
 * and sends it to the server. Picked image paths go into the grid list and into a parallel
 * FileImage list. upimg uploads them one at a time: each reply arrives as handler message 8 and
 * starts the next upload. Pressing publish checks the text fields, then either opens the tag
 * picker when no tags exist yet, or sets the publish flag so that the end of the upload chain
 * calls publish. publish posts the form, and the activity finishes on message 91; dialog answers
 * come back through refresh.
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
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.ListCommonAdapter;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.model.FileImage;
import com.elvalia.yiban.utils.ImageUtils;
import com.elvalia.yiban.utils.StringUtils;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.MyMesureGridView;
import com.elvalia.yiban.view.multiimage.MultiImageSelector;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublishLongActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_cancel;
    private Button btn;
    private EditText et_title;
    private EditText et_text;
    private TextView tv_add;
    private MyMesureGridView gv_img;
    private LinearLayout ll_sina;
    private CheckBox cb_sina;
    private LinearLayout ll_weixin;
    private CheckBox cb_weixin;
    private LinearLayout ll_qq;
    private CheckBox cb_qq;

    private ListCommonAdapter adapter;

    /**
     * Tags returned by the picker; it stays null until the picker first returns with result code
     * 1, and onClick uses that null to decide whether to open the picker instead of publishing.
     */
    private List<String> list_tag;
    /**
     * Image paths shown in the grid, followed by an empty string that renders as the add cell; the
     * placeholder is dropped once nine images are present, so the list never exceeds nine entries.
     */
    private List<String> list_url = new ArrayList<>();
    /**
     * One FileImage per picked image, at the same index as its path in list_url (which also holds
     * the placeholder); an empty file id marks an image that upimg still has to upload.
     */
    private List<FileImage> list_img = new ArrayList<>();
    /**
     * Index of the image whose upload is in flight, or -1 after a deletion so that the pending
     * reply is not written to an index that has shifted.
     */
    private int up_position;
    /**
     * Set by the publish button when images still need uploading, so that upimg posts the form
     * once the chain reaches its end.
     */
    private boolean publish = false;
    /** Set while an upload of the chain is in flight. */
    private boolean uploading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_long);
        initHandler();
        initView();
    }

    private void initHandler() {
        requestHandler = new BaseActivity.MyHandler(this){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case -1:
                        // A failed upload ends the chain; publishing again restarts it.
                        uploading = false;
                        if(loadingDialog != null){
                            loadingDialog.dismiss();
                        }
                        ToastUtil.showShort(application, (String) msg.obj);
                        break;
                    // Upload reply: store the returned FileImage at the slot being uploaded, then
                    // let upimg pick the next image whose file id is empty.
                    case 8:
                        // -1 means an image was deleted during the upload, so the reply is dropped
                        // rather than overwriting whatever now sits at that index.
                        if(up_position != -1) {
                            list_img.set(up_position, (FileImage) msg.obj);
                        }
                        upimg();
                        break;
                    // Re-enters upimg without storing anything, so the first image lacking a file
                    // id is chosen again.
                    case -3:
                        upimg();
                        break;
                    // Reply to the request that publish sends with what code 91.
                    case 91:
                        if(loadingDialog != null){
                            loadingDialog.dismiss();
                        }
                        ToastUtil.showShort(application, "发布成功");
                        finish();
                        break;
                }
            }
        };
    }

    private void initView() {
        tv_cancel = (TextView) findViewById(R.id.publish_long_cancel);
        btn = (Button) findViewById(R.id.publish_long_btn);
        et_title = (EditText) findViewById(R.id.publish_long_title);
        et_text = (EditText) findViewById(R.id.publish_long_edit);
        tv_add = (TextView) findViewById(R.id.publish_long_add);
        gv_img = (MyMesureGridView) findViewById(R.id.publish_long_grid);

        ll_sina = (LinearLayout) findViewById(R.id.publish_long_sina);
        cb_sina = (CheckBox) findViewById(R.id.publish_long_sina_check);
        ll_weixin = (LinearLayout) findViewById(R.id.publish_long_weixin);
        cb_weixin = (CheckBox) findViewById(R.id.publish_long_weixin_check);

        ll_qq = (LinearLayout) findViewById(R.id.publish_long_qq);
        cb_qq = (CheckBox) findViewById(R.id.publish_long_qq_check);

        // Lets the body field scroll its own text when the content is taller than the field.
        et_text.setMovementMethod(new ScrollingMovementMethod());

        tv_cancel.setOnClickListener(this);
        btn.setOnClickListener(this);
        tv_add.setOnClickListener(this);

        ll_sina.setOnClickListener(this);
        ll_weixin.setOnClickListener(this);
        ll_qq.setOnClickListener(this);

        // Seeds the grid with the add placeholder before any image is picked.
        list_url.add("");
        adapter = new ListCommonAdapter<String>(PublishLongActivity.this, R.layout.item_publish_img, list_url) {
            @Override
            public void convert(final ViewHolder holder, String string) {
                // The empty string is the add cell: show the add icon and hide the delete button.
                if (string.equals("")) {
                    holder.setImageResource(R.id.publish_img_item, R.mipmap.icon_img_add);
                    holder.setVisible(R.id.publish_img_del, false);
                } else {
                    // Each bind decodes and compresses the file at this path again to build the
                    // thumbnail.
                    Bitmap bitmap = ImageUtils.compressPath(string);
                    holder.setImageBitmap(R.id.publish_img_item, bitmap);
                    holder.setVisible(R.id.publish_img_del, true);
                }
                holder.setOnClickListener(R.id.publish_img_del, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With nine images the placeholder is gone, so it is restored first to
                        // bring back an add cell. Example: nine paths plus the new placeholder
                        // make ten entries; removing one leaves eight images and the placeholder.
                        if (!list_url.get(list_url.size() - 1).equals("")) {
                            list_url.add("");
                        }
                        // Images always sit before the placeholder, so the same position indexes
                        // both lists.
                        list_url.remove(holder.getItemPosition());
                        list_img.remove(holder.getItemPosition());
                        // Invalidates the slot of any upload in flight; see the handling of
                        // message 8.
                        up_position = -1;
                        adapter.notifyDataSetChanged();
                        isEnable();
                    }
                });
            }
        };
        gv_img.setAdapter(adapter);

        gv_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the placeholder cell opens the picker; taps on images do nothing.
                if (list_url.get(position).equals("")) {
                    pickImage();
                }
            }
        });
    }

    /**
     * Builds the form from the trimmed title and body, the tags, the comma-joined file ids and the
     * share targets, then posts it with what code 91. With an empty tag list it stops instead,
     * hides the loading dialog and reopens the tag picker.
     */
    private void publish(){
        Map<String,String> params = new HashMap<>();
        params.put("title",et_title.getText().toString().trim());
        params.put("text",et_text.getText().toString().trim());
        if(list_tag.size() > 0){
            params.put("tags", StringUtils.list2str(list_tag));
        }else{
            if(loadingDialog != null){
                loadingDialog.dismiss();
            }
            ToastUtil.showShort(application,"请添加标签");

            addTag();
            return;
        }

        // Example: file ids a, b and c give "a,b,c"; the last id gets no trailing comma.
        if(list_img.size() > 0){
            StringBuilder sb = new StringBuilder();
            for(int i=0;i<list_img.size();i++){
                if(i<list_img.size()-1) {
                    sb.append(list_img.get(i).getFile_id() + ",");
                }else{
                    sb.append(list_img.get(i).getFile_id());
                }
            }
            params.put("imgs",sb.toString());
        }

        // Checked targets are joined with commas; with sina and qq checked the string is
        // "sina,qq,", and the trim below leaves "sina,qq". With none checked, an empty transt is
        // still sent.
        String transt = "";
        if(cb_sina.isChecked()){
            transt += "sina,";
        }
        if(cb_weixin.isChecked()){
            transt += "weixin,";
        }
        if(cb_qq.isChecked()){
            transt += "qq,";
        }
        if(transt.length() > 0){
            transt = transt.substring(0,transt.length()-1);
        }
        params.put("transt",transt);
        getStringVolley("doc/p-twitter",params,91);
    }

    /**
     * Opens the tag picker with a copy of the current tags, or an empty list, under the extra
     * "tags"; the result returns to onActivityResult with request code 1.
     */
    private void addTag() {
        List<String> list = new ArrayList<>();
        if(list_tag != null){
            list.addAll(list_tag);
        }
        Intent intent = new Intent(this, PublishTagActivity.class);
        intent.putExtra("tags", (Serializable) list);
        startActivityForResult(intent, 1);
    }

    @Override
    public void refresh(Object... param) {
        switch ((String) param[0]) {
            case "cancel":
                if ((boolean) param[1]) {
                    finish();
                }
                break;
            case "bind":
                if((boolean) param[1]){
                    Intent intent = new Intent(this, SetAccountActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    // Uploads the first image that has no file id yet; once all are uploaded, publishes if requested
    private void upimg(){
        // Each call starts at most one upload and returns; the chain moves on only when handler
        // messages 8 and -3 call back here. The image is re-read from its path, compressed and
        // saved to a file before it is uploaded.
        for(int i=0;i<list_img.size();i++) {
            if (list_img.get(i).getFile_id().equals("")) {
                up_position = i;
                Bitmap bitmap = ImageUtils.bitmapFromUrl(list_url.get(i));
                bitmap = ImageUtils.compressBitmap(bitmap);
                File file = ImageUtils.saveBitmapFile(application, bitmap);
                uploading = true;
                uploadImage("files/up-file", "img", file, null, 8);
                return;
            }
        }
        // No image is pending, so the chain ends here.
        uploading = false;
        if(publish) publish();
    }

    private void isEnable() {
        // list_url always holds the placeholder until it reaches nine images, so a size above one
        // means at least one image exists; with nine images and no placeholder the size is nine.
        if(list_url.size() > 1){
            btn.setEnabled(true);
        }else{
            btn.setEnabled(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // PublishTagActivity reports its list with result code 1 under the extra "tag";
                // any other result leaves list_tag unchanged.
                if (resultCode == 1) {
                    list_tag = (List<String>) data.getSerializableExtra("tag");
                    // An empty returned list is still stored, but the label keeps its previous
                    // text.
                    if (list_tag.size() > 0) {
                        tv_add.setVisibility(View.VISIBLE);
                        tv_add.setText("添加标签:" + StringUtils.list2str(list_tag));
                    }
                }
                break;
            case 9:
                if (resultCode == RESULT_OK) {
                    // Each path is inserted before the placeholder and paired with a new
                    // FileImage, which keeps the two lists aligned.
                    List<String> path = data.getStringArrayListExtra("select_result");
                    for (int i = 0; i < path.size(); i++) {
                        list_url.add(list_url.size() - 1, path.get(i));
                        list_img.add(new FileImage());
                    }
                    // Ten entries mean nine images plus the placeholder; removing the add cell
                    // caps the grid at nine.
                    if (list_url.size() == 10) {
                        list_url.remove(list_url.size() - 1);
                    }
                    adapter.notifyDataSetChanged();
                    isEnable();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.publish_long_cancel:
                // An enabled button means images were picked, so the user confirms before
                // discarding; the answer returns through refresh.
                if(btn.isEnabled()){
                    mDialogUtils.showTips("cancel","清空内容?");
                }else{
                    finish();
                }
                break;
            case R.id.publish_long_btn:
                if(et_title.getText().toString().trim().equals("")){
                    ToastUtil.showShort(application,"请填写标题");
                    et_title.setFocusable(true);
                    et_title.setFocusableInTouchMode(true);
                    et_title.requestFocus();
                    return;
                }
                if(et_text.getText().toString().trim().equals("")){
                    ToastUtil.showShort(application,"请填写文章内容");
                    et_text.setFocusable(true);
                    et_text.setFocusableInTouchMode(true);
                    et_text.requestFocus();
                    return;
                }

                // First publish without tags: start uploading in the background and open the tag
                // picker; the user presses publish again after returning.
                if (list_tag == null) {
                    upimg();
                    addTag();
                } else {
                    showLoadingDialog();
                    // If any image still lacks a file id, publishing is deferred to the end of the
                    // upload chain, which starts here unless it is running.
                    for(int i=0;i<list_img.size();i++){
                        if(list_img.get(i).getFile_id().equals("")){
                            publish = true;
                            if(!uploading) upimg();
                            return;
                        }
                    }
                    // Every image already has a file id, or there are no images, so the form is
                    // posted at once.
                    publish();
                }
                break;
            case R.id.publish_long_add:
                addTag();
                break;
            case R.id.publish_long_sina:
                // Checking a share target requires a bound account of that type; otherwise a
                // dialog offers binding, handled in refresh under "bind".
                if(cb_sina.isChecked()){
                    cb_sina.setChecked(false);
                }else {
                    boolean is_bind = isBind("sina");
                    if (is_bind) {
                        cb_sina.setChecked(true);
                    }else{
                        mDialogUtils.showTips("bind","您尚未绑定新浪微博账号，是否立即绑定？");
                    }
                }
                break;
            case R.id.publish_long_weixin:
                if(cb_weixin.isChecked()){
                    cb_weixin.setChecked(false);
                }else {
                    boolean is_bind = isBind("weixin");
                    if (is_bind) {
                        cb_weixin.setChecked(true);
                    }else{
                        mDialogUtils.showTips("bind","您尚未绑定微信账号，是否立即绑定？");
                    }
                }
                break;
            case R.id.publish_long_qq:
                if(cb_qq.isChecked()){
                    cb_qq.setChecked(false);
                }else {
                    boolean is_bind = isBind("qq");
                    if (is_bind) {
                        cb_qq.setChecked(true);
                    }else{
                        mDialogUtils.showTips("bind","您尚未绑定QQ账号，是否立即绑定？");
                    }
                }
                break;
        }
    }

    /**
     * Returns true when any entry of MainActivity.list has this ttype.
     */
    public boolean isBind(String ttype){
        boolean is_bind = false;
        for(int i=0;i<MainActivity.list.size();i++){
            if(MainActivity.list.get(i).getTtype().equals(ttype)){
                is_bind = true;
                break;
            }
        }
        return is_bind;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event acts. With content present it shows the dialog and consumes
        // the key; otherwise it finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if(btn.isEnabled()){
                mDialogUtils.showTips("cancel","清空内容?");
                return true;
            }else{
                finish();
                return false;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void pickImage() {
        // Below Jelly Bean the permission is treated as granted without asking.
        int permissionCheck = PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            String rationale = getString(R.string.permission_rationale);
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, rationale, 101);
        } else {
            // Allows as many picks as there are free slots: with three images list_url has four
            // entries, so six more can be chosen, reaching nine. The selection returns with
            // request code 9.
            MultiImageSelector.create(application)
                    .showCamera(true)
                    .count(10 - list_url.size())
                    .start(PublishLongActivity.this, 9);
        }
    }

    /**
     * Shows the rationale dialog first when the system says one is due and requests the permission
     * only after OK; otherwise it requests straight away. The result arrives in
     * onRequestPermissionsResult.
     */
    private void requestPermission(final String permission, String rationale, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.permission_dialog_title).setMessage(rationale)
                    .setPositiveButton(R.string.permission_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(PublishLongActivity.this, new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton(R.string.permission_dialog_cancel, null)
                    .create().show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 101:
                // On a grant the picker is opened again; a denial or an empty result does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImage();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
