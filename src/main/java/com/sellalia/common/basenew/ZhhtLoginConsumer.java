/*
 * Adapts SplashActivity.loginWithZhhtService to the MyConsumer interface, so an optional
 * QqZhhtService can be handed to it through ifPresent.
 */
package com.sellalia.common.basenew;

import com.sellalia.router.QqZhhtService;
import com.sellalia.utils.MyConsumer;

public final class ZhhtLoginConsumer implements MyConsumer<QqZhhtService> {
    private final SplashActivity activity;

    public ZhhtLoginConsumer(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(QqZhhtService qqZhhtService) {
        this.activity.loginWithZhhtService(qqZhhtService);
    }
}
