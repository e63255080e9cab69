package com.brisavex.ui.huabao.login;

import com.brisavex.common.fragment.OptionsLoginFragment;

/** The options login screen of broker 85. */
public class HuaBaoQLLoginQQFragment extends OptionsLoginFragment {
}
