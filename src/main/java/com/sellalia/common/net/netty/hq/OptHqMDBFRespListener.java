/*
 * Turns frames read on a quote connection into reply objects. onFrame skips frames of other main
 * types and encrypted ones, expands zipped bodies, and sends error frames on as text. It gathers
 * multi-part replies in parts until the last part arrives. toObject maps the finished record set
 * by sub type, and deliver hands the result to the connection's handler and to EventBus. Parts are
 * appended in arrival order, starting with part 0.
 */
package com.sellalia.common.net.netty.hq;

import android.os.Handler;
import android.os.Message;

import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.Hq0481Bean;
import com.sellalia.common.bean.Hq45Bean;
import com.sellalia.common.bean.Hq46Bean;
import com.sellalia.common.bean.KLineData;
import com.sellalia.common.bean.KLineInfo;
import com.sellalia.common.bean.QQDetailList;
import com.sellalia.common.bean.QQDetailResponse;
import com.sellalia.common.bean.QuanXiInfo;
import com.sellalia.common.bean.QuanXiList;
import com.sellalia.common.bean.StockDictInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TrendData;
import com.sellalia.common.bean.TrendInfo;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.kcbcyb.CybPreResp;
import com.sellalia.common.kcbcyb.KcbCybItem;
import com.sellalia.common.kcbcyb.KcbCybResp;
import com.sellalia.common.net.CMobileProt;
import com.sellalia.common.net.HqFields;
import com.sellalia.common.net.MC_FrameHead;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.MLZW8192;
import com.sellalia.common.net.netty.common.BaseRespListener;
import com.sellalia.common.net.netty.common.NettyBaseNet;
import com.sellalia.utils.STD;
import com.sellalia.zhdc.ui.bean.ZhdcBataBean;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a quote connection (slot 1, 2, 3, 6 or 7) reports to. Each reply of main type 145, once
 * all its parts are in, becomes the object the screens expect (HqFields gives the fields) and goes
 * out as Message(what, arg1 = sub type, arg2 = 145, obj) to the connection's handler and as
 * ResponseEvent(0, ...) on EventBus: what 100 for a reply, 101 for a push, 102 with the text for
 * an error. Reply objects carry the request's pageId.
 */
public class OptHqMDBFRespListener extends BaseRespListener {
    /**
     * Replies still being assembled, keyed by sub type and the page id's low byte; an entry lasts
     * from part 0 until the last part or a failed append.
     */
    private final Map<Integer, MDBFNew> parts = new HashMap<>();

    public OptHqMDBFRespListener(int slot) {
        super(slot);
    }

    /**
     * Returns length on every path, so each frame counts as fully consumed even when it is
     * dropped.
     */
    @Override
    public int onFrame(NettyBaseNet net, byte[] frame, int length) {
        MC_FrameHead head = new MC_FrameHead();
        CMobileProt.checkData(frame, length, head);
        // Frames of another main type, and encrypted frames, are skipped but still consumed.
        if (head.mainType != HqFields.MAIN || head.crypt == 1) {
            return length;
        }
        // Copies the bytes after the CMobileProt.HEAD_LEN header, so later steps work on the body
        // alone.
        byte[] body = Arrays.copyOfRange(frame, CMobileProt.HEAD_LEN, length);
        if (head.zip == 1) {
            // Expands into a 9000-byte buffer and keeps only the expanded length; a negative
            // result from expand leaves an empty body through Math.max(0, ...).
            byte[] expanded = new byte[9000];
            body = Arrays.copyOf(expanded, Math.max(0, new MLZW8192().expand(body, body.length, expanded, expanded.length)));
        }
        // Error frames skip assembly: the whole body is read as text and sent as what 102.
        if (head.errorFlag == 1) {
            deliver(net, 102, head.subType, STD.strcpy(body, 0, body.length));
            return length;
        }
        // Example: subType 3 with pageId 0x105 gives 0x300 | 0x05 = 0x305, so only the low byte of
        // the page id tells pages apart.
        int key = head.subType << 8 | head.pageId & 0xFF;
        // Part 0 always starts a fresh reply and replaces any half-built one under the same key;
        // later parts continue the stored one.
        MDBFNew reply = head.packageNo == 0 ? new MDBFNew() : parts.get(key);
        // A later part with nothing stored, or an append that fails, throws the whole reply away.
        if (reply == null || reply.append(body, 0, body.length) < 0) {
            parts.remove(key);
            return length;
        }
        // With packageNum 3, parts 0 and 1 are stored and part 2 delivers; with packageNum 1, part
        // 0 is already the last and is never stored.
        if (head.packageNo < head.packageNum - 1) {
            parts.put(key, reply);
            return length;
        }
        parts.remove(key);
        // Rewinds so that the PUSH field is read from the first record.
        reply.moveFirst();
        // A PUSH value of 1 marks a server push (what 101); any other value is a reply to a
        // request (what 100).
        int what = reply.getInt(HqFields.PUSH) == 1 ? 101 : 100;
        deliver(net, what, head.subType, toObject(head.subType, head.pageId, reply));
        return length;
    }

