/*
 * Keeps in-memory copies of option account data and writes two kinds of notice rows into the
 * LitePal Notice table, then builds display lists of reminder items from those rows and lists.
 * Rows from TypeTmenu lists are stored with xq = 1 and rows from StockInfo lists with other xq
 * values, so each save deletes only its own kind. Callers hand data over through setTypeTmenus and
 * addStockInfos, which raise flags that a polling NoticeThread, started with startNoticeThread,
 * picks up and saves. getNoticeItems and getMyNoticeItems then query the table and fill the shared
 * itemList, section by section, using addNoticeItem and addExpiryItem, which also adjust the
 * shared count.
 */
package com.sellalia.common.constant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;

import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.GroupPositionInfo;
import com.sellalia.common.bean.ItemInfo;
import com.sellalia.common.bean.Notice;
import com.sellalia.common.bean.OptionInfo;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.QuanXiInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.L;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.litepal.crud.DataSupport;
import org.reactivestreams.Publisher;

/**
 * Sqlite操作的工具类
 * 接口26  接口29
 */

public class SqliteOperation {

    private static final String TAG = "SqliteOperation";
    /**
     * Created by the first getInstance call; every later call returns this same object whatever
     * Context it is given.
     */
    private static SqliteOperation instance;

    /**
     * One list shared by both item builders and the add helpers; each builder clears and refills
     * it and returns this same object, so a list returned earlier changes on the next build.
     */
    private ArrayList<ItemInfo> itemList = new ArrayList<>();
    /**
     * Rows counted in the section being built; a section's header is removed when it ends at zero,
     * and addNoticeItem lowers it when it produces no text.
     */
    private int count = 0;


    /**
     * Refreshed from DateUtils.getCurDate before each use; its first six characters are read as
     * year and month, and characters 4 to 6 as the month.
     */
    private String currentDate;
    private Context context = null;




    /**
     * Replaced whole by setTypeTmenus rather than changed in place; volatile so the NoticeThread
     * and getNoticeItems read the latest list.
     */
    private volatile List<TypeTmenu> typeTmenuList = new ArrayList<>();
    /**
     * Collects StockInfo pages under this object's lock until the last page arrives; the
     * NoticeThread saves it and then empties it.
     */
    private List<StockInfo> stockInfoList = new ArrayList<>();

    private List<OptionInfo> optionInfoList = new ArrayList<>();
    /**
     * Supplies the cqData values matched by name in the ex-rights and covered top-up sections.
     */
    List<QuanXiInfo> quanXiInfoList = new ArrayList<>();


    private Handler handler;
    /**
     * Raised by setTypeTmenus and lowered by saveTypeTmenus; the NoticeThread saves the TypeTmenu
     * list while it is true.
     */
    private volatile boolean typeTmenuUpdated = false;
    /**
     * Raised by addStockInfos on the last page and lowered by saveStockInfos; tells the
     * NoticeThread to save stockInfoList.
     */
    private volatile boolean stockInfoUpdated = false;
    /**
     * Loop condition of every NoticeThread; startNoticeThread sets it, while stopThread,
     * stopAndNotify and an interrupt clear it.
     */
    private volatile boolean running = true;
    /**
     * Once set by stopAndNotify, the NoticeThread sends message 1000 to handler when its loop
     * ends.
     */
    private boolean notifyOnStop = false;


    private List<PositionInfo> positionInfoList = new ArrayList<>();
    private List<OrderQueryInfo> orderQueryInfoList = new ArrayList<>();
    private List<GroupPositionInfo> groupPositionInfoList = new ArrayList<>();
    /**
     * Reused between saveStockInfos calls and cleared at the start of each one.
     */
    private ConcurrentHashMap<String, StockInfo> stockInfoMap = new ConcurrentHashMap<>();


    private SqliteOperation(Context context) {
        // The argument is not used; the context always comes from QlMobileApp, and it is what the
        // formatting methods read their string resources from.
        this.context = QlMobileApp.getInstance().getContext();
    }


