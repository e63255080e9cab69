package com.sellalia.stock.ui.dongfangcaifu.login;

import com.sellalia.stock.activity.StockLoginActivity;

/** The stock login screen of broker 3003, as an activity. */
public class DongFangCaiFuLoginForGPActivity extends StockLoginActivity {
}
