package com.brisavex.ui.pingan.login;

import com.brisavex.common.activity.OptionsLoginActivity;

/** The options login screen of broker 31, as an activity. */
public class PingAnLoginForQQActivity extends OptionsLoginActivity {
}
