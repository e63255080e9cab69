package com.brisavex.ui.zhongyuang.login;

import com.brisavex.common.activity.OptionsLoginActivity;

/** The options login screen of broker 43, as an activity. */
public class ZhongYuanLoginForQQActivity extends OptionsLoginActivity {
}
