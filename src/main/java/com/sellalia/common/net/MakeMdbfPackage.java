package com.sellalia.common.net;

import com.sellalia.common.bean.AutoRightBean;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.common.bean.BaseBean;
import com.sellalia.common.bean.CoveredEntrust;
import com.sellalia.common.bean.DisEntrustBean;
import com.sellalia.common.bean.ModfiyPwdBean;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.QuEnableLockAmountBean;
import com.sellalia.common.bean.QuMaxAmount;
import com.sellalia.common.bean.QueryTransferNumBean;
import com.sellalia.common.bean.QuotaBean;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.bean.StockBaseBean;
import com.sellalia.common.bean.StockPos;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.common.bean.ZuheXingQuanBean;

/**
 * Builds the MDBF (older format) trade requests, one record each. Field ids: 1 account,
 * 2 password, 5 holder account, 7 market, 8 code, 14 side (mmlb: 1 buy, 2 sell); 20 price,
 * 21 quantity, 22 open/close (1 open, 2 close), 23 price type, 24 covered, 25 FOK, 26 exercise
 * type, 27 order number, 28 order date, 29 seat, 30 order seat, 31 request type (0 order, 1 maximum
 * quantity), 32 security type, 33 first record, 34 records; 20 also the login's address; 40 bank
 * code, 41 amount, 42 bank password, 43 fund password; 44 password type, 45 old and 46 new
 * password; 14 also 1 lock / 2 unlock of an underlying; 9 a combined exercise's second leg; 47
 * automatic exercise on (1) or off, 48 its least profit; 50 protocol index, 51 answers, 52 mutual value; 60 quota amount.
 */
public class MakeMdbfPackage {
    public static MDBF makeEmpty() {
        return new MDBF();
    }

    private static MDBF account(String zjzh, String pwd) {
        MDBF packet = new MDBF();
        packet.add(1, zjzh);
        packet.add(2, pwd);
        return packet;
    }

    public static MDBF makeLoginPackage(TradeLoginBean bean) {
        MDBF packet = account(bean.zjzh, bean.tradePwd);
        packet.add(20, bean.ip);
        return packet;
    }

    public static MDBF makeTradeBasePackage(BaseBean bean) {
        return account(bean.zjzh, bean.tradePwd);
    }

    public static MDBF makePositionQuery(StockPosition bean) {
        return account(bean.zjzh, bean.Pwd != null ? bean.Pwd : bean.tradePwd);
    }

    public static MDBF makeStockBaseQuery(StockBaseBean bean, int type) {
        MDBF packet = account(bean.zjzh, bean.Pwd);
        packet.add(31, type);
        return packet;
    }

    public static MDBF makeStockPosQuery(StockPos bean) {
        MDBF packet = account(bean.zjzh, bean.Pwd);
        packet.add(7, bean.market);
        packet.add(33, bean.start);
        packet.add(34, bean.num);
        return packet;
    }

    /** An option order as far as its maximum quantity depends on it ([146,212]). */
    public static MDBF makeMaxAmount212Package(QuMaxAmount bean) {
        MDBF packet = account(bean.zjzh, bean.tradePwd);
        packet.add(5, bean.gdzh);
        packet.add(7, bean.market);
        packet.add(8, bean.hydm);
        packet.add(14, bean.mmlb);
        packet.add(20, bean.wtPrice);
        packet.add(22, bean.kpcFlag);
        packet.add(23, bean.jglb);
        packet.add(24, bean.bdFlag);
        packet.add(25, bean.fokFlag);
        packet.add(26, bean.xqType);
        packet.add(32, bean.zqType);
        return packet;
    }

    public static MDBF makeOrder213Package(OrderBean bean) {
        MDBF packet = makeMaxAmount212Package(bean);
        packet.add(21, bean.wtNum);
        return packet;
    }

    /** A stock order ([3,0], [6,2], [146,27]) or its maximum quantity ([146,26], type 1). */
    public static MDBF makeStockInfoQuery(OrderBean bean, int type, String priceType) {
        MDBF packet = makeOrder213Package(bean);
        packet.add(23, priceType);
        packet.add(31, type);
        return packet;
    }

    /** Cancels a stock order ([146,28]). */
    public static MDBF makeTodayEntrustQuery(OrderBean bean) {
        MDBF packet = account(bean.zjzh, bean.tradePwd);
        packet.add(5, bean.gdzh);
        packet.add(7, bean.market);
        packet.add(27, bean.wtbh);
        packet.add(28, bean.wtrq);
        return packet;
    }

