package com.brisavex.ui.zhongtai.login;

import com.brisavex.common.activity.OptionsLoginActivity;

/** The options login screen of broker 11, as an activity. */
public class ZhongTaiLoginForQQActivity extends OptionsLoginActivity {
}
