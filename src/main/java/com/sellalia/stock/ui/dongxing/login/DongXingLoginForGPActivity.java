package com.sellalia.stock.ui.dongxing.login;

import com.sellalia.stock.activity.StockLoginActivity;

/** The stock login screen of broker 34, as an activity. */
public class DongXingLoginForGPActivity extends StockLoginActivity {
}
