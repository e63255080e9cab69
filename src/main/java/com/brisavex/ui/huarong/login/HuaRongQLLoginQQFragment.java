package com.brisavex.ui.huarong.login;

import com.brisavex.common.fragment.OptionsLoginFragment;

/** The options login screen of broker 75. */
public class HuaRongQLLoginQQFragment extends OptionsLoginFragment {
}
