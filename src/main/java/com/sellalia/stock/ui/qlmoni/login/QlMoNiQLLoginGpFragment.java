package com.sellalia.stock.ui.qlmoni.login;

import com.sellalia.stock.fragment.StockLoginFragment;

/** The stock login screen of broker 218. */
public class QlMoNiQLLoginGpFragment extends StockLoginFragment {
}
