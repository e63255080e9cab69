package com.sellalia.stock.ui.zhongxinjiantou.login;

import com.sellalia.stock.activity.StockLoginActivity;

/** The stock login screen of broker 9, as an activity. */
public class ZhongXinJianTouLoginForGPActivity extends StockLoginActivity {
}
