package com.brisavex.ui.zhongxinjiantou.login;

import com.brisavex.common.fragment.OptionsLoginFragment;

/** The options login screen of broker 9. */
public class ZhongXinJianTouQLLoginQQFragment extends OptionsLoginFragment {
}
