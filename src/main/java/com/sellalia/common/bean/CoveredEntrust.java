package com.sellalia.common.bean;

/**
 * A lock or unlock order of an underlying ([146,216]): the quantity query's fields and the
 * quantity.
 */
public class CoveredEntrust extends QueryTransferNumBean {
    public String wtNum;
}
