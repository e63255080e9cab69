package com.sellalia.stock.ui.fangzheng.login;

import com.sellalia.stock.activity.StockLoginActivity;

/** The stock login screen of broker 205, as an activity. */
public class FangZhengLoginForGPActivity extends StockLoginActivity {
}
