package com.sellalia.main.activity;

/**
 * 首页介绍图的说明页
 */
public class ExplainActivity extends WebViewActivity {
}
