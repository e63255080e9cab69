package com.sellalia.common.bean;

/**
 * 列表页配置: what a list page is opened with.
 */
public class StockCfgInfo {
}
