package com.sellalia.stock.ui.guojin.login;

import com.sellalia.stock.activity.StockLoginActivity;

/** The stock login screen of broker 52, as an activity. */
public class GuoJinLoginForGPActivity extends StockLoginActivity {
}
