/*
 * Each start command builds the notification again and promotes the service to the foreground
 * under id 1. On Android O and later a low-importance channel is created first, because the
 * builder needs a channel id there.
 */
package com.sellalia.common.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.sellalia.common.app.ForegroundServiceUtil;

/**
 * 风险提示服务: keeps the risk tip in a foreground notification (ForegroundServiceUtil's title,
 * icon and text) while the app runs.
 */
public class FengXianService extends Service {
    private static final String CHANNEL = "fengxian";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder;
        // Creating a channel whose id already exists is allowed, so repeated starts do not fail
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL, ForegroundServiceUtil.getTitle(), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL);
        } else {
            builder = new Notification.Builder(this);
        }
        startForeground(1, builder.setContentTitle(ForegroundServiceUtil.getTitle())
                .setContentText(ForegroundServiceUtil.getContent())
                .setSmallIcon(ForegroundServiceUtil.getIcon())
                .build());
        // START_STICKY asks the system to recreate the service after it kills it, which runs
        // onStartCommand again and restores the notification.
        return START_STICKY;
    }

    /**
     * Null means clients cannot bind; the service is only started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
