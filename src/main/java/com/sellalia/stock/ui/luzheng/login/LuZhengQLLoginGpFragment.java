package com.sellalia.stock.ui.luzheng.login;

import com.sellalia.stock.fragment.StockLoginFragment;

/** The stock login screen of broker 217. */
public class LuZhengQLLoginGpFragment extends StockLoginFragment {
}
