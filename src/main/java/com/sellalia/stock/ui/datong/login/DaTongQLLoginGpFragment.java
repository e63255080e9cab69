package com.sellalia.stock.ui.datong.login;

import com.sellalia.stock.fragment.StockLoginFragment;

/** The stock login screen of broker 63. */
public class DaTongQLLoginGpFragment extends StockLoginFragment {
}
