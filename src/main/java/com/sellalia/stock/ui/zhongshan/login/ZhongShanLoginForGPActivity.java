package com.sellalia.stock.ui.zhongshan.login;

import com.sellalia.stock.activity.StockLoginActivity;

/** The stock login screen of broker 72, as an activity. */
public class ZhongShanLoginForGPActivity extends StockLoginActivity {
}
