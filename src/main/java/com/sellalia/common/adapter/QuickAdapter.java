/*
 * Backs a list view with its own ArrayList of items and wraps each row in a BaseAdapterHelper for
 * subclasses to fill. getView picks the layout (the fixed layoutResId, or the
 * MultiItemTypeSupport's choice for the item), gets a reused or new helper from
 * BaseAdapterHelper.get, then calls convert. set, addAll, replaceAll and clear change the list and
 * call notifyDataSetChanged so the view redraws.
 */
package com.sellalia.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a copy of its items; subclasses fill each row in convert. With a
 * MultiItemTypeSupport the row layout is chosen per item.
 */
public abstract class QuickAdapter<T> extends BaseAdapter {
    private final Context context;
    private final int layoutResId;
    /**
     * Lists passed to the constructors, addAll or replaceAll are copied in, so later changes to
     * the caller's list do not reach this one; getData returns this list itself, and changes made
     * through it need notifyDataSetChanged.
     */
    private final List<T> data = new ArrayList<>();
    private final MultiItemTypeSupport<T> multiItemSupport;

    public QuickAdapter(Context context, int layoutResId) {
        this(context, layoutResId, null, null);
    }

    public QuickAdapter(Context context, int layoutResId, List<T> data) {
        this(context, layoutResId, data, null);
    }

    public QuickAdapter(Context context, MultiItemTypeSupport<T> multiItemSupport) {
        // layoutResId is 0 here because getView takes every layout from the support.
        this(context, 0, null, multiItemSupport);
    }

    public QuickAdapter(Context context, List<T> data, MultiItemTypeSupport<T> multiItemSupport) {
        this(context, 0, data, multiItemSupport);
    }

    private QuickAdapter(Context context, int layoutResId, List<T> data, MultiItemTypeSupport<T> multiItemSupport) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.multiItemSupport = multiItemSupport;
        if (data != null) {
            this.data.addAll(data);
        }
    }

    /**
     * Subclasses fill a row's views through the helper; the helper may hold values from the item
     * it showed before, so each row's views should be set every time.
     */
    protected abstract void convert(BaseAdapterHelper helper, T item);

    /** Fills a row knowing its position; by default as convert(helper, item). */
    protected void convert(BaseAdapterHelper helper, T item, int position) {
        convert(helper, item);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is left unused, as the types of the item kinds count from 1.
        return multiItemSupport == null ? 1 : multiItemSupport.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Without a support every row is type 0; with one, types count from 1, so a support of two
        // kinds gives types 1 and 2 and a count of 3.
        return multiItemSupport == null ? 0 : multiItemSupport.getItemViewType(position, getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        // BaseAdapterHelper.get inflates a new row when the recycled one was built from another
        // layout.
        int layoutId = multiItemSupport == null ? layoutResId : multiItemSupport.getLayoutId(position, item);
        BaseAdapterHelper helper = BaseAdapterHelper.get(context, convertView, parent, layoutId, position);
        convert(helper, item, position);
        return helper.getView();
    }

    public List<T> getData() {
        return data;
    }

    public void set(int index, T item) {
        // Replaces in place; an index outside 0..size-1 throws IndexOutOfBoundsException.
        data.set(index, item);
        notifyDataSetChanged();
    }

    public void addAll(List<T> items) {
        data.addAll(items);
        notifyDataSetChanged();
    }

    public void replaceAll(List<T> items) {
        // clear does not notify here; addAll does, so one notifyDataSetChanged covers the whole
        // replacement.
        data.clear();
        addAll(items);
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }
}
