package com.sellalia.stock.ui.dongfangcaifu.login;

import com.sellalia.stock.fragment.StockLoginFragment;

/** The stock login screen of broker 3003. */
public class DongFangCaiFuQLLoginGpFragment extends StockLoginFragment {
}
