package com.brisavex.ui.huaan.login;

import com.brisavex.common.fragment.OptionsLoginFragment;

/** The options login screen of broker 49. */
public class HuaAnQLLoginQQFragment extends OptionsLoginFragment {
}
