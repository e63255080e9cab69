package com.sellalia.stock.ui.huarong.login;

import com.sellalia.stock.fragment.StockLoginFragment;

/** The stock login screen of broker 75. */
public class HuaRongQLLoginGpFragment extends StockLoginFragment {
}
