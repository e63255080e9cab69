/*
 * Checks the state the application's start leaves: environment 0, firm code 50 from both the mini
 * file and the loaded config, and the Robolectric application as the app's context. It also checks
 * that the skin is not external and that ARouterUtils.getQqZhhtService gives null.
 */
package com.valvaria;

import static org.junit.Assert.*;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import cn.seldato.skin.manager.loader.SkinManager;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.router.ARouterUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startLeavesTheAppSetUp() {
        Application application = RuntimeEnvironment.getApplication();
        QlMobileApp app = QlMobileApp.getInstance();
        assertEquals(0, app.environmentName);
        assertEquals(50, app.getQSIDFromMIniFile());
        assertEquals(50, app.mConfigInfo.getQsdm());
        assertSame(application, app.getContext());
        assertFalse(SkinManager.getInstance().isExternalSkin());
        assertNull(ARouterUtils.getQqZhhtService());
    }
}
