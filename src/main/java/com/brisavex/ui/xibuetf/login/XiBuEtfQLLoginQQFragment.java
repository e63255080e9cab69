package com.brisavex.ui.xibuetf.login;

import com.brisavex.common.fragment.OptionsLoginFragment;

/** The options login screen of broker 214. */
public class XiBuEtfQLLoginQQFragment extends OptionsLoginFragment {
}
