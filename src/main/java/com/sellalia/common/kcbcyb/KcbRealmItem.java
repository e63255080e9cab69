package com.sellalia.common.kcbcyb;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_sellalia_common_kcbcyb_KcbRealmItemRealmProxyInterface;

/**
 * Realm row for one KCB stock, written by KcbSqlManager.cacheKcbInfos and read back by
 * queryKcbItem.
 */
public class KcbRealmItem extends RealmObject implements com_sellalia_common_kcbcyb_KcbRealmItemRealmProxyInterface {
    /**
     * Built as list index plus stock code, so the same code can appear under more than one key;
     * lookups go by stockCode.
     */
    @PrimaryKey
    public String primaryKey; // 主键
    public String stockCode; // 股票代码
    public long openPrice; //开盘价
    public long closePrice; // 收盘价
    public String stockName; // 股票名称
    public String uwProfit;
    public String disVote;  // 是否有表决权
    public String cdrText;  // CDR比例
    /**
     * Holds the uwv marker from the response.
     */
    public String stockCodeExtra;

    public KcbRealmItem() {
    }

    @Override
    public long D() {
        return this.closePrice;
    }

    @Override
    public String J() {
        return this.stockCodeExtra;
    }

    @Override
    public String T() {
        return this.uwProfit;
    }

    @Override
    public String a() {
        return this.stockCode;
    }

    @Override
    public void a(String stockCode) {
        this.stockCode = stockCode;
    }

    @Override
    public void b(String stockCodeExtra) {
        this.stockCodeExtra = stockCodeExtra;
    }

    /**
     * d() and d(long) both use openPrice; a() and a(String) both use stockCode.
     */
    @Override
    public long d() {
        return this.openPrice;
    }

    @Override
    public void d(long openPrice) {
        this.openPrice = openPrice;
    }

    @Override
    public String e() {
        return this.cdrText;
    }

    @Override
    public void f(String uwProfit) {
        this.uwProfit = uwProfit;
    }

    @Override
    public void j(long closePrice) {
        this.closePrice = closePrice;
    }

    @Override
    public String l() {
        return this.disVote;
    }

    @Override
    public void n(String stockName) {
        this.stockName = stockName;
    }

    @Override
    public void q(String disVote) {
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

    /**
     * w() reads stockName while w(String) writes cdrText.
     */
    @Override
    public String w() {
        return this.stockName;
    }

    @Override
    public void w(String cdrText) {
        this.cdrText = cdrText;
    }
}
