package com.sellalia.stock.ui.luzheng.login;

import com.sellalia.stock.activity.StockLoginActivity;

/** The stock login screen of broker 217, as an activity. */
public class LuZhengLoginForGPActivity extends StockLoginActivity {
}
