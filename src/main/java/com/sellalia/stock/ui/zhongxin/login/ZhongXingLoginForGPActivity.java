package com.sellalia.stock.ui.zhongxin.login;

import com.sellalia.stock.activity.StockLoginActivity;

/** The stock login screen of broker 3002, as an activity. */
public class ZhongXingLoginForGPActivity extends StockLoginActivity {
}
