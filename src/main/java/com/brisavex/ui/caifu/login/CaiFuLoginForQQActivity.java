package com.brisavex.ui.caifu.login;

import com.brisavex.common.activity.OptionsLoginActivity;

/** The options login screen of broker 61, as an activity. */
public class CaiFuLoginForQQActivity extends OptionsLoginActivity {
}
