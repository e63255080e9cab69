package com.sellalia.stock.ui.wukuang.login;

import com.sellalia.stock.fragment.StockLoginFragment;

/** The stock login screen of broker 99. */
public class WuKuangQLLoginGpFragment extends StockLoginFragment {
}
