/*
 * Shows one web page in a PlainPageActivity: the title extra sets the page title before the layout
 * is set, and the url extra loads into the layout's WebView during the data step.
 */
package com.sellalia.main.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.sellalia.R;

/**
 * 网页: loads extra "url" under the extra "title"; isHideTitle "0" hides the title bar.
 */
public class WebViewActivity extends PlainPageActivity {

    @Override
    protected void initIntentData() {
        setTitle(getIntent().getStringExtra("title"));
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_webview);
    }

    @Override
    protected void initData() {
        // A missing extra or any value other than "0" leaves the title bar shown.
        if ("0".equals(getIntent().getStringExtra("isHideTitle"))) {
            findViewById(R.id.rl_title).setVisibility(View.GONE);
        }
        ((WebView) findViewById(R.id.web_view)).loadUrl(getIntent().getStringExtra("url"));
    }
}
