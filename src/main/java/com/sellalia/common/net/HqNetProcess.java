package com.sellalia.common.net;

import com.sellalia.common.bean.HybjBean;
import com.sellalia.common.bean.KLineBean;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.QQDetailBean;
import com.sellalia.common.bean.RankBean;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TrendBean;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZxStockBean;
import com.sellalia.common.net.netty.hq.IOptHqNetty;
import com.sellalia.utils.L;
import com.sellalia.zhdc.ui.bean.ZhdcBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds and sends the quote requests (HqFields). Replies come back through the connection's
 * OptHqMDBFRespListener, tagged with the pageId given here; quotes asked for with requestStockInfo,
 * requestQuotes and requestTxbjList(refresh) are pushed again as they move. A quote carries all
 * its fields, so the columns a screen shows (fieldIds) do not go to the server.
 */
public class HqNetProcess {
    private static final int MAX_BODY = 8000;

    /** The K-line paging of KLineView. */
    public static final int KLINE_PAGE = 99;

    /** A quote snapshot of one code. */
    public static int requestStockInfo(IOptHqNetty net, int market, String code) {
        return requestStockInfo(net, market, code, 0);
    }

    public static int requestStockInfo(IOptHqNetty net, int market, String code, int pageId) {
        StockInfo info = new StockInfo();
        info.market = (byte) market;
        info.zqdm = code;
        return requestQuotes(net, HqFields.QUOTE, Collections.singletonList(info), pageId);
    }

    /** Quote snapshots of several codes. */
    public static int requestQuotes(IOptHqNetty net, List<StockInfo> stocks, List<Integer> fieldIds) {
        return requestQuotes(net, stocks, fieldIds, 0);
    }

    public static int requestQuotes(IOptHqNetty net, List<StockInfo> stocks, List<Integer> fieldIds, int pageId) {
        return requestQuotes(net, HqFields.QUOTES, stocks, pageId);
    }

    /** Codes and names matching text, of a kind (SM_Define.CODE_TYPE_*). */
    public static int requestCodeTable(IOptHqNetty net, String text, int type) {
        MDBFNew request = new MDBFNew();
        request.add(HqFields.TEXT, text);
        request.add(HqFields.TYPE, type);
        return send(net, HqFields.CODE_TABLE, 0, request);
    }

    public static int requestQQDetail(IOptHqNetty net, QQDetailBean bean, int pageId) {
        return request(net, HqFields.TICKS, pageId, HqFields.TICK_REQUEST, bean);
    }

    public static int requestKLine(IOptHqNetty net, KLineBean bean) {
        return requestKLine(net, bean, KLINE_PAGE);
    }

    public static int requestKLine(IOptHqNetty net, KLineBean bean, int pageId) {
        return request(net, HqFields.KLINE, pageId, HqFields.KLINE_REQUEST, bean);
    }

    public static int requestTrend(IOptHqNetty net, TrendBean bean, int pageId) {
        return request(net, HqFields.TREND, pageId, HqFields.TREND_REQUEST, bean);
    }

    /** The watch list (as uploaded) with quotes, sorted by bean.sortType. */
    public static int requestRankList(IOptHqNetty net, RankBean bean, List<Integer> fieldIds) {
        return request(net, HqFields.RANK, 0, HqFields.RANK_REQUEST, bean);
    }

    public static int uploadZxStocks(IOptHqNetty net, ZxStockBean bean) {
        return request(net, HqFields.ZX_UPLOAD, 0, HqFields.ZX_REQUEST, bean);
    }

    /** The T-quote of one underlying and expiry; refresh keeps it pushed as it moves. */
    public static int requestTxbjList(IOptHqNetty net, TypeTmenu menu, List<Integer> fieldIds, boolean refresh) {
        MDBFNew request = new MDBFNew();
        HqFields.MENU.put(request, 0, menu);
        request.add(HqFields.TYPE, refresh ? 1 : 0);
        return send(net, HqFields.TXBJ, 0, request);
    }

    public static int requestHybj(IOptHqNetty net, HybjBean bean, List<Integer> fieldIds) {
        return request(net, HqFields.HYBJ, 0, HqFields.HYBJ_REQUEST, bean);
    }

    /** The betas of the hedge's positions against its index. */
    public static int requestZhdcQuote(IOptHqNetty net, ZhdcBean bean) {
        MDBFNew request = new MDBFNew();
        HqFields.BETA_REQUEST.put(request, 0, bean);
        List<String> codes = new ArrayList<>();
        for (PositionInfo position : bean.mListPositionInfo) {
            codes.add(position.hydm);
        }
        request.add(HqFields.TEXT, HqFields.text(codes));
        return send(net, HqFields.BETA, 0, request);
    }

    /** A request of one bean, written by table. */
    public static int request(IOptHqNetty net, int subType, int pageId, HqFields.Table table, Object bean) {
        MDBFNew request = new MDBFNew();
        table.put(request, 0, bean);
        return send(net, subType, pageId, request);
    }

    /** Frames request as [145, subType] (MDBFNew, plain) and sends it; -1 when it is not sent. */
    public static int send(IOptHqNetty net, int subType, int pageId, MDBFNew request) {
        if (net == null) {
            return -1;
        }
        byte[] buf = new byte[CMobileProt.HEAD_LEN + MAX_BODY];
        int n = request.pack(0, request.getRecordCount(), buf, CMobileProt.HEAD_LEN, MAX_BODY);
        if (n < 0) {
            L.e("HqNetProcess", "request [145," + subType + "] over " + MAX_BODY + " bytes");
            return -1;
        }
        MC_FrameHead head = new MC_FrameHead();
        head.mainType = HqFields.MAIN;
        head.subType = subType;
        head.pageId = (byte) pageId;
        head.unused = 1;
        head.packageNum = 1;
        head.requestCode = subType;
        head.bodyLength = n;
        return net.sendBytes(buf, 0, CMobileProt.makeFrame(head, buf, 0));
    }

    private static int requestQuotes(IOptHqNetty net, int subType, List<StockInfo> stocks, int pageId) {
        MDBFNew request = new MDBFNew();
        for (int i = 0; i < stocks.size(); i++) {
            HqFields.QUOTE_REQUEST.put(request, i, stocks.get(i));
        }
        return send(net, subType, pageId, request);
    }
}
