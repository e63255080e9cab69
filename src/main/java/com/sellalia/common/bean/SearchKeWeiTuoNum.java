package com.sellalia.common.bean;

/**
 * The reply to the maximum exercise quantity ([16,2]): how many can be exercised (可委托数量).
 */
public class SearchKeWeiTuoNum {
    public String stockAmount;
}
