package com.sellalia.common.kcbcyb;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_sellalia_common_kcbcyb_PreRealmItemRealmProxyInterface;

/**
 * Realm row of the pre status table; CybSqlManager deletes all rows before writing a fresh set.
 */
public class PreRealmItem extends RealmObject implements com_sellalia_common_kcbcyb_PreRealmItemRealmProxyInterface {
    /**
     * holdStatus is the primary key and is what realmGet$primaryKey returns; it is set through
     * a(int).
     */
    @PrimaryKey
    public int holdStatus;             // 持仓验证码
    public int tradeStatus;            // 交易验证码
    public String checkKey;            // 交易状态
    public String financStatus;        // 金融品交易状态
    public String stockStatus;         // 股转状态码
    public String fundStatus;          // 基金状态码

    public PreRealmItem() {
    }

    @Override
    public String S() {
        return this.fundStatus;
    }

    @Override
    public void a(int holdStatus) {
        this.holdStatus = holdStatus;
    }

    /**
     * c(int) writes tradeStatus and c(String) writes fundStatus, chosen by argument type.
     */
    @Override
    public void c(int tradeStatus) {
        this.tradeStatus = tradeStatus;
    }

    @Override
    public void c(String fundStatus) {
        this.fundStatus = fundStatus;
    }

    /**
     * g() reads checkKey while g(String) writes stockStatus.
     */
    @Override
    public String g() {
        return this.checkKey;
    }

    @Override
    public void g(String stockStatus) {
        this.stockStatus = stockStatus;
    }

    @Override
    public void p(String financStatus) {
        this.financStatus = financStatus;
    }

    @Override
    public int realmGet$primaryKey() {
        return this.holdStatus;
    }

    @Override
    public int s() {
        return this.tradeStatus;
    }

    @Override
    public String t() {
        return this.financStatus;
    }

    @Override
    public String u() {
        return this.stockStatus;
    }

    @Override
    public void v(String checkKey) {
        this.checkKey = checkKey;
    }
}
