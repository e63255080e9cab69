package com.sellalia.main.activity;

/**
 * Cordova 网页
 */
public class CordovaWebViewActivity extends WebViewActivity {
}
