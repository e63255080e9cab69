package com.sellalia.zhdc.ui.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The betas of one code against the hedge's index, one per return type (reply 71).
 */
public class ZhdcBataBean {
    public String code;
    public List<BataValue> betaValues = new ArrayList<>();

    public static class BataValue {
        public double value;
    }
}
