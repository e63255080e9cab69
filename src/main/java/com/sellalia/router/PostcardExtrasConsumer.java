/*
 * Copies each extra of an Intent onto an ARouter Postcard under the same key. For each value it
 * chooses withParcelable or withSerializable, so the target page can read the extras back.
 */
package com.sellalia.router;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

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
        // The cast relies on the caller passing an Intent; ARouterUtils.navigate hands over the
        // non-null Intent it received.
        Intent intent = (Intent) o;
        Bundle bundle = intent.getExtras();
        // 没有 extras 时无需复制
        if (bundle == null) {
            return;
        }
        for (String key : bundle.keySet()) {
            // Parcelable-only values are copied as Parcelable, Serializable values and null as
            // Serializable; values of other types are skipped.
            Object value = bundle.get(key);
            // The negated check sends values that implement both interfaces down the Serializable
            // path. For example, a String goes through withSerializable, while a nested Bundle,
            // which is Parcelable only, goes through withParcelable.
            if (value instanceof Parcelable && !(value instanceof Serializable)) {
                postcard.withParcelable(key, (Parcelable) value);
            } else if (value == null || value instanceof Serializable) {
                postcard.withSerializable(key, (Serializable) value);
            }
        }

    }
}
