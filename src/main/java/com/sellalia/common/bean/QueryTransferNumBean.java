package com.sellalia.common.bean;

/**
 * What an underlying can be locked or unlocked by ([146,215]): its holder account, market and
 * code, and 1 lock or 2 unlock.
 */
public class QueryTransferNumBean extends BaseBean {
    public String gdzh;
    public int market;
    public String zqdm;
    public int lockType;
}
