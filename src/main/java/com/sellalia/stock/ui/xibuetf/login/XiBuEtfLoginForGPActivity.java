package com.sellalia.stock.ui.xibuetf.login;

import com.sellalia.stock.activity.StockLoginActivity;

/** The stock login screen of broker 214, as an activity. */
public class XiBuEtfLoginForGPActivity extends StockLoginActivity {
}
