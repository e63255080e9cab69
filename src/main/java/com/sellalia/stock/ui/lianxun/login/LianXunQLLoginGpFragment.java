package com.sellalia.stock.ui.lianxun.login;

import com.sellalia.stock.fragment.StockLoginFragment;

/** The stock login screen of broker 78. */
public class LianXunQLLoginGpFragment extends StockLoginFragment {
}
