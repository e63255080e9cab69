package com.sellalia.common.bean;

/**
 * The automatic-exercise (协议行权) setting of a contract: on (1) or off (0), and the least
 * exercise profit (元) for which it exercises.
 */
public class AutoRightBean extends AutoRightQueryBean {
    public int autoFlag;
    public String minProfit;
}
