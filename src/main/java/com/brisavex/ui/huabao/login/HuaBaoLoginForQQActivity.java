package com.brisavex.ui.huabao.login;

import com.brisavex.common.activity.OptionsLoginActivity;

/** The options login screen of broker 85, as an activity. */
public class HuaBaoLoginForQQActivity extends OptionsLoginActivity {
}
