package com.brisavex.ui.fangzheng.login;

import com.brisavex.common.fragment.OptionsLoginFragment;

/** The options login screen of broker 205. */
public class FangZhengQLLoginQQFragment extends OptionsLoginFragment {
}
