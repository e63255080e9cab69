package com.sellalia.common.bean;

/**
 * One tick: time hhmmss and price, each the difference to the tick before (the first as is).
 */
public class QQDetailResponse implements Cloneable {
    public int timeHms;
    public int price;

    @Override
    public QQDetailResponse clone() {
        try {
            return (QQDetailResponse) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
