package com.brisavex.ui.lianxun.login;

import com.brisavex.common.fragment.OptionsLoginFragment;

/** The options login screen of broker 78. */
public class LianXunQLLoginQQFragment extends OptionsLoginFragment {
}
