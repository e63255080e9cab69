package com.sellalia.stock.ui.huafu.login;

import com.sellalia.stock.fragment.StockLoginFragment;

/** The stock login screen of broker 3001. */
public class HuaFuQLLoginGpFragment extends StockLoginFragment {
}
