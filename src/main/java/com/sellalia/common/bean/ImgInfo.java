package com.sellalia.common.bean;

/**
 * 首页菜单项: its icon and label.
 */
public class ImgInfo {
    public int resId;
    public String label;

    public ImgInfo(int resId, String label) {
        this.resId = resId;
        this.label = label;
    }
}
