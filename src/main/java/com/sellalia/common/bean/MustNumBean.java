package com.sellalia.common.bean;

/**
 * A maximum quantity and the pageId of the query it answers.
 */
public class MustNumBean {
    public String num;
    public int mPageId;
}
