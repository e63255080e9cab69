package com.sellalia.stock.ui.xinan.login;

import com.sellalia.stock.activity.StockLoginActivity;

/** The stock login screen of broker 45, as an activity. */
public class XiNanLoginForGPActivity extends StockLoginActivity {
}
