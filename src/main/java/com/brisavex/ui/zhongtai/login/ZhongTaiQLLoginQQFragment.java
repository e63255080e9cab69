package com.brisavex.ui.zhongtai.login;

import com.brisavex.common.fragment.OptionsLoginFragment;

/** The options login screen of broker 11. */
public class ZhongTaiQLLoginQQFragment extends OptionsLoginFragment {
}
