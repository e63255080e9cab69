package com.brisavex.ui.luzheng.login;

import com.brisavex.common.fragment.OptionsLoginFragment;

/** The options login screen of broker 217. */
public class LuZhengQLLoginQQFragment extends OptionsLoginFragment {
}
