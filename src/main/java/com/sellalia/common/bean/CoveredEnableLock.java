package com.sellalia.common.bean;

/**
 * An underlying the options account can lock for covered calls (证券锁定/解锁): its holder account
 * and market, what can still be locked and what is locked.
 */
public class CoveredEnableLock {
    public String zqdm;
    public String zqmc;
    public int market;
    public String gdzh;
    /** 可锁数量. */
    public String canlockNum;
    /** 已锁定数量 (what can be unlocked). */
    public String lockedNum;
}
