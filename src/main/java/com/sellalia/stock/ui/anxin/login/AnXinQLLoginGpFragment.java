package com.sellalia.stock.ui.anxin.login;

import com.sellalia.stock.fragment.StockLoginFragment;

/** The stock login screen of broker 13. */
public class AnXinQLLoginGpFragment extends StockLoginFragment {
}
