package com.brisavex.ui.huafu.login;

import com.brisavex.common.fragment.OptionsLoginFragment;

/** The options login screen of broker 3001. */
public class HuaFuQLLoginQQFragment extends OptionsLoginFragment {
}
