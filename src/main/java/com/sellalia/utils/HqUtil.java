package com.sellalia.utils;

import android.content.Context;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.bean.StockInfo;

/**
 * Markets and classes of the quote codes. Markets: 1 and 43 Shanghai, 2 and 45 Shenzhen, 20
 * Beijing (StockUtils), 18 and 19 the Shanghai and Shenzhen options. Classes (zqlb) of stock
 * markets: 0 main board, 1 科创板/创业板 (KcbCybUtil), 3 index, 5 fund; of option markets: 0
 * contract, 3 to 5 option indexes.
 */
public class HqUtil {
    public static final int ZQLB_INDEX = 3;

    public static boolean isgp(int market) {
        return market == 1 || market == 2 || market == 43 || market == 45 || StockUtils.isbjsGp(market);
    }

    public static boolean isQq(int market) {
        return market == 18 || market == 19;
    }

    public static boolean isbjsGp(int market, int zqlb) {
        return StockUtils.isbjsGp(market);
    }

    public static boolean isQqZsType(int zqlb) {
        return zqlb >= 3 && zqlb <= 5;
    }

    public static boolean isQqZs(int market, int zqlb) {
        return isQq(market) && isQqZsType(zqlb);
    }

    /** Prices are adjusted for rights (前复权) on stocks and funds. */
    public static boolean isNeedQuan(int market, int zqlb) {
        return isgp(market) && zqlb != ZQLB_INDEX;
    }

    /** The quote server has rights/dividend events (16) for it. */
    public static boolean isSupportQx(int market, int zqlb) {
        return isNeedQuan(market, zqlb);
    }

    /** The order price when no book price is there: the last price, else the close before. */
    public static String getWtPrice(StockInfo info) {
        return NumConverter.Int2Decimal((float) (info.now > 0 ? info.now : info.yesterday), info.priceTimes, info.priceTimes);
    }

    /** The exchange badge of a market left of the text; none for other markets. */
    public static void showBDMarketDrawableLeft(Context context, TextView textView, int market) {
        int badge = market == 1 || market == 18 ? R.drawable.ql_market_sh : market == 2 || market == 19 ? R.drawable.ql_market_sz : 0;
        textView.setCompoundDrawablesWithIntrinsicBounds(badge, 0, 0, 0);
    }
}
