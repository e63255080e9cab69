package com.brisavex.ui.huarong.login;

import com.brisavex.common.activity.OptionsLoginActivity;

/** The options login screen of broker 75, as an activity. */
public class HuaRongLoginForQQActivity extends OptionsLoginActivity {
}
