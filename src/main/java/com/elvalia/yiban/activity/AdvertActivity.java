/*
 * Loads the page named by the "url" extra into a full-screen WebView with JavaScript and DOM
 * storage turned on. Each page title the page reports is copied into the header text. The back
 * arrow always closes the screen. The hardware Back key first steps back through the WebView
 * history and leaves the screen only when there is no earlier page.
 */
package com.elvalia.yiban.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.base.BaseActivity;

/**
 * 广告页：在WebView中打开"url"，标题取网页标题
 */
public class AdvertActivity extends BaseActivity {

    private TextView tv_back, tv_title;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advert);
        initView();
    }

    private void initView() {
        tv_back = (TextView) findViewById(R.id.advert_back);
        tv_title = (TextView) findViewById(R.id.advert_title);
        webView = (WebView) findViewById(R.id.advert_web);

        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                tv_title.setText(title);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while there is history to return to. Otherwise the base class
        // handles the key and the activity can close.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void refresh(Object... param) {

    }
}
