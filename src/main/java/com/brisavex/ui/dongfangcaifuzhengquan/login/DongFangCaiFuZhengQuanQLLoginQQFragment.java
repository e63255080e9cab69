package com.brisavex.ui.dongfangcaifuzhengquan.login;

import com.brisavex.common.fragment.OptionsLoginFragment;

/** The options login screen of broker 219. */
public class DongFangCaiFuZhengQuanQLLoginQQFragment extends OptionsLoginFragment {
}
