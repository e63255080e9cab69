package com.sellalia.statistics.activity;

import com.sellalia.main.activity.PlainPageActivity;

/**
 * 市场统计
 */
public class OptionTransactionStatisticsActivity extends PlainPageActivity {
}
