package com.brisavex.ui.caifu.login;

import com.brisavex.common.fragment.OptionsLoginFragment;

/** The options login screen of broker 61. */
public class CaiFuQLLoginQQFragment extends OptionsLoginFragment {
}
