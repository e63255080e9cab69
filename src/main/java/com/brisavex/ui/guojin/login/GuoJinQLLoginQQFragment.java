package com.brisavex.ui.guojin.login;

import com.brisavex.common.fragment.OptionsLoginFragment;

/** The options login screen of broker 52. */
public class GuoJinQLLoginQQFragment extends OptionsLoginFragment {
}
