package com.sellalia.main.activity;

import android.view.View;

import com.sellalia.R;

/**
 * 个股资讯网页: a web page (http) of the stock information pages, under the extra "title";
 * isHideTitle or display_nav "0" hides the title bar.
 */
public class OtherWebViewPageActivity extends WebViewActivity {

    @Override
    protected void initData() {
        super.initData();
        if ("0".equals(getIntent().getStringExtra("display_nav"))) {
            findViewById(R.id.rl_title).setVisibility(View.GONE);
        }
    }
}
