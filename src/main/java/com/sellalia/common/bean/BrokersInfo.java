/*
 * Answers whether the current broker code, read once from the app configuration, belongs to a few
 * fixed broker lists. CURRENT_QSDM is captured when the class is first loaded, so the app instance
 * and its config must already exist then, and later changes to the configured code are not seen.
 */
package com.sellalia.common.bean;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.utils.ArrayListUtil;

import java.util.ArrayList;

public class BrokersInfo {

    /**
     * Static initialization reads the code once. Every no-argument check in BrokersUtil compares
     * against this cached value.
     */
    private static final int CURRENT_QSDM = QlMobileApp.getInstance().mConfigInfo.getQsdm();

    /**
     * ZHHT 券商代码列表
     */
    private static final ArrayList<Integer> ZHHT_BROKER_LIST = ArrayListUtil.createArrayList(new Integer[]{
            3000,
            40001
    });

    /**
     * 拆单-自动拆分开关打开的券商
     */
    private static final ArrayList<Integer> CHAIDAN_SWITCH_OPEN_BROKER_LIST = ArrayListUtil.createArrayList(new Integer[]{
            31
    });

    /**
     * 需要请求16.7号板块版本的券商
     */
    private static final ArrayList<Integer> REQUEST_16_7_BROKER_LIST = ArrayListUtil.createArrayList(new Integer[]{
            63,
            35,
            29
    });
    /**
     * 上证债券的券商
     */
    private static final ArrayList<Integer> SH_BOND_BROKER_LIST = ArrayListUtil.createArrayList(new Integer[]{
            61
    });

    public static final class BrokersUtil {

        private BrokersUtil() {
        }

        public static boolean isZhhtBrokers() {
            return isZhhtBrokers(CURRENT_QSDM);
        }

        /**
         * Lets callers test any broker code, not just the cached one, against the same list.
         */
        public static boolean isZhhtBrokers(int broker) {
            return ZHHT_BROKER_LIST.contains(broker);
        }

        public static boolean isChaidanSwitchOpenBrokers() {
            return CHAIDAN_SWITCH_OPEN_BROKER_LIST.contains(CURRENT_QSDM);
        }

        public static boolean isRequest_16_7_Brokers() {
            return REQUEST_16_7_BROKER_LIST.contains(CURRENT_QSDM);
        }

        public static boolean isShBondBrokers() {
            return SH_BOND_BROKER_LIST.contains(CURRENT_QSDM);
        }

    }

    /**
     * Instance fields are separate from the static lists and checks above.
     */
    public int qsdm;//券商代码
    public String qsName;//券商名称

}
