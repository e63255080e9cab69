package com.sellalia.main.activity;

import java.util.Arrays;

/**
 * 默认价格: the price an order starts with (the ones the order screens resolve from the book), stored
 * under "dp_name" (result code 101).
 */
public class DefalutPriceActivity extends EntrustChoiceActivity {

    public DefalutPriceActivity() {
        super("默认价格", Arrays.asList("对手价", "挂单价", "涨停价", "跌停价"), "dp_name", 101);
    }
}
