package com.sellalia.common.base;

import android.os.Message;

/**
 * The EventBus copy of a reply or connection event, beside the Message its Handler gets: type 1
 * for the trade connections, 0 for quotes.
 */
public class ResponseEvent {
    private final int type;
    private final int what;
    private final int mainType;
    private final int subType;
    private final Object data;
    private final Message message;

    public ResponseEvent(int type, int what, int mainType, int subType, Object data, Message message) {
        this.type = type;
        this.what = what;
        this.mainType = mainType;
        this.subType = subType;
        this.data = data;
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public int getWhat() {
        return what;
    }

    public int getMainType() {
        return mainType;
    }

    public int getSubType() {
        return subType;
    }

    public Object getData() {
        return data;
    }

    public Message getMessage() {
        return message;
    }
}
