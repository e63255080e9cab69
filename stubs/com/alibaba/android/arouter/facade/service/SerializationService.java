/*
 * Stand-in for ARouter (com.alibaba:arouter-api); see RouteType.
 */
package com.alibaba.android.arouter.facade.service;

import com.alibaba.android.arouter.facade.template.IProvider;

/** Turns objects passed as extras into text and back. */
public interface SerializationService extends IProvider {
}
