package com.sellalia.stock.ui.huabao.login;

import com.sellalia.stock.activity.StockLoginActivity;

/** The stock login screen of broker 85, as an activity. */
public class HuaBaoLoginForGPActivity extends StockLoginActivity {
}
