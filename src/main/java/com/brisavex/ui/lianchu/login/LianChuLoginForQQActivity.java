package com.brisavex.ui.lianchu.login;

import com.brisavex.common.activity.OptionsLoginActivity;

/** The options login screen of broker 220, as an activity. */
public class LianChuLoginForQQActivity extends OptionsLoginActivity {
}
