package com.sellalia.stock.ui.guangzhou.login;

import com.sellalia.stock.fragment.StockLoginFragment;

/** The stock login screen of broker 64. */
public class GuangZhouQLLoginGpFragment extends StockLoginFragment {
}
