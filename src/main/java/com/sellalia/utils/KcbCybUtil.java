package com.sellalia.utils;

import android.content.Context;
import android.text.TextUtils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.SingleBuySellInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.kcbcyb.CybSqlManager;
import com.sellalia.common.kcbcyb.KcbSqlManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 科创板 (Shanghai) and 创业板 (Shenzhen): class 1 of the two stock markets; and the order book
 * rows the order screens show.
 */
public class KcbCybUtil {
    public static final int ZQLB_KCB_CYB = 1;

    public static boolean isKCB(int market, int zqlb) {
        return market == 1 && zqlb == ZQLB_KCB_CYB;
    }

    public static boolean isCYB(int market, int zqlb) {
        return market == 2 && zqlb == ZQLB_KCB_CYB;
    }

    public static boolean isKCB_CYB(int market, int zqlb) {
        return isKCB(market, zqlb) || isCYB(market, zqlb);
    }

    /**
     * The order book of a quote as rows: 卖五 … 卖一, then 买一 … 买五, each with its price against
     * the quote's reference price (the settlement before for options, else the close before) and
     * its volume: lots (VOLUNIT shares) for stocks, contracts for options
     * (whose VOLUNIT is the contract multiplier); with divider, an empty row between the two.
     */
    public static List<SingleBuySellInfo> loadFiveDatas(Context context, StockInfo info, boolean divider) {
        List<SingleBuySellInfo> rows = new ArrayList<>();
        for (int i = 4; i >= 0; i--) {
            rows.add(level("卖" + LEVELS[i], context, info, info.sellprice[i], info.sellvolume[i]));
        }
        if (divider) {
            rows.add(new SingleBuySellInfo("", null, "", null, null));
        }
        for (int i = 0; i < 5; i++) {
            rows.add(level("买" + LEVELS[i], context, info, info.buyprice[i], info.buyvolume[i]));
        }
        return rows;
    }

    /** The best level only: 卖一, (with divider, an empty row), 买一, as loadFiveDatas writes them. */
    public static List<SingleBuySellInfo> loadTwoDatas(Context context, StockInfo info, boolean divider) {
        List<SingleBuySellInfo> rows = new ArrayList<>();
        rows.add(level("卖" + LEVELS[0], context, info, info.sellprice[0], info.sellvolume[0]));
        if (divider) {
            rows.add(new SingleBuySellInfo("", null, "", null, null));
        }
        rows.add(level("买" + LEVELS[0], context, info, info.buyprice[0], info.buyvolume[0]));
        return rows;
    }

    private static final String[] LEVELS = {"一", "二", "三", "四", "五"};

    private static SingleBuySellInfo level(String label, Context context, StockInfo info, int price, long volume) {
        return new SingleBuySellInfo(label,
                STD.getStockItemByZRJSJPrice(context, price, HqUtil.getReferencePrice(info), info.priceTimes, info.priceTimes),
                CommonUtils.limitStringWidth(volume, HqUtil.isQq(info.market) ? 1 : info.VOLUNIT), null, null);
    }

    /**
     * 买卖类别 of a stock order: 1 buy, 2 sell; at the after-hours fixed price (盘后定价) 3 buy, 4
     * sell.
     */
    public static int getBSType(boolean isBuy, boolean afterHours) {
        return (afterHours ? 2 : 0) + (isBuy ? 1 : 2);
    }

    /** The exchange of a stock market, before its holder account: 上海, 深圳, 北京; else none. */
    public static String market2Name(byte market) {
        if (market == 1 || market == 43) {
            return "上海 ";
        } else if (market == 2 || market == 45) {
            return "深圳 ";
        } else if (StockUtils.isbjsGp(market)) {
            return "北京 ";
        }
        return "";
    }

    /**
     * Marks a 科创板/创业板 stock's name with its special-status marker (U, W, V) as the stock
     * dictionary does ("ABC" with "U" gives "ABC-U"), when the quote config shows the marks.
     */
    public static void setKcbCybStockUWV(StockInfo info) {
        if (!QlMobileApp.getInstance().isShowUW || !isKCB_CYB(info.market, info.zqlb) || TextUtils.isEmpty(info.zqmc_qq)
                || info.zqmc_qq.contains("-")) {
            return;
        }
        String uwv = isKCB(info.market, info.zqlb) ? KcbSqlManager.getInstance().queryKcbItem(info.zqdm).uwv
                : CybSqlManager.getInstance().queryCybItem(info.zqdm).uwv;
        if (!TextUtils.isEmpty(uwv)) {
            info.zqmc_qq = info.zqmc_qq + "-" + uwv;
        }
    }
}
