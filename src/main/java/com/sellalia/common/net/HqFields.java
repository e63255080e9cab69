package com.sellalia.common.net;

import com.sellalia.common.bean.Hq0481Bean;
import com.sellalia.common.bean.Hq45Bean;
import com.sellalia.common.bean.Hq46Bean;
import com.sellalia.common.bean.HybjBean;
import com.sellalia.common.bean.KLineBean;
import com.sellalia.common.bean.KLineInfo;
import com.sellalia.common.bean.QQDetailBean;
import com.sellalia.common.bean.QQDetailResponse;
import com.sellalia.common.bean.QuanXiBean;
import com.sellalia.common.bean.QuanXiInfo;
import com.sellalia.common.bean.RankBean;
import com.sellalia.common.bean.StockDictInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TrendBean;
import com.sellalia.common.bean.TrendData;
import com.sellalia.common.bean.TrendInfo;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZxStockBean;
import com.sellalia.common.kcbcyb.KcbCybItem;
import com.sellalia.common.kcbcyb.KcbCybResp;
import com.sellalia.zhdc.ui.bean.ZhdcBean;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The quote (hq) protocol, shared by the client (HqNetProcess, OptHqMDBFRespListener) and the
 * stub market-data server. Requests and replies are frames of main type 145 with the sub types
 * below, the reply echoing the request's pageId; the body is an MDBFNew record set sent as it is
 * (crypt 0). Each record carries one bean: a table maps its record field ids to bean fields,
 * written as text (numbers in decimal, chars as one character, arrays and lists joined by ",").
 * A quote carries all its fields, whichever columns a screen shows. A reply the server pushes by
 * itself (a subscribed quote that moved) has PUSH = 1 in record 0.
 */
public final class HqFields {
    public static final int MAIN = 145;
    /** Sub types. */
    public static final int DICT = 1, CERT = 2, QUOTE = 10, CODE_TABLE = 11, TICKS = 14, QUAN_XI = 16, RANK = 17,
            TMENU = 26, TXBJ = 27, HYBJ = 28, NOTICE = 29, KLINE = 32, TREND = 33, QUOTES = 36, KCB = 39, CYB_MARKET = 45,
            CYB_STOCK = 46, KCB_TREND = 48, ZX_UPLOAD = 53, BETA = 71, CYB = 80, CYB_PRE = 81, CYB_TREND = 104;
    public static final int PUSH = 0;
    /** 重要通告 (NOTICE): the contracts' quotes with their notice flags, this many from START on; fewer on the last page. */
    public static final int NOTICE_PAGE = 50;
    /**
     * Request fields: code-table search text and code type, a beta's codes, the first row; reply: a beta's values.
     * A certificate (CERT) carries the firm as TYPE and the app's version as TEXT; its reply the firm and the trade date.
     */
    public static final int TEXT = 251, TYPE = 252, START = 253, VALUES = 254;

