package com.valvaria;

import android.app.Application;

import com.sellalia.router.RouteGroups;

/**
 * The app's Application: registers the routes, then runs the start-up of QlApp.
 */
public class QlApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        RouteGroups.register();
        QlApp.initData(this);
    }
}
