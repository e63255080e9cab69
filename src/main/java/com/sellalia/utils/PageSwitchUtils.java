package com.sellalia.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.router.ARouterUtils;

/**
 * Jumps from a web page to the app's screens.
 */
public class PageSwitchUtils {

    /**
     * The quote screen (trend and K-line) of code in market: it becomes the current contract
     * (hyinfo), which that screen shows; type is the code's category (zqlb).
     */
    public static void jumpToStockDetail(Context context, String name, String code, int market, int type) {
        ZxStockInfo info = new ZxStockInfo();
        info.zqdm = code;
        info.name = name;
        info.market = (byte) market;
        info.zqlb = (byte) type;
        SPUtils.getInstance(context).putString("hyinfo", new Gson().toJson(info));
        ARouterUtils.navigate("/hq/activity/QLTrendKlineActivity");
    }
}
