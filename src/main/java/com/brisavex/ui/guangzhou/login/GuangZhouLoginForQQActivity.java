package com.brisavex.ui.guangzhou.login;

import com.brisavex.common.activity.OptionsLoginActivity;

/** The options login screen of broker 64, as an activity. */
public class GuangZhouLoginForQQActivity extends OptionsLoginActivity {
}
