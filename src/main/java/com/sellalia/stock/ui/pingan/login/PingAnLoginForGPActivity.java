package com.sellalia.stock.ui.pingan.login;

import com.sellalia.stock.activity.StockLoginActivity;

/** The stock login screen of broker 31, as an activity. */
public class PingAnLoginForGPActivity extends StockLoginActivity {
}