    public static SqliteOperation getInstance(Context context) {
        if (instance == null) {
            instance = new SqliteOperation(context);
        }
        return instance;
    }


    /**
     * Replaces the contents rather than the list object; a null argument makes addAll throw
     * NullPointerException.
     */
    public void setQuanXiInfos(List<QuanXiInfo> quanXiInfos) {
        quanXiInfoList.clear();
        quanXiInfoList.addAll(quanXiInfos);
    }


    @SuppressLint("CheckResult")
    public void saveTypeTmenus(List<TypeTmenu> typeTmenus) {
        try {
            // Lowered before the work, so a setTypeTmenus call made while this save runs raises it
            // again and the NoticeThread saves once more.
            typeTmenuUpdated = false;
            String where = "xq = ?";
            // Runs before the empty check, so a null or empty list still removes every xq = 1 row.
            DataSupport.deleteAll(Notice.class, where, "1");
            if (typeTmenus == null || typeTmenus.isEmpty()) return;
            //获取当天的日期
            currentDate = DateUtils.getCurDate();
            L.i("deleteAll-------------->删除26的数据" + DataSupport.count(Notice.class));
            // Each TypeTmenu keeps the first dateList entry whose digits contain this year-month
            // prefix as its data; when none contains it, data is left unset.
            final String yyyyMm = currentDate.substring(0, 6); //获取当前年月
            //取属于当前年月的日期
            Flowable.fromIterable(typeTmenus)
                    .flatMap((Function<TypeTmenu, Publisher<Notice>>) typeTmenu -> {
                        Notice notice = new Notice();
                        notice.setName(typeTmenu.name);
                        notice.setCode(typeTmenu.code);
                        notice.setNoterday(typeTmenu.noterday);
                        notice.setYesterday(typeTmenu.yesterday);
                        for (Integer dd : typeTmenu.dateList) {
                            String item = "" + dd;
                            if (item.contains(yyyyMm)) {
                                notice.setData(item);
                                break;
                            }
                        }
                        // xq = 1 marks the row as coming from this method; the next call here
                        // deletes it, while saveStockInfos leaves it alone.
                        notice.setXq(1);
                        return Flowable.just(notice);
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe((Consumer<Notice>) notice -> notice.save(),
                            (Consumer<Throwable>) e -> L.e1(TAG, e.getMessage()));
        } catch (Exception e) {
            // Catches failures raised on the calling thread, such as from the delete or the date
            // handling, and only logs them.
            L.e(e.getMessage());
        }
    }



    public void setGroupPositionInfos(List<GroupPositionInfo> groupPositionInfos) {
        groupPositionInfoList.clear();
        groupPositionInfoList.addAll(groupPositionInfos);
    }

    public void setOrderQueryInfos(List<OrderQueryInfo> orderQueryInfos) {
        orderQueryInfoList.clear();
        orderQueryInfoList.addAll(orderQueryInfos);
    }

    public void setPositionInfos(List<PositionInfo> positionInfos) {
        positionInfoList.clear();
        positionInfoList.addAll(positionInfos);
    }

    public void setOptionInfos(List<OptionInfo> optionInfos) {
        optionInfoList.clear();
        optionInfoList.addAll(optionInfos);
    }

    @SuppressLint("CheckResult")
    public void saveStockInfos(List<StockInfo> stockInfos) {
        try {
            stockInfoUpdated = false;
            // Only rows not marked xq = 1 are deleted, so rows written by saveTypeTmenus stay.
            // The delete runs even when the new list is null or empty.
            DataSupport.deleteAll(Notice.class, "xq != ?", "1");
            if (stockInfos == null || stockInfos.isEmpty()) return;
            L.i(TAG, "重要通告29返回数据长度===============>" + stockInfos.size());
            L.i("deleteAll-------------->删除不是26的数据" + DataSupport.count(Notice.class));
            // Keyed by zqdm, so duplicate codes collapse and the last one wins. The map holds this
            // call's codes alone, as the rows deleted above are replaced by this list's.
            stockInfoMap.clear();
            // fromIterable without a scheduler runs on the calling thread, so the map is complete
            // before the next pipeline reads it.
            Flowable.fromIterable(stockInfos).subscribe((Consumer<StockInfo>) stockInfo -> stockInfoMap.put(stockInfo.zqdm, stockInfo),
                    (Consumer<Throwable>) e -> L.e1(TAG, e.getMessage()));

            // One Notice per distinct zqdm, carrying the xg, tp, dq and cq values that the
            // builders query; the saves run on an io thread after this method returns.
            Flowable.fromIterable(stockInfoMap.values())
                    .flatMap((Function<StockInfo, Publisher<Notice>>) stockInfo -> {
                        Notice notice = new Notice();
                        notice.setName(stockInfo.zqmc_qq);
                        notice.setCode(stockInfo.zqdm);
                        notice.setXg(stockInfo.xg);
                        notice.setTp(stockInfo.tp);
                        notice.setDq(stockInfo.dq);
                        notice.setCq(stockInfo.cq);
                        // dqDate is stored as text in data, which the expiry section of
                        // getMyNoticeItems passes to daysBetween.
                        notice.setData(stockInfo.dqDate + "");
                        L.i(TAG, "zqdm:" + stockInfo.zqdm + ",zqmc_qq:" + stockInfo.zqmc_qq + ",xg:" + (int) stockInfo.xg);
                        return Flowable.just(notice);
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe((Consumer<Notice>) notice -> notice.save(),
                            (Consumer<Throwable>) e -> L.e1(TAG, e.getMessage()));
            L.i("数据库存储的数据-------------->" + DataSupport.count(Notice.class));
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }



    /**
     * Builds the general list in four sections: suspended (tp = 1), ex-rights (cq = 1), expiry
     * from typeTmenuList, and new listings (xg = 1). itemDescription drops a text already added in
     * any section.
     */
    public ArrayList<ItemInfo> getNoticeItems() {//所有提醒的数据
        currentDate = DateUtils.getCurDate();
        itemList.clear();
        // Without a context no string resource can be read, so the cleared, empty list is
        // returned.
        if (context == null) return itemList;
        List<String> itemDescription = new ArrayList<>();
        String where;
        String tag;
        ItemInfo item;
        /**停牌*/
        where = "tp = ? ";
        List<Notice> allTp = DataSupport.where(where, "1").find(Notice.class);
        count = 0;
        tag = "停牌提醒:";
        // The header goes in first so it comes before its rows; it is taken out again if no notice
        // was counted.
        item = new ItemInfo(true, tag, true);
        itemList.add(item);
        for (Notice notice : allTp) {
            String str = String.format(context.getResources().getString(R.string.sqlite_all_tp), notice.getName());
            if (!itemDescription.contains(str)) {
                itemDescription.add(str);
                // The third argument is true when the name contains "购".
                itemList.add(new ItemInfo(false, str, notice.getName().contains("购")));
            }
            // Counts every notice, even one whose text was a duplicate, so the header stays
            // whenever the query returned rows.
            count++;
        }

        if (count == 0) {
            itemList.remove(item);
        }
        /**除权*/
        where = "cq = ? ";
        List<Notice> allCq = DataSupport.where(where, "1").find(Notice.class);
        count = 0;
        tag = "除权调整:";
        item = new ItemInfo(true, tag, true);
        itemList.add(item);
        for (Notice notice : allCq) {
            // Every QuanXiInfo whose trimmed zqmc appears in the trimmed name overwrites cqData,
            // so the last match wins; the change lives only on this object and is not saved.
            for (QuanXiInfo quanXiInfo : quanXiInfoList) {
                if (!StringUtils.isEmpty(quanXiInfo.zqmc)) {
                    if (!StringUtils.isEmpty(notice.getName())) {
                        if (notice.getName().trim().contains(quanXiInfo.zqmc.trim())) {
                            notice.setCqData(String.valueOf(quanXiInfo.data));
                        }
                    }
                }
            }
            // Names containing "波指", "溢指" or "偏指" are left out and not counted.
            if (!isIndexContract(notice.getName())) {
                String str = String.format
                        (context.getResources().getString(R.string.sqlite_all_cq),
                                notice.getName(), TextUtils.isEmpty(notice.getCqData()) ? "--" : notice.getCqData());
                if (!itemDescription.contains(str)) {
                    itemDescription.add(str);
                    itemList.add(new ItemInfo(false, str, notice.getName().contains("购")));
                }
                count++;
            }
        }

        if (count == 0) {
            itemList.remove(item);
        }
        /**到期*/
        count = 0;
        tag = "到期提醒:";
        item = new ItemInfo(true, tag, true);
        itemList.add(item);
        for (TypeTmenu typeTmenu : typeTmenuList) {
            // The window is 5 days, or 10 for markets 19 and 2. For example, a daysBetween result
            // of 7 passes for market 2 but not for a market whose limit is 5; negative results
            // never pass.
            int day = 5;
            byte curMarket = typeTmenu.market;//市场所属
            if (curMarket == 19 || curMarket == 2) {
                day = 10;
            }
            if (DateUtils.daysBetween(typeTmenu.date + "", currentDate) <= day
                    && DateUtils.daysBetween(typeTmenu.date + "", currentDate) >= 0) {
                // The first argument joins the trimmed name (or "---"), the code in parentheses
                // and the current month digits; the second is the date.
                String str = String.format(context.getResources().getString(R.string.sqlite_all_dq)
                        , (StringUtils.isEmpty(typeTmenu.name) ? "---" : typeTmenu.name.trim())
                                + "(" + typeTmenu.code + ")" + currentDate.substring(4, 6)
                        , typeTmenu.date + "");
                if (!itemDescription.contains(str)) {
                    itemDescription.add(str);
                    itemList.add(new ItemInfo(false, str.trim(), false));
                }
                count++;
            }
        }
        if (count == 0) {
            itemList.remove(item);
        }
        /**新挂合约*/
        where = "xg = ? ";
        List<Notice> allXg = DataSupport.where(where, "1").find(Notice.class);
        count = 0;
        tag = "新挂合约:";
        item = new ItemInfo(true, tag, true);
        itemList.add(item);
        for (Notice notice : allXg) {
            // A format or resource failure skips only this notice and leaves it uncounted.
            try {
                String str = String.format
                        (context.getResources().getString(R.string.sqlite_all_xg),
                                notice.getName());
                if (!itemDescription.contains(str)) {
                    itemDescription.add(str);
                    itemList.add(new ItemInfo
                            (false, str,
                                    !TextUtils.isEmpty(notice.getData()) && notice.getName().contains("购")));
                }
                count++;
            } catch (NumberFormatException | Resources.NotFoundException e) {
                L.e(e.getMessage());
            }
        }
        if (count == 0) {
            itemList.remove(item);
        }
        return itemList;
    }



    /**
     * Each call starts another thread; they all share running, so one stop call ends every one of
     * them.
     */
    public void startNoticeThread() {
        running = true;
        new NoticeThread().start();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Leaves typeTmenuList, stockInfoList and the Notice table as they are.
     */
    public void clearAll() {
        positionInfoList.clear();
        orderQueryInfoList.clear();
        optionInfoList.clear();
        quanXiInfoList.clear();
        groupPositionInfoList.clear();
    }

    /**
     * With isLogin false, returns a header and a "无数据" row only; otherwise builds sections for
     * suspended positions, ex-rights, covered top-up, expiry, exercise and combo strategies. A
     * null Boolean throws NullPointerException on unboxing.
     */
    public ArrayList<ItemInfo> getMyNoticeItems(Boolean isLogin) {
        List<String> itemDescription = new ArrayList<>();
        currentDate = DateUtils.getCurDate();
        itemList.clear();
        if (!isLogin) {
            ItemInfo itemInfo = new ItemInfo(true, "未登录期权账号", true);
            itemList.add(itemInfo);
            itemList.add(new ItemInfo(false, "无数据", true));
        } else {
            /**停牌*/
            List<Notice> allTp = DataSupport.where("tp = ? ", "1").find(Notice.class);
            count = 0;
            String tag = "停牌期权:";
            ItemInfo item = new ItemInfo(true, tag, true);
            itemList.add(item);
            // Each position adds at most one row: the first suspended notice whose code equals its
            // hydm.
            for (PositionInfo pi : positionInfoList) {
                L.d(TAG, "queryMyQq: market = " + pi.tradeMarket);
                for (Notice notice : allTp) {
                    if (TextUtils.equals(notice.getCode(), pi.hydm)
                            && notice.getTp() == 1) {
                        addNoticeItem(pi.tradeMarket, notice, 1, itemDescription);
                        count++;
                        break;
                    }
                }
            }
            if (count == 0) {
                itemList.remove(item);
            }
            /**除权*/
            List<Notice> allCq = DataSupport.where("cq = ? ", "1").find(Notice.class);
            List<Notice> noticeList = new ArrayList<>();

            count = 0;
            tag = "除权调整:";
            item = new ItemInfo(true, tag, true);
            itemList.add(item);

            // Collects, for each position, the first cq = 1 notice whose trimmed code equals the
            // trimmed hydm; two positions with the same code add the notice twice, and the text
            // check keeps one row.
            for (PositionInfo pi : positionInfoList) {
                for (Notice notice : allCq) {
                    if (!StringUtils.isEmpty(pi.hydm)) {
                        if (!StringUtils.isEmpty(notice.getCode())) {
                            if (notice.getCode().trim().equals(pi.hydm.trim())
                                    && notice.getCq() == 1) {
                                noticeList.add(notice);
                                break;
                            }
                        }
                    }
                }
            }
            for (Notice notice : noticeList) {
                for (QuanXiInfo quanXiInfo : quanXiInfoList) {
                    if (!StringUtils.isEmpty(quanXiInfo.zqmc)) {
                        if (!StringUtils.isEmpty(notice.getName())) {
                            if (notice.getName().trim().contains(quanXiInfo.zqmc.trim())) {
                                notice.setCqData(String.valueOf(quanXiInfo.data));
                            }
                        }
                    }
                }
                // Ex-rights text does not depend on market, so -1 is passed.
                addNoticeItem(-1, notice, 2, itemDescription);
                count++;
            }
            if (count == 0) {
                itemList.remove(item);
            }

            /**备兑补足*/
            count = 0;
            tag = "备兑补足提醒:";
            item = new ItemInfo(true, tag, true);
            itemList.add(item);
            // A row needs a position with bdFlag 1, hyType "C" in any case and type 1, a cq = 1
            // notice with the same code, and a QuanXiInfo whose zqmc is in the notice name; every
            // such match is counted.
            for (PositionInfo myPosition : positionInfoList) {
                for (QuanXiInfo quanXiInfo : quanXiInfoList) {
                    for (Notice notice : allCq) {
                        if (!StringUtils.isEmpty(quanXiInfo.zqmc)) {
                            if (!StringUtils.isEmpty(notice.getName())) {
                                if (notice.getName().trim().contains(quanXiInfo.zqmc.trim())
                                        && TextUtils.equals(notice.getCode(), myPosition.hydm)) {
                                    if (myPosition.bdFlag == 1
                                            && !TextUtils.isEmpty(myPosition.hyType)
                                            && TextUtils.equals(myPosition.hyType.toUpperCase(), "C")) {
                                        if (myPosition.type == 1 && notice.getCq() == 1) {
                                            notice.setCqData(String.valueOf(quanXiInfo.data));
                                            addNoticeItem(myPosition.tradeMarket, notice, 3, itemDescription);
                                            count++;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (count == 0) {
                itemList.remove(item);
            }
            /**到期*/
            List<Notice> all = DataSupport.findAll(Notice.class);
            count = 0;
            tag = "到期提醒:";
            item = new ItemInfo(true, tag, true);
            itemList.add(item);
            for (PositionInfo pi : positionInfoList) {
                // Markets 2 and 19 take the date from optionInfoList with a 10-day window and use
                // addExpiryItem; other markets take the notice's data with a 5-day window and use
                // addNoticeItem type 5.
                if (pi.tradeMarket == 2 || pi.tradeMarket == 19) {
                    for (OptionInfo optionInfo : optionInfoList) {
                        if (pi.hydm.equals(optionInfo.hydm)
                                && DateUtils.daysBetween(optionInfo.dqDate, currentDate) <= 10
                                && DateUtils.daysBetween(optionInfo.dqDate, currentDate) >= 0) {
                            addExpiryItem(pi, optionInfo, itemDescription);
                            count++;
                            break;
                        }
                    }
                } else {
                    for (Notice notice : all) {
                        if (TextUtils.equals(notice.getCode(), pi.hydm)
                                && DateUtils.daysBetween(notice.getData(), currentDate) <= 5
                                && DateUtils.daysBetween(notice.getData(), currentDate) >= 0) {
                            addNoticeItem(pi.tradeMarket, notice, 5, itemDescription);
                            count++;
                            break;
                        }
                    }
                }
            }
            // The footnote goes after the expiry rows and is removed together with the header when
            // none was counted.
            final ItemInfo itemInfo = new ItemInfo(false, "*实值合约是以合约标的昨收价计算所得.仅供参考", false);
            itemList.add(itemInfo);
            if (count == 0) {
                itemList.remove(item);
                itemList.remove(itemInfo);
            }

            /**行权*/
            count = 0;
            tag = "行权提醒:";
            item = new ItemInfo(true, tag, true);
            itemList.add(item);
            // An order gives a row only when its cjDate string equals today's date string exactly
            // and a notice has its hydm as code.
            for (OrderQueryInfo orderQueryInfo : orderQueryInfoList) {
                for (Notice notice : all) {
                    if (TextUtils.equals(notice.getCode(), orderQueryInfo.hydm)
                            && currentDate.equals(orderQueryInfo.cjDate)) {
                        addNoticeItem(orderQueryInfo.market, notice, 4, itemDescription);
                        count++;
                        break;
                    }
                }
            }
            if (count == 0) {
                itemList.remove(item);
            }

            /**组合策略*/
            count = 0;
            tag = "组合策略到期自动解除追加保证金提醒:";
            item = new ItemInfo(true, tag, true);
            itemList.add(item);
            for (GroupPositionInfo groupPositionInfo : groupPositionInfoList) {
                // These four codes show 2 to 5 days before dqDate; KS and KKS below show 0 to 3
                // days before it, printing dqDate itself, or "今" on day 0.
                if (TextUtils.equals("CNSJC", groupPositionInfo.comboCode)
                        || TextUtils.equals("CXSJC", groupPositionInfo.comboCode)
                        || TextUtils.equals("PNSJC", groupPositionInfo.comboCode)
                        || TextUtils.equals("PXSJC", groupPositionInfo.comboCode)) {
                    int days = DateUtils.daysBetweenCurDate(groupPositionInfo.dqDate + "");
                    // Only 2 to 5 days ahead are shown. On day 2 the text uses "今". Otherwise
                    // the date two days before dqDate is printed.
                    if (days < 2 || days > 5) continue;
                    String str;
                    if (days != 2) {
                        str = String.format(context.getResources().getString(R.string.sqlite_my_hbxq),
                                groupPositionInfo.comboName, groupPositionInfo.LegName1,
                                groupPositionInfo.LegName2, DateUtils.getDataOfBefore(2, groupPositionInfo.dqDate + ""));
                    } else {
                        str = String.
                                format(context.getResources().getString(R.string.sqlite_my_hbxq),
                                        groupPositionInfo.comboName, groupPositionInfo.LegName1,
                                        groupPositionInfo.LegName2, "今");
                    }
                    ItemInfo hbItem = new ItemInfo(false, str, true);
                    if (!itemDescription.contains(str)) {
                        itemDescription.add(str);
                        itemList.add(hbItem);
                    }
                    count++;
                } else if (TextUtils.equals("KS", groupPositionInfo.comboCode)
                        || TextUtils.equals("KKS", groupPositionInfo.comboCode)) {
                    // For example, 3 days ahead prints dqDate, while 0 days prints "今".
                    int days = DateUtils.
                            daysBetweenCurDate(groupPositionInfo.dqDate + "");
                    if (days < 0 || days > 3) continue;
                    String str;
                    if (days != 0) {
                        str = String.format(context.getResources().getString(R.string.sqlite_my_hbxq1),
                                groupPositionInfo.comboName, groupPositionInfo.LegName1,
                                groupPositionInfo.LegName2, groupPositionInfo.dqDate + "");
                    } else {
                        str = String.
                                format(context.getResources().getString(R.string.sqlite_my_hbxq1),
                                        groupPositionInfo.comboName, groupPositionInfo.LegName1,
                                        groupPositionInfo.LegName2, "今");
                    }
                    ItemInfo hbItem = new ItemInfo(false, str, true);
                    if (!itemDescription.contains(str)) {
                        itemDescription.add(str);
                        itemList.add(hbItem);
                    }
                    count++;
                }
            }
            if (count == 0) {
                itemList.remove(item);
            }
        }
        return itemList;
    }

    /**
     * The thread sends the message only after its loop ends and only if a handler has been set.
     */
    public void stopAndNotify() {
        running = false;
        notifyOnStop = true;
    }

    public void stopThread() {
        running = false;
    }

    /**
     * Matches contract names containing any of the three index words; a null name throws
     * NullPointerException.
     */
    private boolean isIndexContract(String name) {
        return (name.contains("波指")) || (name.contains("溢指")) || (name.contains("偏指"));
    }

    /**
     * type chooses the template: 1 suspension, 2 ex-rights, 3 covered top-up, 4 exercise, 5
     * expiry. market matters only for type 3, and the row is added to the shared itemList only if
     * list is non-null and lacks the text.
     */
    private void addNoticeItem(int market, Notice notice, int type, List<String> list) {

        currentDate = DateUtils.getCurDate();
        // This return comes before the count correction, so the caller's count stays raised.
        if (context == null) return;
        String str = "";
        switch (type) {
            case 1:
                str = String.
                        format(context.getResources().getString(R.string.sqlite_my_tp), notice.getName());
                break;
            case 2:
                str = String.format(context.getResources().getString(R.string.sqlite_my_cqtz),
                        notice.getName(), TextUtils.isEmpty(notice.getCqData()) ? "--" : notice.getCqData());
                break;
            case 3:
                // For market 19, cqData is parsed as yyyyMMdd and reprinted in the Chinese date
                // style; any failure, such as a null cqData, leaves an empty text that is then
                // taken back from the count.
                if (market == 19) {
                    try {
                        Date date = parseDate(notice.getCqData());
                        str = formatDate(date);
                        str = String.format(context.getResources().getString(R.string.sqlite_my_cqbd_shenzhen),
                                notice.getName(), str);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                        str = "";
                    }
                } else {
                    // Elsewhere, a cqData equal to today's date selects the top-up text; any other
                    // value is printed as it is.
                    if (DateUtils.getCurDate().equals(notice.getCqData())) {
                        str = String.format(context.getResources().getString(R.string.sqlite_my_bdbz), notice.getName());
                    } else {
                        str = String.format(context.getResources().getString(R.string.sqlite_my_cqbd),
                                notice.getName(), notice.getCqData());
                    }
                }
                break;
            case 4:
                str = String.format(context.getResources().getString(R.string.sqlite_my_xq), notice.getName());
                break;
            case 5:
                // With no option data, this returns before the count correction, so the caller's
                // count stays raised.
                if (optionInfoList == null || optionInfoList.size() == 0) return;
                // Stays 0 when no option has the notice's code, and 0 is accepted like 1; any
                // other type leaves the text empty.
                int type1 = 0;
                for (OptionInfo optionInfo : optionInfoList) {
                    if (notice.getCode().equals(optionInfo.hydm)) {
                        type1 = optionInfo.type;
                        break;
                    }
                }
                if (type1 == 0 || type1 == 1) {
                    str = String.
                            format(context.getResources().getString(R.string.sqlite_my_szqc_5),
                                    notice.getName(), notice.getCode(), notice.getData());
                }
                break;
        }

        // The caller counts each call, so an empty text takes that count back.
        if (TextUtils.isEmpty(str)) {
            count--;
            return;
        }
        if (list != null && !list.contains(str)) {
            list.add(str);
            itemList.add(new ItemInfo(false, str, notice.getName().contains("购")));
        }
    }


    /**
     * Formats name, code and expiry date into the same template as addNoticeItem type 5; the flag
     * is true when the position name contains "购", and false when the name is empty.
     */
    private void addExpiryItem(PositionInfo pi, OptionInfo optionInfo, List<String> list) {
        String str = String
                .format(context.getResources().getString(R.string.sqlite_my_szqc_5),
                        pi.hyName, pi.hydm, optionInfo.dqDate);
        if (!StringUtils.isEmpty(str)) {
            String hyName = "";
            if (!StringUtils.isEmpty(pi.hyName)) {
                hyName = pi.hyName;
            }
            if (list != null && !list.contains(str)) {
                list.add(str);
                itemList.add(new ItemInfo(false, str, hyName.indexOf("购") != -1));
            }
        }
    }

    //将yyyyMMdd格式的字符串转换成时间
    @SuppressLint("SimpleDateFormat")
    private Date parseDate(String date) {
        // A new formatter per call; an unparseable string gives the current time instead, so
        // market 19 text shows today's date.
        DateFormat format = new SimpleDateFormat("yyyyMMdd");
        try {
            return format.parse(date);
        } catch (ParseException e) {
            L.e(e.getMessage());
            return new Date();
        }
    }

    //格式化时间参数
    @SuppressLint("SimpleDateFormat")
    private String formatDate(Date date) {
        // Writes year, month and day with the 年, 月 and 日 characters.
        DateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        return format.format(date);
    }

    /**
     * Copies the list, so later changes by the caller do not reach the saved data; the flag is
     * raised after the new list is in place, and a null argument throws NullPointerException.
     */
    public void setTypeTmenus(List<TypeTmenu> typeTmenus) {
        typeTmenuList = new ArrayList<>(typeTmenus);
        typeTmenuUpdated = true;
    }

    /**
     * Holds the same lock as the NoticeThread save, so a page cannot be added while stockInfoList
     * is being saved and cleared.
     */
    public synchronized void addStockInfos(List<StockInfo> stockInfos, boolean isLastPage) {
        stockInfoList.addAll(stockInfos);
        if (isLastPage) stockInfoUpdated = true;
    }

    public void reset() {
    }
    /**
     * Polls the two flags and saves whichever data is ready until running is cleared.
     */
    class NoticeThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (running) {
                if (typeTmenuUpdated) {
                    L.i("保存26接口数据");
                    // saveTypeTmenus lowers the flag itself, so this runs once per setTypeTmenus
                    // call.
                    saveTypeTmenus(typeTmenuList);
                }
                if (stockInfoUpdated) {
                    L.i("重要通告接口数据");
                    synchronized (SqliteOperation.this) {
                        saveStockInfos(stockInfoList);
                        // Cleared so the next run of addStockInfos pages starts from an empty list.
                        if (stockInfoList != null) stockInfoList.clear();
                    }
                }
                // Looks at the flags ten times a second instead of spinning.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // An interrupt ends the loop like stopThread.
                    running = false;
                }
            }
            // Sent only after the loop ends, for a handler set before that.
            if (notifyOnStop && handler != null)
                handler.sendEmptyMessage(1000);
            // Lowering both flags drops data still waiting, so a new thread saves nothing until
            // fresh data arrives.
            stockInfoUpdated = false;
            typeTmenuUpdated = false;
        }
    }
}
