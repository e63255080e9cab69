package com.sellalia.stock.ui.lianchu.login;

import com.sellalia.stock.activity.StockLoginActivity;

/** The stock login screen of broker 220, as an activity. */
public class LianChuLoginForGPActivity extends StockLoginActivity {
}
