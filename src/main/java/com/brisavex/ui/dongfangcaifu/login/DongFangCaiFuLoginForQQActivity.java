package com.brisavex.ui.dongfangcaifu.login;

import com.brisavex.common.activity.OptionsLoginActivity;

/** The options login screen of broker 3003, as an activity. */
public class DongFangCaiFuLoginForQQActivity extends OptionsLoginActivity {
}
