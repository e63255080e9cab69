package com.brisavex.ui.qlmoni.login;

import com.brisavex.common.fragment.OptionsLoginFragment;

/** The options login screen of broker 218. */
public class QlMoNiQLLoginQQFragment extends OptionsLoginFragment {
}
