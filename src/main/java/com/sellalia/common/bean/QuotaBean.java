/*
 * Carries the market and the quota amount asked for, kept as a string.
 */
package com.sellalia.common.bean;

/**
 * A buying-quota application.
 */
public class QuotaBean extends BaseBean {
    public int market;
    public String buyQuotaAmount;
}
