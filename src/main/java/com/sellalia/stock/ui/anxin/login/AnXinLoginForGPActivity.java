package com.sellalia.stock.ui.anxin.login;

import com.sellalia.stock.activity.StockLoginActivity;

/** The stock login screen of broker 13, as an activity. */
public class AnXinLoginForGPActivity extends StockLoginActivity {
}
