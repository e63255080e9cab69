package com.sellalia.main.activity;

/**
 * 重要通告
 */
public class ImportantNoticeActivity extends PlainPageActivity {
}
