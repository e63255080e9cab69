/*
 * Holds one inflated row view for QuickAdapter and caches the lookups of its child views.
 * QuickAdapter calls get for each row: a recycled view is reused only when its tag is a helper
 * built from the same layout id, otherwise a new row is inflated, and the row's position is
 * updated either way. The setters find children through getView(int), so each id is searched once
 * per row.
 */
package com.sellalia.common.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * View holder of one QuickAdapter row; the row view keeps it as its tag.
 */
public class BaseAdapterHelper {
    public final int layoutId;
    private final View convertView;
    /**
     * Child views by id; an id that is not found is cached as null and searched again on the next
     * call.
     */
    private final SparseArray<View> views = new SparseArray<>();
    private int position;

    private BaseAdapterHelper(Context context, ViewGroup parent, int layoutId) {
        this.layoutId = layoutId;
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag links the view back to this helper, which is how get finds the helper when the
        // list recycles the row.
        convertView.setTag(this);
    }

    static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        BaseAdapterHelper helper = convertView == null ? null : (BaseAdapterHelper) convertView.getTag();
        // Comparing layoutId keeps a row built from one layout from being reused for an item that
        // needs another.
        if (helper == null || helper.layoutId != layoutId) {
            helper = new BaseAdapterHelper(context, parent, layoutId);
        }
        helper.position = position;
        return helper;
    }

    public View getView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }

    public BaseAdapterHelper setText(int viewId, CharSequence value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    public BaseAdapterHelper setTextColor(int viewId, int color) {
        TextView view = getView(viewId);
        view.setTextColor(color);
        return this;
    }

    public BaseAdapterHelper setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public int getPosition() {
        return position;
    }
}
