package com.sellalia.stock.ui.xinan.login;

import com.sellalia.stock.fragment.StockLoginFragment;

/** The stock login screen of broker 45. */
public class XiNanQLLoginGpFragment extends StockLoginFragment {
}
