package com.sellalia.common.bean;

/**
 * Indicator values KLineDrawInfo holds; KLineView computes its indicators itself.
 */
public class DMInfo {
}
