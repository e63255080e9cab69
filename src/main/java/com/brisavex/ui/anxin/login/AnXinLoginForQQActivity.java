package com.brisavex.ui.anxin.login;

import com.brisavex.common.activity.OptionsLoginActivity;

/** The options login screen of broker 13, as an activity. */
public class AnXinLoginForQQActivity extends OptionsLoginActivity {
}
