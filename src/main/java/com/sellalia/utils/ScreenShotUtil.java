package com.sellalia.utils;

import com.sellalia.common.app.QlMobileApp;

/**
 * 隐私与防截屏
 */
public class ScreenShotUtil {

    /**
     * Brokers on the new privacy rules run the emulator check before the risk warning.
     */
    public static boolean isSupportNewPrivacyBroker() {
        return QlMobileApp.getInstance().mConfigInfo.isNewPrivacyBroker();
    }
}
