package com.sellalia.main.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.sellalia.R;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * Cordova 网页: loads extra "url" in a Cordova web view (res/xml/config.xml), under the extra
 * "title"; isHideTitle "0" hides the title bar. A url without a scheme (such as "#/changePwd") is
 * a page of the Cordova start page.
 */
public class CordovaWebViewActivity extends WebViewActivity {
    private CordovaWebView cordovaWebView;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_cordova);
    }

    @Override
    protected void initData() {
        if ("0".equals(getIntent().getStringExtra("isHideTitle"))) {
            findViewById(R.id.rl_title).setVisibility(View.GONE);
        }
        Config.init(this);
        cordovaWebView = new CordovaWebViewImpl(new SystemWebViewEngine((SystemWebView) findViewById(R.id.web_view)));
        cordovaWebView.init(new CordovaInterfaceImpl(this), Config.getPluginEntries(), Config.getPreferences());
        String url = getIntent().getStringExtra("url");
        cordovaWebView.loadUrl(Uri.parse(url).getScheme() == null ? Config.getStartUrl() + url : url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        cordovaWebView.handleResume(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        cordovaWebView.handlePause(true);
    }

    @Override
    protected void onDestroy() {
        cordovaWebView.handleDestroy();
        super.onDestroy();
    }
}
