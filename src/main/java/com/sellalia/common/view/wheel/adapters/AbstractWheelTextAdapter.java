/*
 * Subclasses supply the item count and the text of each index; getItemView turns an index into a
 * row view, using currentItem only to choose the text size.
 */
package com.sellalia.common.view.wheel.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The rows of a wheel as texts: each row inflates itemResource and shows getItemText in its
 * itemTextResource view (the row itself when 0); the current item's text is maxsize sp, the
 * others minsize sp.
 */
public abstract class AbstractWheelTextAdapter {
    protected final Context context;
    private final int itemResource;
    private int itemTextResource;
    private int currentItem;
    private final int maxsize;
    private final int minsize;

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource, int currentItem,
                                       int maxsize, int minsize) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
        this.currentItem = currentItem;
        this.maxsize = maxsize;
        this.minsize = minsize;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
    }

    public View getItemView(int index, View cachedView, ViewGroup parent) {
        // A cachedView is reused as it is, with only its text and size rewritten; without one, the
        // row is inflated against parent but not attached to it.
        View view = cachedView != null ? cachedView : LayoutInflater.from(context).inflate(itemResource, parent, false);
        // With itemTextResource 0 the row's root must itself be a TextView for this cast.
        TextView text = (TextView) (itemTextResource == 0 ? view : view.findViewById(itemTextResource));
        text.setText(getItemText(index));
        // E.g. maxsize 24 and minsize 14: the row at currentItem gets 24 sp and every other row 14
        // sp. setCurrentItem takes effect only on the next getItemView.
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, index == currentItem ? maxsize : minsize);
        return view;
    }
}
