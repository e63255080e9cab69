package com.sellalia.main.activity;

/**
 * 服务器默认选择
 */
public class SelectServerActivity extends PlainPageActivity {
}
