package com.sellalia.common.adapter;

/**
 * 多布局列表: view types are 1..getViewTypeCount().
 */
public interface MultiItemTypeSupport<T> {
    int getLayoutId(int position, T t);

    int getViewTypeCount();

    int getItemViewType(int position, T t);
}
