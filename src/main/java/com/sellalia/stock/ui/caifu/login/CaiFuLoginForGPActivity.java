package com.sellalia.stock.ui.caifu.login;

import com.sellalia.stock.activity.StockLoginActivity;

/** The stock login screen of broker 61, as an activity. */
public class CaiFuLoginForGPActivity extends StockLoginActivity {
}
