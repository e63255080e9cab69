package com.brisavex.ui.minsheng.login;

import com.brisavex.common.activity.OptionsLoginActivity;

/** The options login screen of broker 50, as an activity. */
public class MinShengLoginForQQActivity extends OptionsLoginActivity {
}
