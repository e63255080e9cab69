package com.brisavex.ui.anxin.login;

import com.brisavex.common.fragment.OptionsLoginFragment;

/** The options login screen of broker 13. */
public class AnXinQLLoginQQFragment extends OptionsLoginFragment {
}
