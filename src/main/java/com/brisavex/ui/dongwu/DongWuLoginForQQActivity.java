package com.brisavex.ui.dongwu;

import com.brisavex.common.activity.OptionsLoginActivity;

/** The options login screen of brokers without one of their own, as an activity. */
public class DongWuLoginForQQActivity extends OptionsLoginActivity {
}
