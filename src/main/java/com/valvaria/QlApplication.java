package com.valvaria;

import android.app.Application;

import com.sellalia.router.RouteGroups;

import io.realm.Realm;

import org.litepal.LitePal;

/**
 * The app's Application: opens the stores (Realm, LitePal), registers the routes, then runs
 * the start-up of QlApp.
 */
public class QlApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
        LitePal.initialize(this);
        RouteGroups.register();
        QlApp.initData(this);
    }
}
