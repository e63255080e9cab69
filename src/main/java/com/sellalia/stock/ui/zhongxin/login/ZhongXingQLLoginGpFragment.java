package com.sellalia.stock.ui.zhongxin.login;

import com.sellalia.stock.fragment.StockLoginFragment;

/** The stock login screen of broker 3002. */
public class ZhongXingQLLoginGpFragment extends StockLoginFragment {
}
