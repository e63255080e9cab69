package com.sellalia.stock.ui.datong.login;

import com.sellalia.stock.activity.StockLoginActivity;

/** The stock login screen of broker 63, as an activity. */
public class DaTongLoginForGPActivity extends StockLoginActivity {
}
