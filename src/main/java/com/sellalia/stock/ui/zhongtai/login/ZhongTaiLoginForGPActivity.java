package com.sellalia.stock.ui.zhongtai.login;

import com.sellalia.stock.activity.StockLoginActivity;

/** The stock login screen of broker 11, as an activity. */
public class ZhongTaiLoginForGPActivity extends StockLoginActivity {
}