    /** A quote: the ids below 200 are also the quote column ids of the screens (name, FiledToName). */
    public static final Table STOCK = new Table(StockInfo.class,
            188, "zqdm", "代码", 2, "zqmc", "名称", 1, "zqmc_qq", "合约名称", 3, "upprice", "涨停价",
            4, "downprice", "跌停价", 5, "now", "最新价", 6, "zd", "涨跌", 9, "yesterday", "昨收",
            10, "VOLUNIT", "合约单位", 11, "lb", "量比", 17, "zf", "涨跌幅", 19, "zxj", "行权价",
            23, "volume", "成交量", 24, "amount", "成交额", 30, "average", "均价", 32, "ZRJSJ", "昨结算",
            72, "buy", "买价", 73, "sell", "卖价", 160, "cc", "持仓量", 163, "jrjsj", "今结算",
            170, "titleNow", "标的现价", 172, "Delta", "Delta", 173, "Gamma", "Gamma", 174, "Vega", "Vega",
            175, "Theta", "Theta", 176, "Rho", "Rho", 189, "dqDate", "到期日",
            200, "market", "", 201, "zqlb", "", 202, "priceTimes", "", 203, "xsws", "", 204, "stockType", "",
            205, "tradeMarket", "", 206, "buyprice", "", 207, "buyvolume", "", 208, "sellprice", "",
            209, "sellvolume", "", 210, "hqtime", "", 211, "szzqStatus", "", 212, "kcbStatus", "",
            213, "cybStatus", "", 214, "xg", "", 215, "tp", "", 216, "dq", "", 217, "cq", "");
    public static final Table DICT_ITEM = seq(StockDictInfo.class, "market", "zqdm", "zqmc", "zqlb", "sortFlag", "zqlbSortFlag");
    public static final Table TICK = seq(QQDetailResponse.class, "timeHms", "price");
    public static final Table QUAN_XI_INFO = seq(QuanXiInfo.class, "zqdm", "zqmc", "data", "sgNume", "zzNume", "pgNume",
            "pgPrice", "bonus", "SplitConsolidation", "capitalStock");
    public static final Table KLINE_INFO = seq(KLineInfo.class, "time", "open", "high", "low", "close", "volume", "volume_s",
            "amount", "ccl", "jsj", "yesterday");
    public static final Table TREND_INFO = seq(TrendInfo.class, "now", "average", "volume", "amount", "totalVolume",
            "totalAmount", "lb", "ccl", "hqTimeInt", "sjc");
    /** In record 0 of a trend reply with points, and of a 39/80 reply with stocks (80 also the pre table's sha1). */
    public static final Table TREND_CODE = new Table(TrendData.class, 101, "zqdm", "", 102, "market", "");
    public static final Table KCB_CYB = new Table(KcbCybResp.class, 255, "status", "", 256, "sha1", "", 257, "preSha1", "");
    public static final Table MENU = seq(TypeTmenu.class, "name", "code", "market", "zqlb", "yesterday", "noterday",
            "dateList", "date", "startPos", "num");
    public static final Table KCB_CYB_ITEM = seq(KcbCybItem.class, "stockCode", "stockName", "cybStockName", "market",
            "zqlb", "marketType", "dispVote", "disVote", "cdrProfit", "cdrText", "checkCode", "remark", "uwText", "uwv",
            "uwProfit", "profitText", "openPrice", "closePrice", "cybOpenPrice", "cybClosePrice", "highPrice",
            "lowPrice", "prevClose", "upperLimit", "volume", "amount");
    public static final Table PRE_ITEM = seq(Hq0481Bean.class, "checkKey", "tradeStatus", "financStatus", "stockStatus", "fundStatus");
    public static final Table HQ45 = seq(Hq45Bean.class, "status");
    public static final Table HQ46 = seq(Hq46Bean.class, "code", "market", "status");
    public static final Table KLINE_REQUEST = seq(KLineBean.class, "code", "market", "zqlb", "period", "num", "lastdate");
    public static final Table TREND_REQUEST = seq(TrendBean.class, "code", "market", "startTime");
    public static final Table TICK_REQUEST = seq(QQDetailBean.class, "code", "market", "requestLen");
    public static final Table QUAN_XI_REQUEST = seq(QuanXiBean.class, "code", "market", "type", "isReturnLastDate");
    public static final Table QUOTE_REQUEST = new Table(StockInfo.class, 188, "zqdm", "", 200, "market", "");
    public static final Table BOARD_REQUEST = new Table(StockInfo.class, 200, "market", "", 201, "zqlb", "");
    public static final Table RANK_REQUEST = seq(RankBean.class, "sortType");
    public static final Table ZX_REQUEST = seq(ZxStockBean.class, "codeList");
    public static final Table BETA_REQUEST = seq(ZhdcBean.class, "zsdm", "kLineCycle", "cycleTime");
    public static final Table HYBJ_REQUEST = seq(HybjBean.class, "market", "code", "date", "direction", "sortType", "flag",
            "startPos", "num", "hyd", "xsd");

    private HqFields() {
    }

    private static Table seq(Class<?> type, String... names) {
        Object[] idNames = new Object[names.length * 3];
        for (int i = 0; i < names.length; i++) {
            idNames[i * 3] = i + 1;
            idNames[i * 3 + 1] = names[i];
            idNames[i * 3 + 2] = "";
        }
        return new Table(type, idNames);
    }

