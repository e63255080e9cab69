package com.sellalia.stock.ui.dongxing.login;

import com.sellalia.stock.fragment.StockLoginFragment;

/** The stock login screen of broker 34. */
public class DongXingQLLoginGpFragment extends StockLoginFragment {
}
