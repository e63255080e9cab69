package com.sellalia.stock.ui.fangzheng.login;

import com.sellalia.stock.fragment.StockLoginFragment;

/** The stock login screen of broker 205. */
public class FangZhengQLLoginGpFragment extends StockLoginFragment {
}
