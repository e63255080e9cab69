/*
 * Describes one security entry with code, name, market, category and sort keys, plus a list of
 * sub-phase entries that starts empty and is never null.
 */
package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

/**标的信息
 */
public class StockDictInfo {
    public String zqdm;
    public String zqmc;
    public String qiOrQ = "";
    public int market;
    public int zqlb;
    public String primaryKey;
    public int zqlbSortFlag;
    public int sortFlag;
    public List<SZBSubPhaseBase> mSZBSubPhaseList = new ArrayList<>();


    /**
     * A pair of a byte trading type and a sub-phase code string.
     */
    public static class SZBSubPhaseBase {
        public byte tradingType;
        public String subTradingPhaseCode;
    }
}
