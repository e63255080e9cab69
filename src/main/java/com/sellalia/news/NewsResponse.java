package com.sellalia.news;

/**
 * One news item of a code.
 */
public class NewsResponse {
    public String title;
    public String date;
}
