package com.sellalia.utils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.stockmarket.SM_Define;

import android.text.TextUtils;

/**
 * 期权拆单: the order split settings of 委托设置 (EntrustSetActivity) and the closing orders of the
 * positions screen. A limit order larger than the split number of its exchange goes out in parts
 * of that size, getDpTime() milliseconds apart.
 */
public class TradeUtilQQ {
    /** The split numbers and interval when none is set. */
    private static final int XJ_DIVIDE_NUMBER = 30, DP_TIME = 200;

    /** Limit orders are split (dp_is_xj_divide). */
    public static boolean isXjDivide() {
        return QlMobileApp.getInstance().spUtils.getBoolean("dp_is_xj_divide", false);
    }

    /** Market orders are split (dp_is_sj_divide). */
    public static boolean isSjDivide() {
        return QlMobileApp.getInstance().spUtils.getBoolean("dp_is_sj_divide", false);
    }

    /**
     * The limit-order split number of an exchange, by quote market (18, 19) or trade market (1, 2):
     * Shenzhen dp_xj_divide_number_shi, Shanghai dp_xj_divide_number_hushi.
     */
    public static int getDivideNumber(int market) {
        String number = QlMobileApp.getInstance().spUtils.getString(SM_Define.isSzMarket(market)
                ? "dp_xj_divide_number_shi" : "dp_xj_divide_number_hushi");
        try {
            int divide = Integer.parseInt(number);
            return divide > 0 ? divide : XJ_DIVIDE_NUMBER;
        } catch (NumberFormatException e) {
            return XJ_DIVIDE_NUMBER;
        }
    }

    /** Milliseconds between the parts of a split order (dp_time). */
    public static int getDpTime() {
        return QlMobileApp.getInstance().spUtils.getInt("dp_time", DP_TIME);
    }

    /**
     * The order closing a position at the opposite side's best price (a long sells at the bid, a
     * short buys at the ask), for num contracts, or all that can be closed when num is -1.
     */
    public static OrderBean getPcBatchOrderBean(PositionInfo position, int num) {
        QlMobileApp app = QlMobileApp.getInstance();
        OrderBean bean = new OrderBean();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        bean.gdzh = position.gdzh;
        bean.hydm = position.hydm;
        bean.market = position.tradeMarket;
        bean.kpcFlag = 2;
        bean.bdFlag = position.bdFlag;
        bean.mmlb = position.type == 0 ? 2 : 1;
        bean.jglb = 1;
        bean.wtPrice = position.type == 0 ? position.buyPrice : position.sellPrice;
        if (TextUtils.isEmpty(bean.wtPrice)) {
            bean.wtPrice = position.nowPrice;
        }
        bean.wtNum = num == -1 ? (int) Double.parseDouble(position.kysl) : num;
        return bean;
    }
}
