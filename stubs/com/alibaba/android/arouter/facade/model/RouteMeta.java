/*
 * Stand-in for ARouter (com.alibaba:arouter-api); see RouteType.
 */
package com.alibaba.android.arouter.facade.model;

import com.alibaba.android.arouter.facade.enums.RouteType;

/** One route: a path and the class it names. */
public class RouteMeta {
    private final RouteType type;
    private final Class<?> destination;

    public RouteMeta(RouteType type, Class<?> destination) {
        this.type = type;
        this.destination = destination;
    }

    public static RouteMeta build(RouteType type, Class<?> destination, String path, String group, int priority, int extra) {
        return new RouteMeta(type, destination);
    }

    public RouteType getType() {
        return type;
    }

    public Class<?> getDestination() {
        return destination;
    }
}
