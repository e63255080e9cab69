package com.sellalia.stock.ui.minsheng.login;

import com.sellalia.stock.activity.StockLoginActivity;

/** The stock login screen of broker 50, as an activity. */
public class MinShengLoginForGPActivity extends StockLoginActivity {
}
