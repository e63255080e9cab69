/*
 * Realm row for one entry of the pre list fetched by CybSqlManager. clearAndCachePre deletes every
 * row of this type, and cacheCybPreInfos then inserts the new list with copyToRealmOrUpdate, so
 * after a successful pass the table holds only the latest list.
 */
package com.sellalia.common.kcbcyb;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_sellalia_common_kcbcyb_PreRealmItemRealmProxyInterface;

public class PreRealmItem extends RealmObject implements com_sellalia_common_kcbcyb_PreRealmItemRealmProxyInterface {
    /**
     * holdStatus is the primary key and is what realmGet$primaryKey returns; it is set through
     * realmSet$holdStatus.
     */
    @PrimaryKey
    public int holdStatus;             // 持仓验证码
    /**
     * tradeStatus is an int, while the checkKey and the three status fields below are strings
     * stored exactly as received.
     */
    public int tradeStatus;            // 交易验证码
    public String checkKey;            // 交易状态
    public String financStatus;        // 金融品交易状态
    public String stockStatus;         // 股转状态码
    public String fundStatus;          // 基金状态码

    public PreRealmItem() {
    }

    @Override
    public String realmGet$fundStatus() {
        return this.fundStatus;
    }

    @Override
    public void realmSet$holdStatus(int holdStatus) {
        this.holdStatus = holdStatus;
    }

    @Override
    public void realmSet$tradeStatus(int tradeStatus) {
        this.tradeStatus = tradeStatus;
    }

    @Override
    public void realmSet$fundStatus(String fundStatus) {
        this.fundStatus = fundStatus;
    }

    @Override
    public String realmGet$checkKey() {
        return this.checkKey;
    }

    @Override
    public void realmSet$stockStatus(String stockStatus) {
        this.stockStatus = stockStatus;
    }

    @Override
    public void realmSet$financStatus(String financStatus) {
        this.financStatus = financStatus;
    }

    @Override
    public int realmGet$primaryKey() {
        return this.holdStatus;
    }

    @Override
    public int realmGet$tradeStatus() {
        return this.tradeStatus;
    }

    @Override
    public String realmGet$financStatus() {
        return this.financStatus;
    }

    @Override
    public String realmGet$stockStatus() {
        return this.stockStatus;
    }

    @Override
    public void realmSet$checkKey(String checkKey) {
        this.checkKey = checkKey;
    }
}
