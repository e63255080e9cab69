package com.brisavex.ui.guangzhou.login;

import com.brisavex.common.fragment.OptionsLoginFragment;

/** The options login screen of broker 64. */
public class GuangZhouQLLoginQQFragment extends OptionsLoginFragment {
}
