/*
 * Stand-in for ARouter (com.alibaba:arouter-api); see RouteType.
 */
package com.alibaba.android.arouter.facade.template;

import com.alibaba.android.arouter.facade.model.RouteMeta;

import java.util.Map;

/** The routes of one group, put into the router's table by path. */
public interface IRouteGroup {
    void loadInto(Map<String, RouteMeta> atlas);
}