    public static MDBF makeDisEntrustPackage(DisEntrustBean bean) {
        MDBF packet = account(bean.zjzh, bean.tradePwd);
        packet.add(5, bean.gdzh);
        packet.add(7, bean.tradeMarket);
        packet.add(27, bean.wtbh);
        packet.add(28, bean.wtDate);
        packet.add(29, bean.xwh);
        packet.add(30, bean.OrderXwh);
        return packet;
    }

    public static MDBF makeModifyPwdPackage(ModfiyPwdBean bean) {
        MDBF packet = account(bean.zjzh, bean.tradePwd);
        packet.add(44, bean.pwdType);
        packet.add(45, bean.pwd);
        packet.add(46, bean.newPwd);
        return packet;
    }

    /** The banks ([146,40]), a transfer in or out ([146,41], [146,43]), a bank balance ([146,44]). */
    public static MDBF makeBankTransfer(BankDataInfo bean) {
        MDBF packet = account(bean.zjzh, bean.Pwd);
        packet.add(40, bean.yhdm);
        packet.add(41, bean.zzje);
        packet.add(42, bean.yhmm);
        packet.add(43, bean.zjmm);
        return packet;
    }

    /** A contract of the account's holder ([146,252]). */
    public static MDBF makeQuota252Package(String zjzh, int market, String code, String gdzh) {
        MDBF packet = account(zjzh, null);
        packet.add(5, gdzh);
        packet.add(7, market);
        packet.add(8, code);
        return packet;
    }

    /** The account, its holder account, a market and a code (5, 7, 8). */
    private static MDBF holderCode(String zjzh, String pwd, String gdzh, int market, String code) {
        MDBF packet = account(zjzh, pwd);
        packet.add(5, gdzh);
        packet.add(7, market);
        packet.add(8, code);
        return packet;
    }

    /** The underlyings the account can lock ([146,228]). */
    public static MDBF makeEnableLockAmountPackage(QuEnableLockAmountBean bean) {
        return account(bean.zjzh, bean.tradePwd);
    }

    /** What an underlying can be locked or unlocked by ([146,215]). */
    public static MDBF makeTransferNumPackage(QueryTransferNumBean bean) {
        MDBF packet = holderCode(bean.zjzh, bean.tradePwd, bean.gdzh, bean.market, bean.zqdm);
        packet.add(14, bean.lockType);
        return packet;
    }

    /** A lock or unlock order ([146,216]). */
    public static MDBF makeCoveredEntrustPackage(CoveredEntrust bean) {
        MDBF packet = makeTransferNumPackage(bean);
        packet.add(21, bean.wtNum);
        return packet;
    }

    /** A combined exercise ([16,19]): holder, market, call and put leg, quantity. */
    public static MDBF makeZuheXingQuanPackage(ZuheXingQuanBean bean) {
        MDBF packet = holderCode(bean.zjzh, bean.tradePwd, bean.gdzh, bean.market, bean.legCode1);
        packet.add(9, bean.legCode2);
        packet.add(21, bean.wtNum);
        return packet;
    }

    /** A contract's automatic-exercise setting ([146,231]). */
    public static MDBF makeAutoRightPackage(AutoRightBean bean) {
        MDBF packet = holderCode(bean.zjzh, bean.tradePwd, bean.gdzh, bean.market, bean.hydm);
        packet.add(47, bean.autoFlag);
        packet.add(48, bean.minProfit);
        return packet;
    }

    public static MDBF makeQuota6Package(QuotaBean bean) {
        MDBF packet = account(bean.zjzh, bean.tradePwd);
        packet.add(7, bean.market);
        packet.add(60, bean.buyQuotaAmount);
        return packet;
    }

    public static MDBF makeSdxInfo36Package(SdxInfo bean) {
        MDBF packet = account(bean.zjzh, bean.tradePwd);
        packet.add(50, bean.ProtocalIndex);
        return packet;
    }

    public static MDBF makeSdxInfo34Package(SdxInfo bean) {
        MDBF packet = makeSdxInfo36Package(bean);
        packet.add(51, bean.accRiskLevel);
        return packet;
    }

    public static MDBF makeSdxInfo4Package(SdxInfo bean) {
        MDBF packet = account(bean.zjzh, bean.tradePwd);
        packet.add(52, bean.mutualValue);
        return packet;
    }
}
