package com.brisavex.ui.datong.login;

import com.brisavex.common.fragment.OptionsLoginFragment;

/** The options login screen of broker 63. */
public class DaTongQLLoginQQFragment extends OptionsLoginFragment {
}
