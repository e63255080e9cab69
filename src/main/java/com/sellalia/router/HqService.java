package com.sellalia.router;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * The market-data module's screens, for modules that open or close them.
 */
public interface HqService extends IProvider {
    /** The class name of the module's screen that holds the drawer menu. */
    String getActivityName();

    void closeDrawer(Activity activity);
}
