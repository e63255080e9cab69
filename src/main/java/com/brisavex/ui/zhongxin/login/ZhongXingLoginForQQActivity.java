package com.brisavex.ui.zhongxin.login;

import com.brisavex.common.activity.OptionsLoginActivity;

/** The options login screen of broker 3002, as an activity. */
public class ZhongXingLoginForQQActivity extends OptionsLoginActivity {
}
