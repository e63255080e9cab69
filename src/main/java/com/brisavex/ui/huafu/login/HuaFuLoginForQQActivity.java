package com.brisavex.ui.huafu.login;

import com.brisavex.common.activity.OptionsLoginActivity;

/** The options login screen of broker 3001, as an activity. */
public class HuaFuLoginForQQActivity extends OptionsLoginActivity {
}
