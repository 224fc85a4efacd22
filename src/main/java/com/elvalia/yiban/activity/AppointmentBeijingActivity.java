/*
 * Shows a hospital's 114 booking site in an embedded WebView, with the hospital name as the title;
 * both values come from the launching intent's "url" and "name" extras. initView finds the header
 * views and wires their clicks. It enables JavaScript and DOM storage, installs a client that
 * keeps navigation inside the view and a chrome client that drives the progress bar, then loads
 * the start URL. The back key and the back button both step through the page history first and
 * leave the screen only when no history is left, while the close button leaves at once.
 */
package com.elvalia.yiban.activity;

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

/**
 * 114预约
 */
public class AppointmentBeijingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_title, tv_close;
    private WebView webView;
    private ProgressBar progressBar;

    private String url;//114网址
    private String name;//医院名称

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_beijing);

        url = getIntent().getStringExtra("url");
        name = getIntent().getStringExtra("name");

        initView();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.appointment_beijing_back);
        tv_title = (TextView) findViewById(R.id.appointment_beijing_title);
        tv_close = (TextView) findViewById(R.id.appointment_beijing_close);
        webView = (WebView) findViewById(R.id.appointment_beijing_web);
        progressBar = (ProgressBar) findViewById(R.id.appointment_beijing_progress);

        iv_back.setOnClickListener(this);
        tv_close.setOnClickListener(this);

        tv_title.setText(name);

        WebSettings webSettings = webView.getSettings();
        if (webSettings != null) {
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setCacheMode(WebSettings.LOAD_NORMAL);
            webSettings.setDefaultTextEncodingName("utf-8");
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
            // With file access off, file: URLs do not load in this view.
            webSettings.setAllowFileAccess(false);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {//设置在webView点击打开的新网页在当前界面显示,而不跳转到新的浏览器中
                Log.v("url", url);
                // A WeChat open-platform link is not opened itself. Its redirect_uri value, the
                // text between "&redirect_uri=" and "&response_type", is loaded instead, so
                // "...&redirect_uri=X&response_type=code" loads X when X is an http(s) address.
                if (url.startsWith("https://open.weixin.qq.com")) {
                    String str[] = url.split("&redirect_uri=");
                    String target = str[1].split("&response_type")[0];
                    if (isWebUrl(target)) {
                        view.loadUrl(target);
                    }
                } else if (isWebUrl(url)) {
                    view.loadUrl(url);
                }
                // Returning true always claims the navigation, so the WebView never loads the
                // requested link by itself; only the explicit loadUrl calls above move the page,
                // and links with any other scheme go nowhere.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.v("url", url);
            }
        });


        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar hides at 100 and shows again on the next load's first progress value
                // below 100.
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
        webView.loadUrl(url);
    }

    private static boolean isWebUrl(String link) {
        if (link == null) {
            return false;
        }
        String lower = link.trim().toLowerCase(java.util.Locale.US);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    @Override
    public void refresh(Object... param) {

    }


    /**
     * 按返回键网页回退
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the web history first; only when there is no history does the default
        // handling close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.appointment_beijing_back://返回
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            // Close leaves straight away, whatever the web history holds.
            case R.id.appointment_beijing_close://关闭
                finish();
                break;
        }
    }
}
