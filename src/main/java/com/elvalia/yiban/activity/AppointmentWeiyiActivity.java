/*
 * Shows an external hospital booking page in a WebView, addressed by the "uuid" extra and titled
 * with the "name" extra. Links open inside the same WebView, and a progress bar tracks loading.
 * Both the hardware back key and the back image step back through the WebView history before
 * leaving the screen, while the close text leaves at once.
 */
package com.elvalia.yiban.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.base.BaseActivity;

public class AppointmentWeiyiActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_close;
    private WebView webView;
    private ProgressBar progressBar;

    private String uuid;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_weiyi);
        uuid = getIntent().getStringExtra("uuid");
        name = getIntent().getStringExtra("name");
        initView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        iv_back = (ImageView) findViewById(R.id.appointment_weiyi_back);
        tv_title = (TextView) findViewById(R.id.appointment_weiyi_title);
        tv_close = (TextView) findViewById(R.id.appointment_weiyi_close);
        webView = (WebView) findViewById(R.id.appointment_weiyi_web);
        progressBar = (ProgressBar) findViewById(R.id.appointment_weiyi_progress);
        iv_back.setOnClickListener(this);
        tv_close.setOnClickListener(this);

        tv_title.setText(name);

        // Settings are applied before the single loadUrl at the end, so the first page already
        // runs with script, DOM storage and the database enabled.
        WebSettings webSettings = webView.getSettings();
        if (webSettings != null) {
            //支持js
            webSettings.setJavaScriptEnabled(true);
            //自动弹出窗口
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            //启用内置缩放装置
            webSettings.setBuiltInZoomControls(true);
            //缓存模式
            webSettings.setCacheMode(WebSettings.LOAD_NORMAL);
            //编码
            webSettings.setDefaultTextEncodingName("utf-8");
            //开启本地DOM存储
            webSettings.setDomStorageEnabled(true);
            //启用数据库
            webSettings.setDatabaseEnabled(true);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every navigated link in this same WebView and returns true, so the
                // navigation is handled here instead of by another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Logs each finished page URL under the tag "url" at verbose level.
                Log.v("url", url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar is hidden. A lower value shows it again if it was hidden and then
                // sets it, so a new navigation after a finished one brings the bar back.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (View.GONE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
            }
        });

        // The address is a fixed hospital path followed by the uuid extra.
        webView.loadUrl("http://wy.guahao.com/hospital/" + uuid);
    }

    @Override
    public void refresh(Object... param) {

    }

    /**
     * Consumes the back key while the WebView has history, so the user walks back through pages.
     * With no history the key goes to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.appointment_weiyi_back:
                // The back image behaves like the back key: it steps back through the pages first
                // and finishes only when there is no history.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.appointment_weiyi_close:
                // Close finishes the activity whatever the WebView history holds.
                finish();
                break;
            default: break;
        }
    }
}
