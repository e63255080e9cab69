/*
 * Realm-backed row for one cached holding, with plain getters and setters for each stored field
 * through the Realm proxy interface. HoldingStockCacheManager queries these rows by holdType,
 * hsMarket and hsCode, and reads hsCbj, hsTradeType, hsCjDate, hsCjTime and hsCjl from them.
 */
package com.sellalia.common.holdingstock;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_sellalia_common_holdingstock_HoldingStockItemRealmProxyInterface;

/**
 * Realm row for one cached holding.
 */
public class HoldingStockItem extends RealmObject implements com_sellalia_common_holdingstock_HoldingStockItemRealmProxyInterface {
    @PrimaryKey
    public String key;    // 主键
    /**
     * Stored as a string; HoldingStockCacheManager matches it against the market number converted
     * with String.valueOf.
     */
    public String hsMarket;// 市场
    /**
     * Matched by equality against the requested zqdm.
     */
    public String hsCode;  // 代码
    public String hsName;  // 名称
    public int holdQty;    // 持仓
    /**
     * Selects the query group: loadCurrentHolding uses 1, and loadHoldType2 and loadHoldType3 pass
     * 2 and 3 to loadHoldByType.
     */
    public int holdType;   // 持仓类型

    /**
     * Kept as text; loadHoldByType parses it with Integer.parseInt only when it is not empty.
     */
    public String hsTradeType; // 交易类型
    public String hsCjDate;    // 成交日期
    public String hsCjTime;    // 成交时间
    /**
     * Handed to callers as the raw string, both by loadCurrentHolding and inside each
     * HoldingStockResp.
     */
    public String hsCbj;       // 成本价(成交价)
    /**
     * Kept as text; loadHoldByType parses it with Long.parseLong only when it is not empty.
     */
    public String hsCjl;       // 成交量(可交量)
    public String hsExtra;     // 附加标识

    public HoldingStockItem() {
    }

    @Override
    public void realmSet$hsMarket(String hsMarket) {
        this.hsMarket = hsMarket;
    }

    @Override
    public void realmSet$key(String key) {
        this.key = key;
    }

    @Override
    public String realmGet$hsCjDate() {
        return hsCjDate;
    }

    @Override
    public String realmGet$hsCode() {
        return hsCode;
    }

    @Override
    public String realmGet$hsCjTime() {
        return this.hsCjTime;
    }

    @Override
    public String realmGet$key() {
        return this.key;
    }

    @Override
    public void realmSet$holdQty(int holdQty) {
        this.holdQty = holdQty;
    }

    @Override
    public void realmSet$hsCode(String hsCode) {
        this.hsCode = hsCode;
    }

    @Override
    public void realmSet$holdType(int holdType) {
        this.holdType = holdType;
    }

    @Override
    public void realmSet$hsName(String hsName) {
        this.hsName = hsName;
    }

    @Override
    public String realmGet$hsExtra() {
        return this.hsExtra;
    }


    @Override
    public String realmGet$hsCjl() {
        return this.hsCjl;
    }

    @Override
    public void realmSet$hsTradeType(String hsTradeType) {
        this.hsTradeType = hsTradeType;
    }

    @Override
    public void realmSet$hsCjDate(String hsCjDate) {
        this.hsCjDate = hsCjDate;
    }

    @Override
    public void realmSet$hsCjTime(String hsCjTime) {
        this.hsCjTime = hsCjTime;
    }

    @Override
    public int realmGet$holdQty() {
        return this.holdQty;
    }

    @Override
    public int realmGet$holdType() {
        return this.holdType;
    }

    @Override
    public String realmGet$hsMarket() {
        return this.hsMarket;
    }

    @Override
    public String realmGet$hsTradeType() {
        return this.hsTradeType;
    }

    @Override
    public void realmSet$hsExtra(String hsExtra) {
        this.hsExtra = hsExtra;
    }

    @Override
    public String realmGet$hsCbj() {
        return this.hsCbj;
    }

    @Override
    public void realmSet$hsCbj(String hsCbj) {
        this.hsCbj = hsCbj;
    }

    @Override
    public String realmGet$hsName() {
        return hsName;
    }

    @Override
    public void realmSet$hsCjl(String hsCjl) {
        this.hsCjl = hsCjl;
    }
}
