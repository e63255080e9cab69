package com.brisavex.ui.wanlian.login;

import com.brisavex.common.activity.OptionsLoginActivity;

/** The options login screen of broker 59, as an activity. */
public class WanLianLoginForQQActivity extends OptionsLoginActivity {
}
