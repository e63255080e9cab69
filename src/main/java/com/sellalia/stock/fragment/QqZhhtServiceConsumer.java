/*
 * A stateless, shared consumer: accept casts its argument to QqZhhtService and calls refresh on
 * it, so any other argument type throws ClassCastException. andThen keeps the MyConsumer
 * interface's default chaining.
 */
package com.sellalia.stock.fragment;

import com.sellalia.router.QqZhhtService;
import com.sellalia.utils.MyConsumer;

public final /* synthetic */ class QqZhhtServiceConsumer implements MyConsumer {
    public static final /* synthetic */ QqZhhtServiceConsumer INSTANCE = new QqZhhtServiceConsumer();

    private /* synthetic */ QqZhhtServiceConsumer() {
    }

    @Override // com.sellalia.utils.MyConsumer
    public final void accept(Object obj) {
        ((QqZhhtService) obj).refresh();
    }

    @Override // com.sellalia.utils.MyConsumer
    public /* synthetic */ MyConsumer andThen(MyConsumer myConsumer) {
        return MyConsumer.super.andThen(myConsumer);
    }
}
