package com.sellalia.main.activity;

import java.util.Arrays;

/**
 * 持仓过滤条件: whether closed positions stay in the position list for the day
 * (SPUtils.isShowPingCangData), stored under "POSITION_FILTER_SETTINGS" (result code 102).
 */
public class DefaultPositionFilterActivity extends EntrustChoiceActivity {

    public DefaultPositionFilterActivity() {
        super("持仓过滤条件", Arrays.asList("保留一天", "不显示"), "POSITION_FILTER_SETTINGS", 102);
    }
}
