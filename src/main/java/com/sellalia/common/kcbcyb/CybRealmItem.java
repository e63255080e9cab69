package com.sellalia.common.kcbcyb;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_sellalia_common_kcbcyb_CybRealmItemRealmProxyInterface;

/**
 * Realm row for one CYB stock, filled by CybSqlManager.cacheCybInfos; queryCybItem reads back only
 * stockCode, dispVote, zqlb, uwText, marketType and uwv.
 */
public class CybRealmItem extends RealmObject implements com_sellalia_common_kcbcyb_CybRealmItemRealmProxyInterface {
    /**
     * Set to stockCode, so there is one row per stock code.
     */
    @PrimaryKey
    public String primaryKey;      // 主键
    public int marketType;         // 市场
    public String stockCode;       // 代码
    public String stockName;       // 名称
    /**
     * Text market copied as received; marketType holds the numeric market.
     */
    public String market;
    public String zqlb;            // 证券类型
    public String dispVote;        // 是否有表决权
    public String cdrProfit;       // CDR比例
    public String checkCode;       // 验证码
    public String remark;          // 备注
    /**
     * Price, volume and amount fields are stored as the longs received, with no scaling here.
     */
    public long openPrice;         // 开盘价
    public long closePrice;        // 收盘价
    public long volume;            // 成交量
    public long amount;            // 成交额
    public long highPrice;         // 最高价
    public long lowPrice;          // 最低价
    public long prevClose;         // 昨收价
    public long upperLimit;        // 涨停价
    public String uwText;
    public String profitText;      // 盈利
    
    /**
     * Marker that CybSqlManager appends to the stock name after a dash.
     */
    public String uwv;

    public CybRealmItem() {
    }

    @Override
    public long A() {
        return this.highPrice;
    }

    @Override
    public String B() {
        return this.zqlb;
    }

    @Override
    public void C(String market) {
        this.market = market;
    }

    @Override
    public void D(String zqlb) {
        this.zqlb = zqlb;
    }

    @Override
    public String F() {
        return this.uwv;
    }

    @Override
    public String G() {
        return this.market;
    }

    @Override
    public long I() {
        return this.openPrice;
    }

    @Override
    public String K() {
        return this.checkCode;
    }

    @Override
    public long L() {
        return this.lowPrice;
    }

    @Override
    public String M() {
        return this.uwText;
    }

    @Override
    public long N() {
        return this.amount;
    }

    @Override
    public String O() {
        return this.cdrProfit;
    }

    @Override
    public long Q() {
        return this.volume;
    }

    @Override
    public String R() {
        return this.stockName;
    }

    /**
     * a() reads stockCode; a(long) writes volume and a(String) writes stockCode, chosen by
     * argument type.
     */
    @Override
    public String a() {
        return this.stockCode;
    }

    @Override
    public void a(long volume) {
        this.volume = volume;
    }

    @Override
    public void a(String stockCode) {
        this.stockCode = stockCode;
    }

    @Override
    public void b(long prevClose) {
        this.prevClose = prevClose;
    }

    @Override
    public void c(long upperLimit) {
        this.upperLimit = upperLimit;
    }

    @Override
    public void d(int marketType) {
        this.marketType = marketType;
    }

    @Override
    public void e(long amount) {
        this.amount = amount;
    }

    @Override
    public void f(long closePrice) {
        this.closePrice = closePrice;
    }

    @Override
    public void g(long lowPrice) {
        this.lowPrice = lowPrice;
    }

    @Override
    public void h(long highPrice) {
        this.highPrice = highPrice;
    }

    /**
     * i() reads prevClose while i(long) writes openPrice.
     */
    @Override
    public long i() {
        return this.prevClose;
    }

    @Override
    public void i(long openPrice) {
        this.openPrice = openPrice;
    }

    /**
     * j() reads marketType while j(String) writes uwv.
     */
    @Override
    public int j() {
        return this.marketType;
    }

    @Override
    public void j(String uwv) {
        this.uwv = uwv;
    }

    /**
     * k() reads closePrice while k(String) writes profitText.
     */
    @Override
    public long k() {
        return this.closePrice;
    }

    @Override
    public void k(String profitText) {
        this.profitText = profitText;
    }

    @Override
    public void l(String stockName) {
        this.stockName = stockName;
    }

    @Override
    public String m() {
        return this.profitText;
    }

    @Override
    public void o(String remark) {
        this.remark = remark;
    }

    @Override
    public String r() {
        return this.dispVote;
    }

    /**
     * Only the primary key keeps the realmGet$/realmSet$ names; CybSqlManager sets it through
     * realmSet$primaryKey.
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
    public void s(String cdrProfit) {
        this.cdrProfit = cdrProfit;
    }

    @Override
    public void t(String uwText) {
        this.uwText = uwText;
    }

    @Override
    public void u(String checkCode) {
        this.checkCode = checkCode;
    }

    @Override
    public String x() {
        return this.remark;
    }

    /**
     * y() reads upperLimit while y(String) writes dispVote.
     */
    @Override
    public long y() {
        return this.upperLimit;
    }

    @Override
    public void y(String dispVote) {
        this.dispVote = dispVote;
    }
}
