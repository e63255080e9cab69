package com.brisavex.ui.datong.login;

import com.brisavex.common.activity.OptionsLoginActivity;

/** The options login screen of broker 63, as an activity. */
public class DaTongLoginForQQActivity extends OptionsLoginActivity {
}
