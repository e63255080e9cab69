package com.sellalia.common.bean;

/**
 * One point of a moving average under a K-line bar: the average close (in the bars' price units)
 * and whether enough bars came before it to show.
 */
public class KLineMA {
    public float MA;
    public boolean isShow;
}
