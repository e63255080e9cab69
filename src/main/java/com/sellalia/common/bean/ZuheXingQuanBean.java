package com.sellalia.common.bean;

/**
 * A combined exercise (合并行权): a long call and a long put of one underlying and expiry, the
 * call's strike below the put's, exercised together in the same quantity.
 */
public class ZuheXingQuanBean extends BaseBean {
    public String gdzh;
    public int market;
    /** The call leg's and the put leg's contract codes. */
    public String legCode1;
    public String legCode2;
    public int wtNum;
}
