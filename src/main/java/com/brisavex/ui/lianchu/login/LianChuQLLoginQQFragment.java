package com.brisavex.ui.lianchu.login;

import com.brisavex.common.fragment.OptionsLoginFragment;

/** The options login screen of broker 220. */
public class LianChuQLLoginQQFragment extends OptionsLoginFragment {
}
