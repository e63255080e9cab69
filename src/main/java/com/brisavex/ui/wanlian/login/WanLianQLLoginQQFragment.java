package com.brisavex.ui.wanlian.login;

import com.brisavex.common.fragment.OptionsLoginFragment;

/** The options login screen of broker 59. */
public class WanLianQLLoginQQFragment extends OptionsLoginFragment {
}
