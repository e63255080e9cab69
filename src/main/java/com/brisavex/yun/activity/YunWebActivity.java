package com.brisavex.yun.activity;

import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brisavex.yun.bean.YunAccountBean;
import com.brisavex.yun.manager.PushManager;
import com.google.gson.Gson;
import com.sellalia.R;
import com.sellalia.main.activity.WebViewActivity;

import java.nio.charset.StandardCharsets;

/**
 * 止盈止损设置: the cloud-order (期权云单) service's page at [期权云单] javaUrl of the main config,
 * sent the options account PushManager built (account, holder accounts, push id) as its body.
 * Where the firm's config does not enable cloud orders (support 1 with a javaUrl) there is no
 * account, and the page says so.
 */
public class YunWebActivity extends WebViewActivity {

    @Override
    protected void initIntentData() {
        setTitle("止盈止损设置");
    }

    @Override
    protected void initData() {
        WebView webView = findViewById(R.id.web_view);
        YunAccountBean account = PushManager.getInstance().accountBean;
        String url = iniFile.ReadString("期权云单", "javaUrl", "");
        if (account == null || TextUtils.isEmpty(url)) {
            webView.loadDataWithBaseURL(null, "未开通期权云单", "text/html", "utf-8", null);
            return;
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.postUrl(url, new Gson().toJson(account).getBytes(StandardCharsets.UTF_8));
    }
}
