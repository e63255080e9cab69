package com.sellalia.common.app;

/**
 * EventBus通用事件: type 1 toast text, 3 connection news, 4 watch list changed, 6 contract switched.
 */
public class MultiEvent {
    private final int type;
    private final Object data;

    public MultiEvent(int type) {
        this(type, null);
    }

    public MultiEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
