package com.sellalia.stock.ui.dongfangcaifuzhengquan.login;

import com.sellalia.stock.fragment.StockLoginFragment;

/** The stock login screen of broker 219. */
public class DongFangCaiFuZhengQuanQLLoginGpFragment extends StockLoginFragment {
}
