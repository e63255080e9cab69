package com.sellalia.common.app;

import com.sellalia.common.bean.StockInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 合约列表: the contracts the order page steps through with its previous/next buttons, and where
 * it stands among them.
 */
public class ContractListInfo {
    private static ContractListInfo instance;

    public int currentIndex;
    public List<StockInfo> stockInfos = new ArrayList<>();

    private ContractListInfo() {
    }

    public static synchronized void init() {
        instance = new ContractListInfo();
    }

    public static synchronized ContractListInfo getInstance() {
        if (instance == null) {
            init();
        }
        return instance;
    }
}
