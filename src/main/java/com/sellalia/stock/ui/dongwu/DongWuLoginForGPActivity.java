package com.sellalia.stock.ui.dongwu;

import com.sellalia.stock.activity.StockLoginActivity;

/** The stock login screen of brokers without one of their own, as an activity. */
public class DongWuLoginForGPActivity extends StockLoginActivity {
}
