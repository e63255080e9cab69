package com.sellalia.main.activity;

/**
 * 二维码分享
 */
public class ShareActivity extends PlainPageActivity {
}
