package com.brisavex.ui.dongxing.login;

import com.brisavex.common.fragment.OptionsLoginFragment;

/** The options login screen of broker 34. */
public class DongXingQLLoginQQFragment extends OptionsLoginFragment {
}
