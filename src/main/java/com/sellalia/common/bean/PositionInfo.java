package com.sellalia.common.bean;

import java.io.Serializable;

/**
 * A position of the options account.
 */
public class PositionInfo implements Serializable {
    public String hydm;
}
