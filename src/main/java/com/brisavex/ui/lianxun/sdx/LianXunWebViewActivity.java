/*
 * Shows the bundled asset page protocol.html in a WebView with JavaScript and file access turned
 * off. It handles no messages and does no data or listener setup.
 */
package com.brisavex.ui.lianxun.sdx;

import android.os.Bundle;
import android.os.Message;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sellalia.common.base.BaseActivity;
import com.sellalia.options.R;

public class LianXunWebViewActivity  extends BaseActivity {
    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_webview);
    }

    @Override
    protected void initViews() {
        WebView wv = (WebView) findViewById(R.id.web_view);
        // 关闭javaScript脚本解析功能和文件访问功能
        WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(false);
        // android_asset URLs still load with file access off, because that setting does not cover
        // bundled assets.
        webSettings.setAllowFileAccess(false);
        wv.loadUrl("file:///android_asset/protocol.html");
    }

    @Override
    public void onMessage(Message msg) {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initIntentData() {

    }
}
