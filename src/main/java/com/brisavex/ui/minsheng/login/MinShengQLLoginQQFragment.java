package com.brisavex.ui.minsheng.login;

import com.brisavex.common.fragment.OptionsLoginFragment;

/** The options login screen of broker 50. */
public class MinShengQLLoginQQFragment extends OptionsLoginFragment {
}
