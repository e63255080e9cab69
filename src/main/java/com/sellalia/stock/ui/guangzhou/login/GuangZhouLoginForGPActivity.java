package com.sellalia.stock.ui.guangzhou.login;

import com.sellalia.stock.activity.StockLoginActivity;

/** The stock login screen of broker 64, as an activity. */
public class GuangZhouLoginForGPActivity extends StockLoginActivity {
}
