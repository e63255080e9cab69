package com.sellalia.stock.ui.lianxun.login;

import com.sellalia.stock.activity.StockLoginActivity;

/** The stock login screen of broker 78, as an activity. */
public class LianXunLoginForGPActivity extends StockLoginActivity {
}
