/*
 * Stand-in for the push (JPush) module, which this project does not hold and which needs the push
 * vendor's SDK and servers: it starts with the application and reports no registration id.
 */
package com.sellalia.jpush;

import android.content.Context;

import com.sellalia.router.IJpushService;

public class JpushServiceImp implements IJpushService {

    @Override
    public void init(Context context) {
    }

    @Override
    public String getRegistrationId(Context context) {
        return null;
    }
}
