package com.brisavex.ui.lianxun.login;

import com.brisavex.common.activity.OptionsLoginActivity;

/** The options login screen of broker 78, as an activity. */
public class LianXunLoginForQQActivity extends OptionsLoginActivity {
}
