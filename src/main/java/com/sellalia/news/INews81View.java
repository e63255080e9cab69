package com.sellalia.news;

import java.util.List;

/**
 * A screen that shows the news of a code (request 81).
 */
public interface INews81View {
    NewsTitleBean getNewsTitle();

    void handleNewsList(List<NewsResponse> list);
}
