package com.sellalia.utils;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.StockInfo;

/**
 * 行情工具. Markets: 1 and 43 Shanghai, 2 and 45 Shenzhen, 20 Beijing (StockUtils), 18 and 19 the
 * Shanghai and Shenzhen options. Classes (zqlb) of stock markets: 0 main board, 1 科创板/创业板
 * (KcbCybUtil), 3 index, 5 fund; of option markets: 0 contract, 3 to 5 option indexes.
 */
public class HqUtil {
    public static final int ZQLB_INDEX = 3;

    /**
     * Marks a name with its underlying's exchange: 上海 (markets 1, 18, 43) or 深圳 (2, 19, 45);
     * any other market, e.g. -1, clears the mark.
     */
    public static void showBDMarketDrawableLeft(Context context, TextView textView, int market) {
        DrawableUtils.setAroundDrawable(context, textView, marketMark(market), 0, 0, 0);
    }

    /** The same mark as the image of imageView. */
    public static void showBDMarketDrawableLeft(Context context, ImageView imageView, int market) {
        imageView.setImageResource(marketMark(market));
    }

    private static int marketMark(int market) {
        if (market == 1 || market == 18 || market == 43) {
            return R.drawable.ql_market_sh;
        } else if (market == 2 || market == 19 || market == 45) {
            return R.drawable.ql_market_sz;
        }
        return 0;
    }

    /** The firm hides 修改/注销手机号 outside production: main config [config] hideLogoutPhone=1. */
    public static boolean isNotShowLogoutPrivacyPhone() {
        return QlMobileApp.getInstance().getMIniFile().ReadInt("config", "hideLogoutPhone", 0) == 1;
    }

    /** The firm offers no 协议行权 (the automatic-exercise tab of 行权): main config [config] hideXyxq=1. */
    public static boolean isNotShowXyxq() {
        return QlMobileApp.getInstance().getMIniFile().ReadInt("config", "hideXyxq", 0) == 1;
    }

    /** With the above, still shows it in the test environment: [config] showLogoutPhoneTest=1. */
    public static boolean isShowLogoutPhoneTest() {
        return QlMobileApp.getInstance().getMIniFile().ReadInt("config", "showLogoutPhoneTest", 0) == 1;
    }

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

    /** The price a quote's changes are measured from: the settlement before for options, else the close before. */
    public static int getReferencePrice(StockInfo info) {
        return isQq(info.market) && info.ZRJSJ > 0 ? info.ZRJSJ : info.yesterday;
    }

    /** The order price when no book price is there: the last price, else the close before. */
    public static String getWtPrice(StockInfo info) {
        return NumConverter.Int2Decimal((float) (info.now > 0 ? info.now : info.yesterday), info.priceTimes, info.priceTimes);
    }
}
