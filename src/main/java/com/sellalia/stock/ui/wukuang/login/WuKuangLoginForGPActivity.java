package com.sellalia.stock.ui.wukuang.login;

import com.sellalia.stock.activity.StockLoginActivity;

/** The stock login screen of broker 99, as an activity. */
public class WuKuangLoginForGPActivity extends StockLoginActivity {
}
