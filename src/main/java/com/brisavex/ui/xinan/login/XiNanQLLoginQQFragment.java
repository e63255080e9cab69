package com.brisavex.ui.xinan.login;

import com.brisavex.common.fragment.OptionsLoginFragment;

/** The options login screen of broker 45. */
public class XiNanQLLoginQQFragment extends OptionsLoginFragment {
}
