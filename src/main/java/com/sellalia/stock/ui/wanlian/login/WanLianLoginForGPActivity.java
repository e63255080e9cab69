package com.sellalia.stock.ui.wanlian.login;

import com.sellalia.stock.activity.StockLoginActivity;

/** The stock login screen of broker 59, as an activity. */
public class WanLianLoginForGPActivity extends StockLoginActivity {
}
