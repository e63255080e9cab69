package com.sellalia.stock.ui.wanlian.login;

import com.sellalia.stock.fragment.StockLoginFragment;

/** The stock login screen of broker 59. */
public class WanLianQLLoginGpFragment extends StockLoginFragment {
}
