package com.sellalia.main.activity;

import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sellalia.R;

/**
 * 适当性网页: the broker's page "ini_url" under the extra "title", handed the login's token
 * ("TOKEN_VALUE", ENCRYTP_TOKEN=…&VALIDATE_TOKEN=…) as its query.
 */
public class SdxWebViewActivity extends WebViewActivity {

    @Override
    protected void initData() {
        String url = getIntent().getStringExtra("ini_url");
        String token = getIntent().getStringExtra("TOKEN_VALUE");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!TextUtils.isEmpty(token)) {
            url += (url.contains("?") ? "&" : "?") + token;
        }
        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
