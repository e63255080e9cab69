package com.sellalia.stock.ui.huarong.login;

import com.sellalia.stock.activity.StockLoginActivity;

/** The stock login screen of broker 75, as an activity. */
public class HuaRongLoginForGPActivity extends StockLoginActivity {
}
