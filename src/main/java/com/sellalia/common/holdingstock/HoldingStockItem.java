package com.sellalia.common.holdingstock;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_sellalia_common_holdingstock_HoldingStockItemRealmProxyInterface;

/**
 * Realm row for one cached holding. Accessors follow the interface names, not the fields, so check
 * each body: the same letter can read one field and write another.
 */
public class HoldingStockItem extends RealmObject implements com_sellalia_common_holdingstock_HoldingStockItemRealmProxyInterface {
    /**
     * The key is the only unique column; HoldingStockCacheManager filters on holdType, hsMarket
     * and hsCode instead.
     */
    @PrimaryKey
    public String key;    // 主键
    /**
     * Kept as the string form of the numeric market so text queries match.
     */
    public String hsMarket;// 市场
    public String hsCode;  // 代码
    public String hsName;  // 名称
    public int holdQty;    // 持仓
    /**
     * HoldingStockCacheManager queries types 1, 2 and 3.
     */
    public int holdType;   // 持仓类型

    public String hsTradeType; // 交易类型
    public String hsCjDate;    // 成交日期
    public String hsCjTime;    // 成交时间
    public String hsCbj;       // 成本价(成交价)
    /**
     * Numeric text; HoldingStockCacheManager parses it with Long.parseLong when non-empty.
     */
    public String hsCjl;       // 成交量(可交量)
    public String hsExtra;     // 附加标识

    public HoldingStockItem() {
    }

    @Override
    public void A(String hsMarket) {
        this.hsMarket = hsMarket;
    }

    @Override
    public void B(String key) {
        this.key = key;
    }

    @Override
    public String C() {
        return hsCjDate;
    }

    @Override
    public String E() {
        return hsCode;
    }

    @Override
    public String H() {
        return this.hsCjTime;
    }

    @Override
    public String P() {
        return this.key;
    }

    @Override
    public void b(int holdQty) {
        this.holdQty = holdQty;
    }

    @Override
    public void d(String hsCode) {
        this.hsCode = hsCode;
    }

    @Override
    public void e(int holdType) {
        this.holdType = holdType;
    }

    /**
     * Overloaded by argument type: e(int) sets holdType, e(String) sets hsName.
     */
    @Override
    public void e(String hsName) {
        this.hsName = hsName;
    }

    @Override
    public String f() {
        return this.hsExtra;
    }


    /**
     * h() reads hsCjl while h(String) writes hsTradeType.
     */
    @Override
    public String h() {
        return this.hsCjl;
    }

    @Override
    public void h(String hsTradeType) {
        this.hsTradeType = hsTradeType;
    }

    @Override
    public void i(String hsCjDate) {
        this.hsCjDate = hsCjDate;
    }

    @Override
    public void m(String hsCjTime) {
        this.hsCjTime = hsCjTime;
    }

    @Override
    public int n() {
        return this.holdQty;
    }

    @Override
    public int o() {
        return this.holdType;
    }

    @Override
    public String p() {
        return this.hsMarket;
    }

    @Override
    public String q() {
        return this.hsTradeType;
    }

    @Override
    public void r(String hsExtra) {
        this.hsExtra = hsExtra;
    }

    @Override
    public String v() {
        return this.hsCbj;
    }

    @Override
    public void x(String hsCbj) {
        this.hsCbj = hsCbj;
    }

    /**
     * z() reads hsName while z(String) writes hsCjl.
     */
    @Override
    public String z() {
        return hsName;
    }

    @Override
    public void z(String hsCjl) {
        this.hsCjl = hsCjl;
    }
}
