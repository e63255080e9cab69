package com.sellalia.stock.ui.donghai.login;

import com.sellalia.stock.fragment.StockLoginFragment;

/** The stock login screen of broker 35. */
public class DongHaiQLLoginGpFragment extends StockLoginFragment {
}
