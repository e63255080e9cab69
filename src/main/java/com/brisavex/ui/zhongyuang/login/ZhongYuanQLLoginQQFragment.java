package com.brisavex.ui.zhongyuang.login;

import com.brisavex.common.fragment.OptionsLoginFragment;

/** The options login screen of broker 43. */
public class ZhongYuanQLLoginQQFragment extends OptionsLoginFragment {
}
