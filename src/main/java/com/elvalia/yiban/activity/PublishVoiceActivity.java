/*
 * Records an MP3 clip while a button is held, plays it back on request, and publishes it with a
 * title and tags. Publishing takes two requests. First the file goes to "files/u-mp3" with code 7;
 * the handler then calls publish, which sends the returned file id with the text and tags to
 * "doc/p-twitter" with code 91. The loading dialog shown before the upload stays open across both
 * steps and closes on error, timeout or success. One MediaPlayer field is shared by the play
 * toggle, playMusic and onStop, and every recording is written to the same voice.mp3 file.
 */
package com.elvalia.yiban.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.czt.mp3recorder.MP3Recorder;
import com.elvalia.yiban.R;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.model.FileImage;
import com.elvalia.yiban.utils.AudioRecorder2Mp3Util;
import com.elvalia.yiban.utils.StringUtils;
import com.elvalia.yiban.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublishVoiceActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    private EditText et_text;
    private Button btn_recorder, btn_player, btn;
    private TextView tv_add;
    /**
     * Single target for the recorder, playback and upload. Each new recording is written to this
     * same path.
     */
    private File file;
    private MediaPlayer mediaPlayer;
    private boolean canClean = false;
    /**
     * Set from message 7, just before publish reads its file id, so publish depends on the upload
     * having finished.
     */
    private FileImage file_mp3;

    private MP3Recorder mRecorder;
    AudioRecorder2Mp3Util util = null;

    private List<String> list_tag = new ArrayList<>();
    /**
     * Becomes true only after a press that started the recorder has been released. The publish
     * button requires it.
     */
    private boolean is_success = false;
    /**
     * Set only when mRecorder.start() returns without an IOException, and cleared on release.
     */
    private boolean is_recording = false;  //录音已开始

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_voice);
        //录音文件保存在SDCard根目录
        file = new File(Environment.getExternalStorageDirectory(), "voice.mp3");
        // The recorder is bound to the file once, here; onTouch only starts and stops it.
        mRecorder = new MP3Recorder(file);
        initHandler();
        initView();
        // The runtime request with code 104 is made only on API 23 and above; its answer goes to
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) !=
                        PackageManager.PERMISSION_GRANTED
                ) {
            //申请录音权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                        104);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops and releases the player when the screen stops. An IllegalStateException from a
        // player that cannot be stopped in its current state is caught and printed.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void initHandler() {
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only cases -1, -3 and 91 close the loading dialog. Case 7 leaves it open because
                // the publish request follows straight away.
                switch (msg.what) {
                    case -1:
                        if(loadingDialog!=null)loadingDialog.dismiss();
                        ToastUtil.showShort(application, (String) msg.obj);
                        break;
                    case -3://上传失败
                        if(loadingDialog!=null)loadingDialog.dismiss();
                        ToastUtil.showShort(application, "连接超时");
                        break;
                    case 7://语音上传
                        // msg.obj is cast to FileImage, and its file id becomes the "voice"
                        // parameter in publish.
                        file_mp3 = (FileImage) msg.obj;
                        publish();
                        break;
                    case 91://发布
                        if(loadingDialog!=null)loadingDialog.dismiss();
                        ToastUtil.showShort(application, "发布成功");
                        finish();
                        break;
                }
            }
        };
    }

    private void initView() {
        btn = (Button) findViewById(R.id.publish_voice_btn);
        btn_recorder = (Button) findViewById(R.id.publish_voice_recorder);
        btn_player = (Button) findViewById(R.id.publish_voice_play);
        et_text = (EditText) findViewById(R.id.publish_voice_edit);
        tv_add = (TextView) findViewById(R.id.publish_voice_add);
        btn.setOnClickListener(this);
        btn_recorder.setOnTouchListener(this);
        btn_player.setOnClickListener(this);
        tv_add.setOnClickListener(this);
    }

    private void publish() {
        Map<String, String> params = new HashMap<>();
        params.put("text", et_text.getText().toString().trim());
        // file_mp3 was assigned in case 7 immediately before this call. Tags are added only when
        // present, although onClick already demands at least one.
        params.put("voice", file_mp3.getFile_id());
        if (list_tag.size() > 0) {
            params.put("tags", StringUtils.list2str(list_tag));
        }
        getStringVolley("doc/p-twitter", params, 91);
    }

    private void addTag() {
        Intent intent = new Intent(this, PublishTagActivity.class);
        intent.putExtra("tags", (Serializable) list_tag);
        startActivityForResult(intent, 1);
    }

    @Override
    public void refresh(Object... param) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == 1) {
                    list_tag = (List<String>) data.getSerializableExtra("tag");
                    // The label changes only when the returned list is non-empty; an empty result
                    // leaves the previous text. Tags "a" and "b" are shown after the label prefix,
                    // joined by StringUtils.list2str.
                    if (list_tag.size() > 0) {
                        tv_add.setVisibility(View.VISIBLE);
                        tv_add.setText("添加标签:" + StringUtils.list2str(list_tag));
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.publish_voice_btn:
                // The checks run in order: a non-blank title after trimming, then a finished
                // recording, then at least one tag (which also opens the tag screen). Only when
                // all pass does the upload start.
                if (et_text.getText().toString().trim().equals("")) {
                    ToastUtil.showShort(application, "请输入录音标题");
                } else if (!is_success) {
                    ToastUtil.showShort(application, "请先录音");
                } else if (list_tag.size() == 0) {
                    ToastUtil.showShort(application, "请添加标签");
                    addTag();
                } else {
                    showLoadingDialog();
                    uploadImage("files/u-mp3", "mp3", file, null, 7);
                }
                break;
            case R.id.publish_voice_play:
                try {
                    // A tap while audio plays stops and releases the player, and the break leaves
                    // this case, so playback does not restart. Otherwise, or if isPlaying throws
                    // IllegalStateException, playMusic plays the file from the start.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        break;
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                playMusic();
                break;

            case R.id.publish_voice_add:
                addTag();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.publish_voice_recorder:
                // Pressing starts the recorder and shows the release prompt. is_recording is set
                // only if start did not throw.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btn_recorder.setText("松开结束");
                        try {
                            mRecorder.start();
                            is_recording = true;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        btn_recorder.setText("录音完成");
                        // is_success copies is_recording, so a press whose start failed does not
                        // count as a recording. stop is still called in that case.
                        is_success = is_recording;
                        is_recording = false;
                        mRecorder.stop();
                        break;
                }
                break;
        }
        // Returning true consumes every touch on this button, so it keeps receiving the up or
        // cancel that follows the down.
        return true;
    }


    //实例化对象
    private void playMusic() {
        // Any earlier player is released before a new one is made. prepare is synchronous, so
        // start can follow at once. Any exception from setting the source, preparing or starting
        // ends in a long toast.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        try {
            //设置播放文件
            mediaPlayer.setDataSource(file.getAbsolutePath());
            //把Mediaplayer对象进行准备。
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "播放出现问题", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case 104:
                // Denying the recording permission closes the screen. Other request codes are
                // passed to the superclass.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
