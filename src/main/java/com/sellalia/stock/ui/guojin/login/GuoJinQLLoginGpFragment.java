package com.sellalia.stock.ui.guojin.login;

import com.sellalia.stock.fragment.StockLoginFragment;

/** The stock login screen of broker 52. */
public class GuoJinQLLoginGpFragment extends StockLoginFragment {
}
