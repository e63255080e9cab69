package com.sellalia.common.bean;

/**
 * An advance transfer (预约转账) from the account to a bank on a coming trade date (yyyyMMdd).
 */
public class AdvanceTransferinforBean extends BaseBean {
    public String date;
    public String amount;
    public String yhdm;// 银行代码
}
