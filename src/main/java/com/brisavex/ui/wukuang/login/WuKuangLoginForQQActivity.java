package com.brisavex.ui.wukuang.login;

import com.brisavex.common.activity.OptionsLoginActivity;

/** The options login screen of broker 99, as an activity. */
public class WuKuangLoginForQQActivity extends OptionsLoginActivity {
}
