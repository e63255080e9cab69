package com.sellalia.stock.ui.pingan.login;

import com.sellalia.stock.fragment.StockLoginFragment;

/** The stock login screen of broker 31. */
public class PingAnQLLoginGpFragment extends StockLoginFragment {
}
