package com.sellalia.stock.ui.huabao.login;

import com.sellalia.stock.fragment.StockLoginFragment;

/** The stock login screen of broker 85. */
public class HuaBaoQLLoginGpFragment extends StockLoginFragment {
}
