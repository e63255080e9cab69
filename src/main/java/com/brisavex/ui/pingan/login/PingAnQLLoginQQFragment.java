package com.brisavex.ui.pingan.login;

import com.brisavex.common.fragment.OptionsLoginFragment;

/** The options login screen of broker 31. */
public class PingAnQLLoginQQFragment extends OptionsLoginFragment {
}
