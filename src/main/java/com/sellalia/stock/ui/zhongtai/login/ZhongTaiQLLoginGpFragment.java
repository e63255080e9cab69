package com.sellalia.stock.ui.zhongtai.login;

import com.sellalia.stock.fragment.StockLoginFragment;

/** The stock login screen of broker 11. */
public class ZhongTaiQLLoginGpFragment extends StockLoginFragment {
}
