package com.sellalia.common.bean;

/**
 * An automatic-exercise setting query for a contract.
 */
public class AutoRightQueryBean extends BaseBean {
    public String gdzh;
    public String hydm;
    public int market;
}
