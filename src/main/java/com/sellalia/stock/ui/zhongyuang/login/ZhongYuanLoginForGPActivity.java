package com.sellalia.stock.ui.zhongyuang.login;

import com.sellalia.stock.activity.StockLoginActivity;

/** The stock login screen of broker 43, as an activity. */
public class ZhongYuanLoginForGPActivity extends StockLoginActivity {
}
