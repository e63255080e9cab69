package com.sellalia.stock.ui.zhongxinjiantou.login;

import com.sellalia.stock.fragment.StockLoginFragment;

/** The stock login screen of broker 9. */
public class ZhongXinJianTouQLLoginGpFragment extends StockLoginFragment {
}
