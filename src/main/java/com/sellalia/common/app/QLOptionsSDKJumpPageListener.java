package com.sellalia.common.app;

/**
 * Told by QLOptionsSDK.jumpToPage when a page cannot be opened.
 */
public interface QLOptionsSDKJumpPageListener {
    void jumpFailed(String message);
}
