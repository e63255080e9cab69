package com.sellalia.utils;

import android.content.Context;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;

/**
 * 行情工具
 */
public class HqUtil {

    /**
     * Marks a name with its underlying's exchange: 上海 (markets 1, 18, 43) or 深圳 (2, 19, 45);
     * any other market, e.g. -1, clears the mark.
     */
    public static void showBDMarketDrawableLeft(Context context, TextView textView, int market) {
        int mark = 0;
        if (market == 1 || market == 18 || market == 43) {
            mark = R.drawable.ql_market_sh;
        } else if (market == 2 || market == 19 || market == 45) {
            mark = R.drawable.ql_market_sz;
        }
        DrawableUtils.setAroundDrawable(context, textView, mark, 0, 0, 0);
    }

    /** The firm hides 修改/注销手机号 outside production: main config [config] hideLogoutPhone=1. */
    public static boolean isNotShowLogoutPrivacyPhone() {
        return QlMobileApp.getInstance().getMIniFile().ReadInt("config", "hideLogoutPhone", 0) == 1;
    }

    /** With the above, still shows it in the test environment: [config] showLogoutPhoneTest=1. */
    public static boolean isShowLogoutPhoneTest() {
        return QlMobileApp.getInstance().getMIniFile().ReadInt("config", "showLogoutPhoneTest", 0) == 1;
    }
}
