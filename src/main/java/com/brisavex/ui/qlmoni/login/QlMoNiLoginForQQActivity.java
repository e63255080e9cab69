package com.brisavex.ui.qlmoni.login;

import com.brisavex.common.activity.OptionsLoginActivity;

/** The options login screen of broker 218, as an activity. */
public class QlMoNiLoginForQQActivity extends OptionsLoginActivity {
}
