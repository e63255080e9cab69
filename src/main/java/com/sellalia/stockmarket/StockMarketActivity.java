package com.sellalia.stockmarket;

import com.sellalia.main.activity.PlainPageActivity;

/**
 * 股票行情
 */
public class StockMarketActivity extends PlainPageActivity {
}
