package com.sellalia.common.kcbcyb;

import android.text.TextUtils;

import com.sellalia.common.bean.Hq45Bean;
import com.sellalia.common.bean.Hq46Bean;

/**
 * The 创业板 trading status texts: of the market (45) and of one stock (46).
 */
public class CybStatusUtil {

    public static String getHq45Status(Hq45Bean bean, byte zqlb) {
        return bean == null || bean.status == null ? "" : bean.status;
    }

    public static boolean hasHq46Status(Hq46Bean bean) {
        return bean != null && !TextUtils.isEmpty(bean.status);
    }

    public static String getHq46Status(Hq46Bean bean) {
        return bean == null || bean.status == null ? "" : bean.status;
    }

    /** The market is in its trading session. */
    public static boolean isTrading(Hq45Bean bean, byte zqlb) {
        return bean != null && "交易中".equals(bean.status);
    }

    /** The stock is halted (停牌). */
    public static boolean isHalted(Hq46Bean bean) {
        return bean != null && bean.status != null && bean.status.contains("停牌");
    }
}
