package com.brisavex.ui.donghai.login;

import com.brisavex.common.fragment.OptionsLoginFragment;

/** The options login screen of broker 35. */
public class DongHaiQLLoginQQFragment extends OptionsLoginFragment {
}
