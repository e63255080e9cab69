package com.sellalia.stock.ui.zhongyuang.login;

import com.sellalia.stock.fragment.StockLoginFragment;

/** The stock login screen of broker 43. */
public class ZhongYuanQLLoginGpFragment extends StockLoginFragment {
}
