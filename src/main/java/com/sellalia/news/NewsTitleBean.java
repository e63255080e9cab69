package com.sellalia.news;

/**
 * Which news list to ask for: the code, its market and the kind of news.
 */
public class NewsTitleBean {
    public int market;
    public String code;
    public int type;
}
