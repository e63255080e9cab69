package com.sellalia.main.activity;

/**
 * 字体大小
 */
public class SetFontSizeActivity extends PlainPageActivity {
}
