package com.sellalia.common.net.netty.hq;

import com.sellalia.common.net.netty.common.BaseRespListener;

/**
 * What a quote connection (slot 1, 2, 3, 6 or 7) reports to.
 */
public class OptHqMDBFRespListener extends BaseRespListener {
    public OptHqMDBFRespListener(int slot) {
        super(slot);
    }
}
