/*
 * Stand-in for ARouter (com.alibaba:arouter-api); see RouteType.
 */
package com.alibaba.android.arouter.facade.template;

import android.content.Context;

/** A routed service; the router makes one instance and calls init on it once. */
public interface IProvider {
    void init(Context context);
}
