package com.brisavex.ui.donghai.login;

import com.brisavex.common.activity.OptionsLoginActivity;

/** The options login screen of broker 35, as an activity. */
public class DongHaiLoginForQQActivity extends OptionsLoginActivity {
}
