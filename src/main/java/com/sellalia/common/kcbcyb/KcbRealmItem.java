/*
 * Realm row for one entry of the Kcb response, written by KcbSqlManager.cacheKcbInfos and read
 * back by queryKcbItem. The accessors only read and write the public fields through the Realm
 * proxy interface.
 */
package com.sellalia.common.kcbcyb;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_sellalia_common_kcbcyb_KcbRealmItemRealmProxyInterface;

public class KcbRealmItem extends RealmObject implements com_sellalia_common_kcbcyb_KcbRealmItemRealmProxyInterface {
    /**
     * The stock code, so each code has one row; lookups go by stockCode.
     */
    @PrimaryKey
    public String primaryKey; // 主键
    /**
     * Holds the same value as primaryKey; queryKcbItem searches on this field.
     */
    public String stockCode; // 股票代码
    /**
     * The price fields are long copies of the response values, and queryKcbItem returns them
     * unchanged.
     */
    public long openPrice; //开盘价
    public long closePrice; // 收盘价
    public String stockName; // 股票名称
    /**
     * uwProfit, disVote and cdrText are stored as received and copied back one for one.
     */
    public String uwProfit;
    public String disVote;  // 是否有表决权
    public String cdrText;  // CDR比例
    /**
     * Holds the response item's uwv. queryKcbItem copies it back into uwv, so callers never see
     * this field name.
     */
    public String stockCodeExtra;

    public KcbRealmItem() {
    }

    @Override
    public long realmGet$closePrice() {
        return this.closePrice;
    }

    @Override
    public String realmGet$stockCodeExtra() {
        return this.stockCodeExtra;
    }

    @Override
    public String realmGet$uwProfit() {
        return this.uwProfit;
    }

    @Override
    public String realmGet$stockCode() {
        return this.stockCode;
    }

    @Override
    public void realmSet$stockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    @Override
    public void realmSet$stockCodeExtra(String stockCodeExtra) {
        this.stockCodeExtra = stockCodeExtra;
    }

    @Override
    public long realmGet$openPrice() {
        return this.openPrice;
    }

    @Override
    public void realmSet$openPrice(long openPrice) {
        this.openPrice = openPrice;
    }

    @Override
    public String realmGet$cdrText() {
        return this.cdrText;
    }

    @Override
    public void realmSet$uwProfit(String uwProfit) {
        this.uwProfit = uwProfit;
    }

    @Override
    public void realmSet$closePrice(long closePrice) {
        this.closePrice = closePrice;
    }

    @Override
    public String realmGet$disVote() {
        return this.disVote;
    }

    @Override
    public void realmSet$stockName(String stockName) {
        this.stockName = stockName;
    }

    @Override
    public void realmSet$disVote(String disVote) {
        this.disVote = disVote;
    }

    @Override
    public String realmGet$primaryKey() {
        return this.primaryKey;
    }

    @Override
    public void realmSet$primaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    @Override
    public String realmGet$stockName() {
        return this.stockName;
    }

    @Override
    public void realmSet$cdrText(String cdrText) {
        this.cdrText = cdrText;
    }
}
