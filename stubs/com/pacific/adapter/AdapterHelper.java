/*
 * Stand-in for com.pacific:adapter (AdapterHelper): the views of one row.
 */
package com.pacific.adapter;

import android.view.View;

public class AdapterHelper {
    private final View itemView;

    AdapterHelper(View itemView) {
        this.itemView = itemView;
    }

    public <V extends View> V getView(int viewId) {
        return itemView.findViewById(viewId);
    }
}
