/*
 * Builds single-record MDBFNew request bodies from the trade beans; every builder starts from
 * account(), which sets the account and password fields, then adds its own fields in a fixed
 * order. Some builders extend another: makePosition builds on makeTradeBean, and makeStock2 builds
 * on makeStock1.
 */
package com.sellalia.common.net;

import com.sellalia.common.bean.AdvanceTransferinforBean;
import com.sellalia.common.bean.BaseBean;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.bean.StockBaseBean;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.UpdateAccountInfo;

/**
 * Builds the MDBFNew (newer format) trade requests. Field ids: 148 account, 2 password, 22 market,
 * 190 holder account, 736 code, 1750 side (1 buy, 2 sell), 220 open/close (1 open, 2 close),
 * 185 price, 360 quantity, 219 price type, 1751 covered; 1830 first record (from 1), 1832 records,
 * 1833 and 1834 first and last date (yyyyMMdd), 1835 query type; 682 protocol index, 687 answers;
 * 1864 request text; 1900-1911 the account information of [1,33] in the order of the bean.
 */
public class MakeMdbfNewPackage {
    public static MDBFNew makeEmpty() {
        return new MDBFNew();
    }

    /**
     * Starts a new packet on record 0; values go through RecordSet.add, so a null account or
     * password becomes an empty field rather than being left out.
     */
    private static MDBFNew account(String zjzh, String pwd) {
        MDBFNew packet = new MDBFNew();
        packet.add(148, zjzh);
        packet.add(2, pwd);
        return packet;
    }

    public static MDBFNew makeBaseBean(BaseBean bean) {
        return account(bean.zjzh, bean.tradePwd);
    }

    /** An advance transfer ([20,49]): 2206 date, 2207 amount, 2208 bank code. */
    public static MDBFNew makeAdvanceTransfer(AdvanceTransferinforBean bean) {
        MDBFNew packet = account(bean.zjzh, bean.tradePwd);
        packet.add(2206, bean.date);
        packet.add(2207, bean.amount);
        packet.add(2208, bean.yhdm);
        return packet;
    }

    /** A page of a query; history queries give a date range. */
    public static MDBFNew makeTradeBean(TradeBaseBean bean) {
        MDBFNew packet = account(bean.zjzh, bean.tradePwd);
        // The date fields 1833 and 1834 are added for every query, not only history ones.
        packet.add(1830, bean.start);
        packet.add(1832, bean.requesNum);
        packet.add(1833, bean.dataStart);
        packet.add(1834, bean.dataStop);
        packet.add(1835, bean.type);
        return packet;
    }

    public static MDBFNew makePosition(StockPosition bean) {
        MDBFNew packet = makeTradeBean(bean);
        // Field 2 is already set by account(), so a non-null Pwd replaces the tradePwd value in
        // the same record instead of adding a second field.
        if (bean.Pwd != null) {
            packet.add(2, bean.Pwd);
        }
        return packet;
    }

    public static MDBFNew makeSdxInfoRequest(SdxInfo bean) {
        MDBFNew packet = account(bean.zjzh, bean.tradePwd);
        // 682 and 687 carry what MakeMdbfPackage sends as fields 50 and 51.
        packet.add(682, bean.ProtocalIndex);
        packet.add(687, bean.accRiskLevel);
        return packet;
    }

    public static MDBFNew makeOrder3(OrderBean bean) {
        MDBFNew packet = account(bean.zjzh, bean.tradePwd);
        packet.add(190, bean.gdzh);
        packet.add(22, bean.market);
        packet.add(736, bean.hydm);
        packet.add(1750, bean.mmlb);
        packet.add(220, bean.kpcFlag);
        packet.add(185, bean.wtPrice);
        packet.add(360, bean.wtNum);
        packet.add(219, bean.jglb);
        packet.add(1751, bean.bdFlag);
        return packet;
    }

    public static MDBFNew makeStringRequest152(String zjzh, String pwd, String text) {
        MDBFNew packet = account(zjzh, pwd);
        packet.add(1864, text);
        return packet;
    }

    public static MDBFNew makeStock1(StockBaseBean bean) {
        // Uses Pwd, not tradePwd, as the password.
        return account(bean.zjzh, bean.Pwd);
    }

    public static MDBFNew makeStock2(StockBaseBean bean, String type) {
        MDBFNew packet = makeStock1(bean);
        // The query type is a string given by the caller and is added on top of the makeStock1
        // packet.
        packet.add(1835, type);
        return packet;
    }

    public static MDBFNew makeUpdateAccount(UpdateAccountInfo bean) {
        MDBFNew packet = account(bean.faccount, bean.tradePwd);
        // The order of this array fixes the field ids: mobile is 1900, email 1901, and so on up to
        // commonCode at 1911; inserting a value shifts the id of every value after it.
        String[] values = {bean.mobile, bean.email, bean.address, bean.zip, bean.edu, bean.vocation, bean.duty,
                bean.investor, bean.beneficiary, bean.honestyType, bean.honestyScore, bean.commonCode};
        for (int i = 0; i < values.length; i++) {
            packet.add(1900 + i, values[i]);
        }
        return packet;
    }
}
