package com.brisavex.ui.dongfangcaifuzhengquan.login;

import com.brisavex.common.activity.OptionsLoginActivity;

/** The options login screen of broker 219, as an activity. */
public class DongFangCaiFuZhengQuanLoginForQQActivity extends OptionsLoginActivity {
}
