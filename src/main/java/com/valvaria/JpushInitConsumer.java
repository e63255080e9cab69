/*
 * Adapts push-service setup to the MyConsumer callback: accept casts its argument to IJpushService
 * and initializes it with the Application given at construction.
 */
package com.valvaria;

import android.app.Application;

import com.sellalia.router.IJpushService;
import com.sellalia.utils.MyConsumer;

public final class JpushInitConsumer implements MyConsumer {

    private final Application application;

    public JpushInitConsumer(Application application) {
        this.application = application;
    }

    @Override
    public final void accept(Object u) {
        ((IJpushService) u).init(application);
    }
}
