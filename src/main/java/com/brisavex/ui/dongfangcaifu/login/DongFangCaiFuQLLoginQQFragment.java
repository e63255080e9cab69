package com.brisavex.ui.dongfangcaifu.login;

import com.brisavex.common.fragment.OptionsLoginFragment;

/** The options login screen of broker 3003. */
public class DongFangCaiFuQLLoginQQFragment extends OptionsLoginFragment {
}
