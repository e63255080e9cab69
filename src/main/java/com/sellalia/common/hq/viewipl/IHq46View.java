package com.sellalia.common.hq.viewipl;

import com.sellalia.common.bean.Hq46Bean;

/**
 * Gets a 创业板 stock's status (reply 46); flag marks a push.
 */
public interface IHq46View {
    void handleHq46(Hq46Bean bean, boolean flag);
}
