package com.sellalia.stock.ui.dongwu;

import com.sellalia.stock.fragment.StockLoginFragment;

/** The stock login screen of brokers without one of their own. */
public class DongWuQLLoginGpFragment extends StockLoginFragment {
}
