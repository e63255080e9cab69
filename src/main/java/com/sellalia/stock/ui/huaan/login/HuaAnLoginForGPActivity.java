package com.sellalia.stock.ui.huaan.login;

import com.sellalia.stock.activity.StockLoginActivity;

/** The stock login screen of broker 49, as an activity. */
public class HuaAnLoginForGPActivity extends StockLoginActivity {
}
