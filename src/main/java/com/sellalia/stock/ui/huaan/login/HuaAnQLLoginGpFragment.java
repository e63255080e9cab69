package com.sellalia.stock.ui.huaan.login;

import com.sellalia.stock.fragment.StockLoginFragment;

/** The stock login screen of broker 49. */
public class HuaAnQLLoginGpFragment extends StockLoginFragment {
}
