package com.brisavex.ui.wukuang.login;

import com.brisavex.common.fragment.OptionsLoginFragment;

/** The options login screen of broker 99. */
public class WuKuangQLLoginQQFragment extends OptionsLoginFragment {
}
