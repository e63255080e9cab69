package com.sellalia.main.activity;

/**
 * 个股资讯网页
 */
public class OtherWebViewPageActivity extends WebViewActivity {
}
