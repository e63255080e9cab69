package com.sellalia.main.activity;

import java.util.Arrays;

/**
 * 登录保持时间: how long a trade login is kept, stored under "SETTING_LOGIN_TIME" (result code 103).
 */
public class DefaultLoginTimeActivity extends EntrustChoiceActivity {

    public DefaultLoginTimeActivity() {
        super("登录保持时间", Arrays.asList("15分钟", "30分钟", "60分钟", "120分钟"), "SETTING_LOGIN_TIME", 103);
    }
}
