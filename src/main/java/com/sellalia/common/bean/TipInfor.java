package com.sellalia.common.bean;

/**
 * 协议文档: a page or a bundled file, and how it is shown.
 */
public class TipInfor {
    public String title;
    public String detailPageTitle;
    public boolean isUrl;
    public String urlOrFileName;
    public boolean isChecked;
    public boolean recallView;
}
