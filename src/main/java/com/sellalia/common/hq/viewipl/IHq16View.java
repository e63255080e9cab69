package com.sellalia.common.hq.viewipl;

import com.sellalia.common.bean.QuanXiList;

/**
 * Gets the rights/dividend events of a code (reply 16).
 */
public interface IHq16View {
    void handleQuanXiList(QuanXiList list, int pagerId);
}