    /**
     * The handler gets the message only when the connection has one, but the EventBus post always
     * happens; the event carries its own Message because a Message passed to sendMessage then
     * belongs to the handler's queue.
     */
    private static void deliver(NettyBaseNet net, int what, int subType, Object obj) {
        Handler handler = net.getHandler();
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, subType, HqFields.MAIN, obj));
        }
        Message message = new Message();
        message.what = what;
        message.arg1 = subType;
        message.arg2 = HqFields.MAIN;
        message.obj = obj;
        EventBus.getDefault().post(new ResponseEvent(0, what, HqFields.MAIN, subType, obj, message));
    }

    /** The object the screens expect for a reply of subType. */
    static Object toObject(int subType, int pageId, MDBFNew rs) {
        // count drives each loop, so an empty reply yields empty containers; QUOTE returns null
        // instead.
        int count = rs.getRecordCount();
        switch (subType) {
            case HqFields.QUOTE:
                return count == 0 ? null : stock(rs, 0, pageId);
            case HqFields.QUOTES: {
                List<StockInfo> stocks = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    stocks.add(stock(rs, i, pageId));
                }
                return stocks;
            }
            case HqFields.CODE_TABLE:
            case HqFields.RANK:
            case HqFields.TXBJ:
            case HqFields.HYBJ:
            case HqFields.NOTICE: {
                StockListData data = new StockListData();
                for (int i = 0; i < count; i++) {
                    data.mStockInfos.add(stock(rs, i, pageId));
                }
                return data;
            }
            case HqFields.DICT: {
                List<StockDictInfo> dict = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    dict.add(HqFields.DICT_ITEM.get(rs, i, new StockDictInfo()));
                }
                return dict;
            }
            case HqFields.TICKS: {
                QQDetailList list = new QQDetailList();
                list.pagerId = pageId;
                for (int i = 0; i < count; i++) {
                    list.qqDetails.add(HqFields.TICK.get(rs, i, new QQDetailResponse()));
                }
                return list;
            }
            case HqFields.QUAN_XI: {
                QuanXiList list = new QuanXiList();
                list.pagerId = pageId;
                for (int i = 0; i < count; i++) {
                    list.add(HqFields.QUAN_XI_INFO.get(rs, i, new QuanXiInfo()));
                }
                return list;
            }
            case HqFields.KLINE: {
                KLineData data = new KLineData();
                data.pagerId = pageId;
                for (int i = 0; i < count; i++) {
                    data.mKLineInfos.add(HqFields.KLINE_INFO.get(rs, i, new KLineInfo()));
                }
                return data;
            }
            case HqFields.TREND:
            case HqFields.KCB_TREND:
            case HqFields.CYB_TREND: {
                // Code-level fields come from record 0, and every record also adds one trend point
                // whose hqTime is filled from hqTimeInt by STD.getTimeSringhhmm.
                TrendData data = HqFields.TREND_CODE.get(rs, 0, new TrendData());
                data.pageId = pageId;
                for (int i = 0; i < count; i++) {
                    TrendInfo info = HqFields.TREND_INFO.get(rs, i, new TrendInfo());
                    info.hqTime = STD.getTimeSringhhmm(info.hqTimeInt);
                    data.mTrendInfos.add(info);
                }
                return data;
            }
            case HqFields.TMENU: {
                TMenu menu = new TMenu();
                for (int i = 0; i < count; i++) {
                    menu.menuList.add(HqFields.MENU.get(rs, i, new TypeTmenu()));
                }
                return menu;
            }
            case HqFields.KCB:
            case HqFields.CYB: {
                // Header fields come from record 0, and every record, record 0 included, also
                // becomes an item.
                KcbCybResp resp = HqFields.KCB_CYB.get(rs, 0, new KcbCybResp());
                for (int i = 0; i < count; i++) {
                    resp.items.add(HqFields.KCB_CYB_ITEM.get(rs, i, new KcbCybItem()));
                }
                return resp;
            }
            case HqFields.CYB_PRE: {
                CybPreResp resp = new CybPreResp();
                for (int i = 0; i < count; i++) {
                    resp.items.add(HqFields.PRE_ITEM.get(rs, i, new Hq0481Bean()));
                }
                return resp;
            }
            case HqFields.CYB_MARKET:
                // These two sub types read record 0 only, and any further records are ignored.
                return HqFields.HQ45.get(rs, 0, new Hq45Bean());
            case HqFields.CYB_STOCK:
                return HqFields.HQ46.get(rs, 0, new Hq46Bean());
            case HqFields.BETA: {
                List<ZhdcBataBean> betas = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    // Fields are read by hand here, so the record has to be selected first.
                    rs.moveToRecord(i);
                    ZhdcBataBean bean = new ZhdcBataBean();
                    bean.code = rs.getString(HqFields.TEXT);
                    // VALUES holds comma-separated numbers: "1.2,0.8" gives two BataValue entries,
                    // 1.2 then 0.8.
                    for (String value : rs.getString(HqFields.VALUES).split(",")) {
                        ZhdcBataBean.BataValue bataValue = new ZhdcBataBean.BataValue();
                        bataValue.value = Double.parseDouble(value);
                        bean.betaValues.add(bataValue);
                    }
                    betas.add(bean);
                }
                return betas;
            }
            default:
                // Sub types with no mapping are passed on as the raw record set.
                return rs;
        }
    }

    /**
     * Every StockInfo carries the request's pageId so that screens can match it to their page.
     */
    private static StockInfo stock(MDBFNew rs, int rec, int pageId) {
        StockInfo info = HqFields.STOCK.get(rs, rec, new StockInfo());
        info.pageId = pageId;
        return info;
    }
}
