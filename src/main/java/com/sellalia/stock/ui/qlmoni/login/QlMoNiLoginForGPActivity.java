package com.sellalia.stock.ui.qlmoni.login;

import com.sellalia.stock.activity.StockLoginActivity;

/** The stock login screen of broker 218, as an activity. */
public class QlMoNiLoginForGPActivity extends StockLoginActivity {
}
