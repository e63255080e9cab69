package com.brisavex.ui.zhongxinjiantou.login;

import com.brisavex.common.activity.OptionsLoginActivity;

/** The options login screen of broker 9, as an activity. */
public class ZhongXinJianTouLoginForQQActivity extends OptionsLoginActivity {
}
