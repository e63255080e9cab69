package com.brisavex.ui.dongwu;

import com.brisavex.common.fragment.OptionsLoginFragment;

/** The options login screen of brokers without one of their own. */
public class DongWuQLLoginQQFragment extends OptionsLoginFragment {
}
