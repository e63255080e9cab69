package com.sellalia.stock.ui.caifu.login;

import com.sellalia.stock.fragment.StockLoginFragment;

/** The stock login screen of broker 61. */
public class CaiFuQLLoginGpFragment extends StockLoginFragment {
}
