package com.sellalia.stock.ui.lianchu.login;

import com.sellalia.stock.fragment.StockLoginFragment;

/** The stock login screen of broker 220. */
public class LianChuQLLoginGpFragment extends StockLoginFragment {
}
