package com.sellalia.router;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 推送服务 of the push module: started with the application, gives the device's registration id.
 */
public interface IJpushService extends IProvider {
    String getRegistrationId(Context context);
}
