package com.sellalia.utils;

/**
 * 应用状态: -1 until the splash has run (the process was restored by the system), 1 after a normal start.
 */
public class AppStatusManager {
    private static final AppStatusManager instance = new AppStatusManager();
    private int appStatus = -1;

    public static AppStatusManager getInstance() {
        return instance;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }
}
