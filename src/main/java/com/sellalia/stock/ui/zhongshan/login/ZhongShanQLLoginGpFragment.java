package com.sellalia.stock.ui.zhongshan.login;

import com.sellalia.stock.fragment.StockLoginFragment;

/** The stock login screen of broker 72. */
public class ZhongShanQLLoginGpFragment extends StockLoginFragment {
}
