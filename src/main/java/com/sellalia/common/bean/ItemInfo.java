package com.sellalia.common.bean;

/**
 * A row of a reminder list: a section title or an entry; isCall marks a call (购) option.
 */
public class ItemInfo {
    public boolean isTitle;
    public String label;
    public boolean isCall;

    public ItemInfo(boolean isTitle, String label, boolean isCall) {
        this.isTitle = isTitle;
        this.label = label;
        this.isCall = isCall;
    }
}
