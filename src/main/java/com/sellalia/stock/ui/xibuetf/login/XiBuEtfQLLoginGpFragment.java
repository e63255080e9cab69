package com.sellalia.stock.ui.xibuetf.login;

import com.sellalia.stock.fragment.StockLoginFragment;

/** The stock login screen of broker 214. */
public class XiBuEtfQLLoginGpFragment extends StockLoginFragment {
}
