package com.sellalia.router;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.Postcard;
import com.sellalia.utils.MyConsumer;

import java.io.Serializable;

final class PostcardExtrasConsumer implements MyConsumer {
    private final Postcard postcard;

    PostcardExtrasConsumer(Postcard postcard) {
        this.postcard = postcard;
    }

    @Override
    public final void accept(Object o) {
        Intent intent = (Intent) o;
        Bundle bundle = intent.getExtras();
        // 没有 extras 时无需复制
        if (bundle == null) {
            return;
        }
        for (String key : bundle.keySet()) {
            // Every extra value must be Serializable or null; any other type makes this cast throw
            // ClassCastException.
            postcard.withSerializable(key, (Serializable) bundle.get(key));
        }

    }
}
