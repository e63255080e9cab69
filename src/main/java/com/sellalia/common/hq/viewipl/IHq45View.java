package com.sellalia.common.hq.viewipl;

import com.sellalia.common.bean.Hq45Bean;

/**
 * Gets the 创业板 market status (reply 45); isHq marks a push.
 */
public interface IHq45View {
    void handleHq45(Hq45Bean bean, boolean isHq);
}
