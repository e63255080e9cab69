/*
 * Stores one stock dictionary entry as a Realm row, filled through the realmSet$ setters and read
 * back as a StockDictInfo.
 */
package com.sellalia.common.bean;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm row of the stock dictionary (StockDictManager); the key is market and code.
 */
public class StockDictRealmItem extends RealmObject {
    /**
     * Realm keeps one row per value of this key, so two entries with the same market and code
     * cannot both be stored.
     */
    @PrimaryKey
    private String primaryKey;
    private int market;
    private String zqdm;
    private String zqmc;
    private int zqlb;
    private int sortFlag;
    private int zqlbSortFlag;
    /** Pinyin initials of the name. */
    private String mcIndex;

    /**
     * Each realmSet$ setter only assigns its field; none checks or converts the value.
     */
    public void realmSet$primaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public void realmSet$market(int market) {
        this.market = market;
    }

    public void realmSet$zqdm(String zqdm) {
        this.zqdm = zqdm;
    }

    public void realmSet$zqmc(String zqmc) {
        this.zqmc = zqmc;
    }

    public void realmSet$zqlb(int zqlb) {
        this.zqlb = zqlb;
    }

    public void realmSet$sortFlag(int sortFlag) {
        this.sortFlag = sortFlag;
    }

    public void realmSet$zqlbSortFlag(int zqlbSortFlag) {
        this.zqlbSortFlag = zqlbSortFlag;
    }

    public void realmSet$mcIndex(String mcIndex) {
        this.mcIndex = mcIndex;
    }

    /**
     * Copies seven fields into a new StockDictInfo; mcIndex is not copied, so the result carries
     * no pinyin initials.
     */
    public StockDictInfo toStockDictInfo() {
        StockDictInfo info = new StockDictInfo();
        info.primaryKey = primaryKey;
        info.market = market;
        info.zqdm = zqdm;
        info.zqmc = zqmc;
        info.zqlb = zqlb;
        info.sortFlag = sortFlag;
        info.zqlbSortFlag = zqlbSortFlag;
        return info;
    }
}
