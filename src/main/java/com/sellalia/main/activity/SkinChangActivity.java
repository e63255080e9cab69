package com.sellalia.main.activity;

/**
 * 风格切换
 */
public class SkinChangActivity extends PlainPageActivity {
}