    /** Which record field carries which field of one bean class. */
    public static final class Table {
        private final Map<Integer, Field> fields = new LinkedHashMap<>();
        private final Map<Integer, String> names = new LinkedHashMap<>();

        private Table(Class<?> type, Object... idNameTitles) {
            try {
                for (int i = 0; i < idNameTitles.length; i += 3) {
                    Field field = type.getField((String) idNameTitles[i + 1]);
                    fields.put((Integer) idNameTitles[i], field);
                    names.put((Integer) idNameTitles[i], (String) idNameTitles[i + 2]);
                }
            } catch (NoSuchFieldException e) {
                throw new IllegalStateException(e);
            }
        }

        /** The column name of an id, "" when it is none. */
        public String name(int id) {
            String name = names.get(id);
            return name == null ? "" : name;
        }

        /** The ids with a column name, in table order. */
        public List<Integer> columns() {
            List<Integer> ids = new ArrayList<>();
            for (Map.Entry<Integer, String> entry : names.entrySet()) {
                if (!entry.getValue().isEmpty()) {
                    ids.add(entry.getKey());
                }
            }
            return ids;
        }

        /** The value of field id of bean, null when the table has no such id. */
        public Object get(Object bean, int id) {
            try {
                Field field = fields.get(id);
                return field == null ? null : field.get(bean);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        /** Writes bean into record rec of rs. */
        public void put(RecordSet rs, int rec, Object bean) {
            rs.moveToRecord(rec);
            for (int id : fields.keySet()) {
                rs.add(id, text(get(bean, id)));
            }
        }

        /** Reads record rec of rs into bean; fields the record lacks keep their values. */
        public <T> T get(RecordSet rs, int rec, T bean) {
            rs.moveToRecord(rec);
            try {
                for (Map.Entry<Integer, Field> entry : fields.entrySet()) {
                    if (rs.getBytes(entry.getKey()) != null) {
                        Field field = entry.getValue();
                        field.set(bean, value(field, rs.getString(entry.getKey())));
                    }
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            return bean;
        }
    }

    /** A value as record text. */
    static String text(Object value) {
        if (value == null) {
            return "";
        }
        if (value.getClass().isArray() || value instanceof List) {
            List<Object> items = new ArrayList<>();
            if (value instanceof List) {
                items.addAll((List<?>) value);
            } else {
                for (int i = 0; i < Array.getLength(value); i++) {
                    items.add(Array.get(value, i));
                }
            }
            StringBuilder sb = new StringBuilder();
            for (Object item : items) {
                sb.append(sb.length() == 0 ? "" : ",").append(item);
            }
            return sb.toString();
        }
        return String.valueOf(value);
    }

    private static Object value(Field field, String text) {
        Class<?> type = field.getType();
        if (type == String.class) {
            return text;
        }
        if (type == char.class) {
            return text.isEmpty() ? ' ' : text.charAt(0);
        }
        if (type == List.class) {
            boolean ints = ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0] == Integer.class;
            List<Object> list = new ArrayList<>();
            for (String item : text.isEmpty() ? new String[0] : text.split(",")) {
                list.add(ints ? (Object) Integer.valueOf(item) : item);
            }
            return list;
        }
        if (type.isArray()) {
            String[] items = text.isEmpty() ? new String[0] : text.split(",");
            Object array = Array.newInstance(type.getComponentType(), items.length);
            for (int i = 0; i < items.length; i++) {
                Array.set(array, i, number(type.getComponentType(), items[i]));
            }
            return array;
        }
        return number(type, text);
    }

    private static Object number(Class<?> type, String text) {
        String t = text.isEmpty() ? "0" : text;
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(t);
        } else if (type == long.class) {
            return Long.valueOf(t);
        } else if (type == byte.class) {
            return Byte.valueOf(t);
        } else if (type == short.class) {
            return Short.valueOf(t);
        } else if (type == double.class) {
            return Double.valueOf(t);
        }
        throw new IllegalArgumentException(type.getName());
    }
}
