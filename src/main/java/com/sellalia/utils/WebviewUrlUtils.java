package com.sellalia.utils;

import android.net.Uri;

import com.sellalia.common.app.QlMobileApp;

/**
 * The addresses of the stock information pages (OtherWebviewPageFragment).
 */
public class WebviewUrlUtils {
    /** The page of each view type: 0 资料 (F10), 1 资讯 (news). */
    private static final String[] PAGES = {"f10.html", "news.html"};

    /**
     * The page of viewType for a code: under the web base, in hkStocks/ for markets 3 and 17 (as
     * the pages' own links) and aStocks/ for the others, with the code, market, category (type),
     * name and skin (light or dark) as its query; "" while the web server is not set.
     */
    public static String getUrlWithViewType(int viewType, String code, byte market, int type, String name, boolean isLight) {
        String base = QlMobileApp.getInstance().mConfigInfo.getWebBaseUrl();
        if (base.isEmpty()) {
            return "";
        }
        return Uri.parse(base + (3 != market && 17 != market ? "aStocks/" : "hkStocks/") + PAGES[viewType]).buildUpon()
                .appendQueryParameter("code", code)
                .appendQueryParameter("market", String.valueOf(market))
                .appendQueryParameter("type", String.valueOf(type))
                .appendQueryParameter("name", name)
                .appendQueryParameter("skin", isLight ? "light" : "dark")
                .build().toString();
    }
}
