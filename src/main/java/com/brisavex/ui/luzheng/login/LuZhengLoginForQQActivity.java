package com.brisavex.ui.luzheng.login;

import com.brisavex.common.activity.OptionsLoginActivity;

/** The options login screen of broker 217, as an activity. */
public class LuZhengLoginForQQActivity extends OptionsLoginActivity {
}
