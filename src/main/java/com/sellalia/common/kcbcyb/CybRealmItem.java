/*
 * Realm row holding one entry of the Cyb response, keyed by stock code.
 * CybSqlManager.cacheCybInfos fills the fields from a KcbCybItem and writes the row with
 * copyToRealmOrUpdate, so a code that is already cached has its row replaced by the newer values.
 * queryCybItem later finds a row by stockCode and copies a subset of fields back out. The accessor
 * pairs only read and write the public fields through the Realm proxy interface.
 */
package com.sellalia.common.kcbcyb;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_sellalia_common_kcbcyb_CybRealmItemRealmProxyInterface;

public class CybRealmItem extends RealmObject implements com_sellalia_common_kcbcyb_CybRealmItemRealmProxyInterface {
    @PrimaryKey
    public String primaryKey;      // 主键
    /**
     * Both marketType and the string market are copied from the response item, but queryCybItem
     * returns only marketType.
     */
    public int marketType;         // 市场
    public String stockCode;       // 代码
    /**
     * Filled from the response item's cybStockName rather than its stockName.
     */
    public String stockName;       // 名称
    public String market;
    public String zqlb;            // 证券类型
    public String dispVote;        // 是否有表决权
    public String cdrProfit;       // CDR比例
    /**
     * Stored as received; mergeCybToStockSql builds its own name suffix from uwv and does not read
     * this field.
     */
    public String checkCode;       // 验证码
    public String remark;          // 备注
    /**
     * Filled from cybOpenPrice, and closePrice likewise comes from cybClosePrice. All price,
     * volume and amount fields are stored as long values exactly as the response carries them.
     */
    public long openPrice;         // 开盘价
    public long closePrice;        // 收盘价
    public long volume;            // 成交量
    public long amount;            // 成交额
    public long highPrice;         // 最高价
    public long lowPrice;          // 最低价
    public long prevClose;         // 昨收价
    public long upperLimit;        // 涨停价
    /**
     * One of the six fields queryCybItem copies back into its result.
     */
    public String uwText;
    public String profitText;      // 盈利
    
    /**
     * The value that mergeCybToStockSql appends after a hyphen to the stock dictionary name; an
     * empty uwv leaves that name untouched.
     */
    public String uwv;

    public CybRealmItem() {
    }

    @Override
    public long realmGet$highPrice() {
        return this.highPrice;
    }

    @Override
    public String realmGet$zqlb() {
        return this.zqlb;
    }

    @Override
    public void realmSet$market(String market) {
        this.market = market;
    }

    @Override
    public void realmSet$zqlb(String zqlb) {
        this.zqlb = zqlb;
    }

    @Override
    public String realmGet$uwv() {
        return this.uwv;
    }

    @Override
    public String realmGet$market() {
        return this.market;
    }

    @Override
    public long realmGet$openPrice() {
        return this.openPrice;
    }

    @Override
    public String realmGet$checkCode() {
        return this.checkCode;
    }

    @Override
    public long realmGet$lowPrice() {
        return this.lowPrice;
    }

    @Override
    public String realmGet$uwText() {
        return this.uwText;
    }

    @Override
    public long realmGet$amount() {
        return this.amount;
    }

    @Override
    public String realmGet$cdrProfit() {
        return this.cdrProfit;
    }

    @Override
    public long realmGet$volume() {
        return this.volume;
    }

    @Override
    public String realmGet$stockName() {
        return this.stockName;
    }

    @Override
    public String realmGet$stockCode() {
        return this.stockCode;
    }

    @Override
    public void realmSet$volume(long volume) {
        this.volume = volume;
    }

    @Override
    public void realmSet$stockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    @Override
    public void realmSet$prevClose(long prevClose) {
        this.prevClose = prevClose;
    }

    @Override
    public void realmSet$upperLimit(long upperLimit) {
        this.upperLimit = upperLimit;
    }

    @Override
    public void realmSet$marketType(int marketType) {
        this.marketType = marketType;
    }

    @Override
    public void realmSet$amount(long amount) {
        this.amount = amount;
    }

    @Override
    public void realmSet$closePrice(long closePrice) {
        this.closePrice = closePrice;
    }

    @Override
    public void realmSet$lowPrice(long lowPrice) {
        this.lowPrice = lowPrice;
    }

    @Override
    public void realmSet$highPrice(long highPrice) {
        this.highPrice = highPrice;
    }

    @Override
    public long realmGet$prevClose() {
        return this.prevClose;
    }

    @Override
    public void realmSet$openPrice(long openPrice) {
        this.openPrice = openPrice;
    }

    @Override
    public int realmGet$marketType() {
        return this.marketType;
    }

    @Override
    public void realmSet$uwv(String uwv) {
        this.uwv = uwv;
    }

    @Override
    public long realmGet$closePrice() {
        return this.closePrice;
    }

    @Override
    public void realmSet$profitText(String profitText) {
        this.profitText = profitText;
    }

    @Override
    public void realmSet$stockName(String stockName) {
        this.stockName = stockName;
    }

    @Override
    public String realmGet$profitText() {
        return this.profitText;
    }

    @Override
    public void realmSet$remark(String remark) {
        this.remark = remark;
    }

    @Override
    public String realmGet$dispVote() {
        return this.dispVote;
    }

    /**
     * CybSqlManager sets the primary key through realmSet$primaryKey.
     */
    @Override
    public String realmGet$primaryKey() {
        return this.primaryKey;
    }

    @Override
    public void realmSet$primaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    @Override
    public void realmSet$cdrProfit(String cdrProfit) {
        this.cdrProfit = cdrProfit;
    }

    @Override
    public void realmSet$uwText(String uwText) {
        this.uwText = uwText;
    }

    @Override
    public void realmSet$checkCode(String checkCode) {
        this.checkCode = checkCode;
    }

    @Override
    public String realmGet$remark() {
        return this.remark;
    }

    @Override
    public long realmGet$upperLimit() {
        return this.upperLimit;
    }

    @Override
    public void realmSet$dispVote(String dispVote) {
        this.dispVote = dispVote;
    }
}
