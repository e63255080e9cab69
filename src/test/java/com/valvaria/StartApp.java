package com.valvaria;

import com.sellalia.common.app.QlMobileApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): starts the app in its host, behind the signature check (see
 * TestQlApplication), and prints what it shows. Not a test: its name keeps it out of `mvn test`;
 * it runs with `mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        QlMobileApp app = QlMobileApp.getInstance();
        System.out.println("version: " + app.versionText);
        System.out.println("environment: " + app.environmentName + ", firm (qsdm): " + app.getQSIDFromMIniFile());
    }
}
