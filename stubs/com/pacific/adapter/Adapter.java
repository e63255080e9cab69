/*
 * Stand-in for com.pacific:adapter (Adapter), which no registry here serves: a list adapter with
 * the members the code calls, on the project's QuickAdapter.
 */
package com.pacific.adapter;

import android.content.Context;

import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;

public abstract class Adapter<T> extends QuickAdapter<T> {

    /** Rows use the first layout. */
    public Adapter(Context context, int... layoutResIds) {
        super(context, layoutResIds[0]);
    }

    protected abstract void convert(AdapterHelper helper, T item);

    @Override
    protected void convert(BaseAdapterHelper helper, T item) {
        convert(new AdapterHelper(helper.getView()), item);
    }
}
