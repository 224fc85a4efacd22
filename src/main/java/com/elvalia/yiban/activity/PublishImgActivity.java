/*
 * Builds a post of up to nine picked images plus text, tags and optional share targets, and
 * uploads the images one at a time before publishing. list_url feeds the grid and ends with an
 * empty-string placeholder that shows the add tile. list_img runs parallel to it, with no entry
 * for the placeholder, and holds each image's upload result; an empty file id counts as not yet
 * uploaded. upimg starts the upload for the first pending image, and the handler stores each
 * result at up_position and calls upimg again, so the chain walks the list until nothing is
 * pending and then publishes if the publish flag is set. Tags come back from PublishTagActivity
 * and images from MultiImageSelector through onActivityResult. The publish button's enabled state
 * also serves as the "has unsaved content" signal for cancel and back.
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

public class PublishImgActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_cancel, tv_add;
    private Button btn;
    private EditText et_text;
    private MyMesureGridView gv_img;
    private LinearLayout ll_sina, ll_weixin, ll_qq;
    private CheckBox cb_sina, cb_weixin, cb_qq;

    /**
     * Image paths in grid order. The list ends in "" while fewer than nine images are picked, and
     * that "" entry renders as the add tile.
     */
    private List<String> list_url = new ArrayList<>();
    /**
     * Null until PublishTagActivity first returns tags; the publish button uses null to decide
     * whether tags still need choosing.
     */
    private List<String> list_tag;
    /**
     * One entry for each real path in list_url, at the same index.
     */
    private List<FileImage> list_img = new ArrayList<>();

    private ListCommonAdapter adapter;

    /**
     * Index in list_img of the upload in flight. It is set to -1 after a deletion so that a late
     * result is not written to a shifted index.
     */
    private int up_position;  //对应当前要上传的图片

    private boolean publish = false;  //图片全部上传完成后是否发布
    /**
     * Prevents a second chain from starting while one runs; cleared on error and when no image is
     * pending.
     */
    private boolean uploading = false;  //上传链进行中

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_img);

        initHandler();
        initView();
    }

    private void initHandler() {
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case -1:
                        // Clearing uploading on any error lets the next publish tap restart the
                        // chain from the first pending image.
                        uploading = false;
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        String err_info = (String) msg.obj;
                        ToastUtil.showShort(application, err_info);
                        break;

                    case 8:
                        FileImage image = (FileImage) msg.obj;
                        // After a deletion up_position is -1 and the returned result is dropped;
                        // upimg then picks up whatever is still pending.
                        if (up_position != -1) {
                            list_img.set(up_position, image);
                        }
                        upimg();
                        break;

                    case -3:
                        // Continues the chain in the same way as a success, but stores nothing.
                        upimg();
                        break;

                    case 91:
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        ToastUtil.showShort(application, "发布成功");
                        // Closes the screen once the post is accepted.
                        finish();
                        break;
                }
            }
        };
    }


    private void initView() {
        tv_cancel = (TextView) findViewById(R.id.publish_img_cancel);
        btn = (Button) findViewById(R.id.publish_img_btn);
        et_text = (EditText) findViewById(R.id.publish_img_edit);
        tv_add = (TextView) findViewById(R.id.publish_img_add);
        gv_img = (MyMesureGridView) findViewById(R.id.publish_img_grid);

        ll_sina = (LinearLayout) findViewById(R.id.publish_img_sina);
        cb_sina = (CheckBox) findViewById(R.id.publish_img_sina_check);
        ll_weixin = (LinearLayout) findViewById(R.id.publish_img_weixin);
        cb_weixin = (CheckBox) findViewById(R.id.publish_img_weixin_check);
        ll_qq = (LinearLayout) findViewById(R.id.publish_img_qq);
        cb_qq = (CheckBox) findViewById(R.id.publish_img_qq_check);

        tv_cancel.setOnClickListener(this);
        btn.setOnClickListener(this);
        tv_add.setOnClickListener(this);
        ll_sina.setOnClickListener(this);
        ll_weixin.setOnClickListener(this);
        ll_qq.setOnClickListener(this);

        list_url.add("");
        adapter = new ListCommonAdapter<String>(PublishImgActivity.this, R.layout.item_publish_img, list_url) {
            @Override
            public void convert(final ViewHolder holder, String string) {
                // The "" placeholder gets the add icon and no delete button. Real paths are
                // decoded through ImageUtils.compressPath for the thumbnail.
                if (string.equals("")) {
                    holder.setImageResource(R.id.publish_img_item, R.mipmap.icon_img_add);
                    holder.setVisible(R.id.publish_img_del, false);
                } else {
                    Bitmap bitmap = ImageUtils.compressPath(string);
                    holder.setImageBitmap(R.id.publish_img_item, bitmap);
                    holder.setVisible(R.id.publish_img_del, true);
                }

                //删除图片
                holder.setOnClickListener(R.id.publish_img_del, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With nine images shown the list has no placeholder, so one is appended
                        // first to bring the add tile back. Appending before removing keeps the
                        // clicked position valid. The same position can be removed from list_img
                        // because the placeholder is always last and has no list_img entry.
                        if (!list_url.get(list_url.size()-1).equals("")) {
                            list_url.add("");
                        }
                        list_url.remove(holder.getItemPosition());
                        list_img.remove(holder.getItemPosition());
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
                // Only the placeholder tile opens the picker; tapping a picked image does nothing.
                if (list_url.get(position).equals("")) {
                    pickImage();
                }
            }
        });
    }

    private void publish() {
        Map<String, String> params = new HashMap<>();
        params.put("text", et_text.getText().toString().trim());
        //标签处理
        if (list_tag.size() > 0) {
            params.put("tags", StringUtils.list2str(list_tag));
            StringBuilder sb = new StringBuilder();
            // Joins the file ids with commas and no trailing comma: ids a, b and c give "a,b,c".
            for (int i = 0; i < list_img.size(); i++) {
                if (i < list_img.size() - 1) {
                    sb.append(list_img.get(i).getFile_id() + ",");
                } else {
                    sb.append(list_img.get(i).getFile_id());
                }
            }
            params.put("imgs", sb.toString());

            //同步平台处理
            String transt = "";
            if (cb_sina.isChecked()) {
                transt = transt + "sina,";
            }
            if (cb_weixin.isChecked()) {
                transt = transt + "weixin,";
            }
            if (cb_qq.isChecked()) {
                transt = transt + "qq,";
            }
            if (transt.length() > 0) {
                transt = transt.substring(0, transt.length() - 1);
            }
            params.put("transt", transt);

            // 91 is the value matched by the handler branch that reports success and finishes.
            getStringVolley("doc/p-twitter", params, 91);
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            ToastUtil.showShort(application, "请添加标签");
            addTag();
        }
    }

    private void addTag() {
        // The current tags are copied into a fresh list so the picker starts from them; with no
        // tags yet it gets an empty list.
        List<String> list = new ArrayList<>();
        if (list_tag != null) {
            list.addAll(list_tag);
        }
        Intent intent = new Intent(this, PublishTagActivity.class);
        intent.putExtra("tags", (Serializable) list);
        // Request code 1 is handled in onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    public void refresh(Object... param) {
        // param[0] is the flag passed to mDialogUtils.showTips in this class and param[1] is the
        // boolean answer; only a true answer acts.
        String flag = (String) param[0];
        switch (flag) {
            case "cancel":
                if ((boolean) param[1]) {
                    finish();
                }
                break;
            case "bind":
                if ((boolean) param[1]) {
                    Intent intent = new Intent(this, SetAccountActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    private void upimg() {
        // Finds the first image whose file id is empty, remembers its index, compresses it to a
        // file and starts its upload with value 8, then returns. The handler's case 8 calls back
        // here, so only one upload from this chain runs at a time.
        for (int i = 0; i < list_img.size(); i++) {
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
        // Reaching this line means no image is pending.
        uploading = false;

        //所有图片都已上传
        if (publish) {
            publish();
        }
    }

    private void isEnable() {
        // A size above one means at least one real image, since otherwise the list holds only the
        // placeholder. With nine images and no placeholder the size is nine and the button stays
        // enabled.
        if (list_url.size() > 1) {
            btn.setEnabled(true);
        } else {
            btn.setEnabled(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == 1) {
                    // Read only on result code 1. The tv_add text changes only when at least one
                    // tag comes back.
                    list_tag = (List<String>) data.getSerializableExtra("tag");
                    if (list_tag.size() > 0) {
                        tv_add.setVisibility(View.VISIBLE);
                        tv_add.setText("添加标签:" + StringUtils.list2str(list_tag));
                    }
                }
                break;
            case 9:
                if (resultCode == RESULT_OK) {
                    // Get the result list of select image paths
                    List<String> path = data.getStringArrayListExtra("select_result");
                    for (int i = 0; i < path.size(); i++) {
                        // Each path is inserted at size-1, just before the placeholder, and gets a
                        // matching list_img entry.
                        list_url.add(list_url.size() - 1, path.get(i));
                        list_img.add(new FileImage());
                    }
                    // Ten entries means nine images plus the placeholder, so the add tile is
                    // dropped at the limit.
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
            case R.id.publish_img_cancel:
                // An enabled publish button means images were picked, so leaving needs
                // confirmation.
                if (btn.isEnabled()) {
                    mDialogUtils.showTips("cancel", "清空内容?");
                } else {
                    finish();
                }
                break;

            case R.id.publish_img_btn:
                // With no tags yet, the uploads start in the background with publish still false
                // and the tag picker opens. The post is sent only on a later tap.
                if (list_tag == null) {
                    upimg();  //上传图片
                    addTag();
                } else {
                    showLoadingDialog();
                    for (int i = 0; i < list_img.size(); i++) {
                        if (list_img.get(i).getFile_id().equals("")) {
                            // Marks that the post should go out once the chain finishes. A chain
                            // that is already running is left alone rather than started twice.
                            publish = true;
                            if (!uploading) upimg();
                            return;
                        }
                    }
                    // Every image already has a file id, so publish straight away.
                    publish();
                }
                break;

            case R.id.publish_img_add:
                addTag();
                break;

            case R.id.publish_img_sina:
                // Unchecking is always allowed. Checking needs a bound account; otherwise the
                // "bind" dialog offers the account screen.
                if (cb_sina.isChecked()) {
                    cb_sina.setChecked(false);
                } else if (isBind("sina")) {
                    cb_sina.setChecked(true);
                } else {
                    mDialogUtils.showTips("bind", "您尚未绑定新浪微博账号，是否立即绑定？");
                }
                break;

            case R.id.publish_img_weixin:
                if (cb_weixin.isChecked()) {
                    cb_weixin.setChecked(false);
                } else if (isBind("weixin")) {
                    cb_weixin.setChecked(true);
                } else {
                    mDialogUtils.showTips("bind", "您尚未绑定微信账号，是否立即绑定？");
                }
                break;

            case R.id.publish_img_qq:
                if (cb_qq.isChecked()) {
                    cb_qq.setChecked(false);
                } else if (isBind("qq")) {
                    cb_qq.setChecked(true);
                } else {
                    mDialogUtils.showTips("bind", "您尚未绑定QQ账号，是否立即绑定？");
                }
                break;
        }
    }

    public boolean isBind(String ttype) {
        // Scans MainActivity.list for an entry whose ttype equals the given key.
        for (int i = 0; i < MainActivity.list.size(); i++) {
            if (MainActivity.list.get(i).getTtype().equals(ttype)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-press event is handled here. With content it shows the confirm
        // dialog and consumes the key; without content it finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (btn.isEnabled()) {
                mDialogUtils.showTips("cancel", "清空内容?");
                return true;
            } else {
                finish();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void pickImage() {
        // On API 16 and above, storage read permission is needed first; request 101 returns
        // through onRequestPermissionsResult. The selector's count is the room left: with three
        // images list_url has four entries, so 10 - 4 = 6 more may be picked, nine in total.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
            String rationale = getString(R.string.permission_rationale);
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, rationale, 101);
        } else {
            MultiImageSelector.create(application)
                    .showCamera(true)
                    .count(10 - list_url.size())
                    .start(this, 9);
        }
    }

    private void requestPermission(final String permission, String rationale, final int requestCode) {
        // Shows the rationale dialog first when the system asks for one; the permission is then
        // requested only if the user taps OK.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.permission_dialog_title)
                    .setMessage(rationale)
                    .setPositiveButton(R.string.permission_dialog_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(PublishImgActivity.this,
                                            new String[]{permission},
                                            requestCode);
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
        if (requestCode == 101) {
            // A grant retries pickImage, which now passes the check; a denial does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImage();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
