package com.brisavex.ui.dongxing.login;

import com.brisavex.common.activity.OptionsLoginActivity;

/** The options login screen of broker 34, as an activity. */
public class DongXingLoginForQQActivity extends OptionsLoginActivity {
}
