package com.brisavex.ui.xibuetf.login;

import com.brisavex.common.activity.OptionsLoginActivity;

/** The options login screen of broker 214, as an activity. */
public class XiBuEtfLoginForQQActivity extends OptionsLoginActivity {
}
