package com.brisavex.ui.guojin.login;

import com.brisavex.common.activity.OptionsLoginActivity;

/** The options login screen of broker 52, as an activity. */
public class GuoJinLoginForQQActivity extends OptionsLoginActivity {
}
