package com.sellalia.stock.ui.donghai.login;

import com.sellalia.stock.activity.StockLoginActivity;

/** The stock login screen of broker 35, as an activity. */
public class DongHaiLoginForGPActivity extends StockLoginActivity {
}
