package com.brisavex.ui.zhongxin.login;

import com.brisavex.common.fragment.OptionsLoginFragment;

/** The options login screen of broker 3002. */
public class ZhongXingQLLoginQQFragment extends OptionsLoginFragment {
}
