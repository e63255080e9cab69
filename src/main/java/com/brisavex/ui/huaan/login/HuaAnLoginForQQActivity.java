package com.brisavex.ui.huaan.login;

import com.brisavex.common.activity.OptionsLoginActivity;

/** The options login screen of broker 49, as an activity. */
public class HuaAnLoginForQQActivity extends OptionsLoginActivity {
}
