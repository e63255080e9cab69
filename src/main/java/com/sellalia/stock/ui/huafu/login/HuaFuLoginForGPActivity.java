package com.sellalia.stock.ui.huafu.login;

import com.sellalia.stock.activity.StockLoginActivity;

/** The stock login screen of broker 3001, as an activity. */
public class HuaFuLoginForGPActivity extends StockLoginActivity {
}
