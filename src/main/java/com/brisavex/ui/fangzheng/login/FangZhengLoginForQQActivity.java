package com.brisavex.ui.fangzheng.login;

import com.brisavex.common.activity.OptionsLoginActivity;

/** The options login screen of broker 205, as an activity. */
public class FangZhengLoginForQQActivity extends OptionsLoginActivity {
}
