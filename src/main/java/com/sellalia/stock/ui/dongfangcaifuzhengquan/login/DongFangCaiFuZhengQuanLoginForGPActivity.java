package com.sellalia.stock.ui.dongfangcaifuzhengquan.login;

import com.sellalia.stock.activity.StockLoginActivity;

/** The stock login screen of broker 219, as an activity. */
public class DongFangCaiFuZhengQuanLoginForGPActivity extends StockLoginActivity {
}
