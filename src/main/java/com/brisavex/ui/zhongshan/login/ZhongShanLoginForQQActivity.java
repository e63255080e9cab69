package com.brisavex.ui.zhongshan.login;

import com.brisavex.common.activity.OptionsLoginActivity;

/** The options login screen of broker 72, as an activity. */
public class ZhongShanLoginForQQActivity extends OptionsLoginActivity {
}
