package com.brisavex.ui.xinan.login;

import com.brisavex.common.activity.OptionsLoginActivity;

/** The options login screen of broker 45, as an activity. */
public class XiNanLoginForQQActivity extends OptionsLoginActivity {
}
