package com.sellalia.stock.ui.minsheng.login;

import com.sellalia.stock.fragment.StockLoginFragment;

/** The stock login screen of broker 50. */
public class MinShengQLLoginGpFragment extends StockLoginFragment {
}
