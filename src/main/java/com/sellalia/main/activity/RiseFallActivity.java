package com.sellalia.main.activity;

/**
 * 涨跌期权
 */
public class RiseFallActivity extends PlainPageActivity {
}
