package com.sellalia.common.bean;

/**
 * A watch-list quote request, sorted by sortType (FiledToName.byFiledIdGetSortType).
 */
public class RankBean {
    public byte sortType;
}
