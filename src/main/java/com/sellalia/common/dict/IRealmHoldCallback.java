package com.sellalia.common.dict;

import com.sellalia.common.bean.HoldingStockResp;

import java.util.List;

/**
 * What HoldingStockCacheManager reports: a cost price, holding rows, or nothing found.
 */
public interface IRealmHoldCallback {
    void onSuccess(String cbj);

    void onSuccess(List<HoldingStockResp> data);

    void onEmpty();
}
