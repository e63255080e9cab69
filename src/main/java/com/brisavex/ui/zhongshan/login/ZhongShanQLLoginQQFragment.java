package com.brisavex.ui.zhongshan.login;

import com.brisavex.common.fragment.OptionsLoginFragment;

/** The options login screen of broker 72. */
public class ZhongShanQLLoginQQFragment extends OptionsLoginFragment {
}
