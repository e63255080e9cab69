/*
 * Stand-in for the broker's market-data (hq) server, with its seed hq_seed.txt (read by HqMarket).
 */
package com.sellalia.stub.hq;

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
import com.sellalia.common.net.HqFields;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.stub.StubServer;
import com.sellalia.stub.hq.HqMarket.Instrument;
import com.sellalia.zhdc.ui.bean.ZhdcBean;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * Stands in for the broker's market-data (hq) server: a StubServer that answers every quote
 * request of HqFields from HqMarket's seed data, and pushes the quotes a session subscribed to
 * (requests 10, 36, and 27 with refresh) each time the clock moves a minute. Runs by itself with
 * its port and, optionally, the milliseconds per minute of its clock (default 1000).
 */
public class HqServer implements Closeable {
    public final HqMarket market;
    private final StubServer server;
    private final Map<StubServer.Session, Map<Integer, Supplier<MDBFNew>>> subscriptions = new ConcurrentHashMap<>();
    private final Map<StubServer.Session, List<String>> watchLists = new ConcurrentHashMap<>();
    private ScheduledExecutorService clock;

    public HqServer(int port, File seed) throws IOException {
        market = new HqMarket(seed);
        server = new StubServer(port);
        int m = HqFields.MAIN;
        server.handle(m, HqFields.DICT, r -> r.reply(dict()));
        server.handle(m, HqFields.CERT, this::cert);
        server.handle(m, HqFields.QUOTE, r -> quotes(r, false));
        server.handle(m, HqFields.QUOTES, r -> quotes(r, true));
        server.handle(m, HqFields.CODE_TABLE, this::codeTable);
        server.handle(m, HqFields.TICKS, this::ticks);
        server.handle(m, HqFields.QUAN_XI, this::quanXi);
        server.handle(m, HqFields.ZX_UPLOAD, this::upload);
        server.handle(m, HqFields.RANK, this::rank);
        server.handle(m, HqFields.TMENU, r -> r.reply(menu()));
        server.handle(m, HqFields.TXBJ, this::txbj);
        server.handle(m, HqFields.HYBJ, this::hybj);
        server.handle(m, HqFields.NOTICE, r -> r.reply(stocks(page(market.options(""), r.mdbfNew().getInt(HqFields.START), HqFields.NOTICE_PAGE))));
        server.handle(m, HqFields.KLINE, this::kline);
        server.handle(m, HqFields.TREND, this::trend);
        server.handle(m, HqFields.KCB_TREND, this::afterHours);
        server.handle(m, HqFields.CYB_TREND, this::afterHours);
        server.handle(m, HqFields.KCB, r -> {
            StockInfo board = HqFields.STOCK.get(r.mdbfNew(), 0, new StockInfo());
            r.reply(board(board.market, board.zqlb, false));
        });
        server.handle(m, HqFields.CYB, r -> r.reply(board(2, 1, true)));
        server.handle(m, HqFields.CYB_PRE, this::pre);
        server.handle(m, HqFields.CYB_MARKET, this::cybMarket);
        server.handle(m, HqFields.CYB_STOCK, this::cybStock);
        server.handle(m, HqFields.BETA, this::beta);
    }

    public HqServer start() {
        server.start();
        return this;
    }

    public int getPort() {
        return server.getPort();
    }

    /** Moves the clock a minute every stepMs, pushing the subscribed quotes. */
    public HqServer startClock(long stepMs) {
        clock = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "hq-clock");
            thread.setDaemon(true);
            return thread;
        });
        // The session minute moves on once every stepMs of wall-clock time, 1000 by default in
        // main. A real quote server's clock follows the exchange's actual trading hours.
        clock.scheduleAtFixedRate(this::tick, stepMs, stepMs, TimeUnit.MILLISECONDS);
        return this;
    }

    /** The clock moves a minute; every subscription gets its quotes again, marked as a push. */
    public void tick() {
        market.tick();
        for (Map.Entry<StubServer.Session, Map<Integer, Supplier<MDBFNew>>> session : subscriptions.entrySet()) {
            for (Map.Entry<Integer, Supplier<MDBFNew>> subscription : session.getValue().entrySet()) {
                MDBFNew push = subscription.getValue().get();
                if (push.getRecordCount() == 0) {
                    continue;
                }
                push.moveFirst();
                push.add(HqFields.PUSH, 1);
                try {
                    session.getKey().send(HqFields.MAIN, subscription.getKey() >> 8, (byte) (int) subscription.getKey(), push);
                } catch (IOException e) {
                    subscriptions.remove(session.getKey());
                }
            }
        }
    }

    @Override
    public void close() throws IOException {
        if (clock != null) {
            clock.shutdownNow();
        }
        server.close();
    }

    public static void main(String[] args) throws IOException {
        HqServer hq = new HqServer(Integer.parseInt(args[0]), HqMarket.SEED).start();
        hq.startClock(args.length > 1 ? Long.parseLong(args[1]) : 1000);
        System.out.println("hq stub server on 127.0.0.1:" + hq.getPort());
    }

    /** Answers now, and again on each tick while the session lives. */
    private void subscribe(StubServer.Request r, Supplier<MDBFNew> answer) throws IOException {
        subscriptions.computeIfAbsent(r.session, s -> new ConcurrentHashMap<>()).put(r.head.subType << 8 | r.head.pageId & 0xFF, answer);
        r.reply(answer.get());
    }

    private Instrument find(String code) {
        return market.instruments.get(code);
    }

    private static MDBFNew list(List<?> beans, HqFields.Table table) {
        MDBFNew rs = new MDBFNew();
        for (int i = 0; i < beans.size(); i++) {
            table.put(rs, i, beans.get(i));
        }
        return rs;
    }

    private MDBFNew stocks(List<Instrument> list) {
        List<StockInfo> infos = new ArrayList<>();
        for (Instrument in : list) {
            infos.add(market.snapshot(in));
        }
        return list(infos, HqFields.STOCK);
    }

    /** The records from start on, count of them (-1 for all). */
    private static <T> List<T> page(List<T> list, int start, int count) {
        int from = Math.min(Math.max(0, start), list.size());
        return list.subList(from, count < 0 ? list.size() : Math.min(list.size(), from + count));
    }

    /** Sorts by a sort type of FiledToName; false for one that names no column. */
    private static boolean sort(List<StockInfo> list, int sortType) {
        List<Integer> columns = HqFields.STOCK.columns();
        if (sortType < 0 || sortType >> 1 >= columns.size()) {
            return false;
        }
        int id = columns.get(sortType >> 1);
        Comparator<StockInfo> order = Comparator.comparing(s -> String.valueOf(HqFields.STOCK.get(s, id)));
        Object sample = list.isEmpty() ? null : HqFields.STOCK.get(list.get(0), id);
        if (sample instanceof Number) {
            order = Comparator.comparingDouble(s -> ((Number) HqFields.STOCK.get(s, id)).doubleValue());
        }
        list.sort((sortType & 1) == 0 ? order : order.reversed());
        return true;
    }

    /** A client's certificate: refused without a firm or a version. */
    private void cert(StubServer.Request r) throws IOException {
        MDBFNew request = r.mdbfNew();
        if (request.getInt(HqFields.TYPE) <= 0 || request.getString(HqFields.TEXT).isEmpty()) {
            r.replyError("证书无效");
            return;
        }
        MDBFNew reply = new MDBFNew();
        reply.add(HqFields.TYPE, request.getInt(HqFields.TYPE));
        reply.add(HqFields.TEXT, market.today());
        r.reply(reply);
    }

    private MDBFNew dict() {
        List<StockDictInfo> dict = new ArrayList<>();
        for (Instrument in : market.instruments.values()) {
            if (!in.isOption()) {
                StockDictInfo info = new StockDictInfo();
                info.market = in.market;
                info.zqdm = in.code;
                info.zqmc = in.name;
                info.zqlb = in.zqlb;
                info.sortFlag = dict.size();
                info.zqlbSortFlag = in.zqlb;
                dict.add(info);
            }
        }
        return list(dict, HqFields.DICT_ITEM);
    }

    private void quotes(StubServer.Request r, boolean list) throws IOException {
        MDBFNew request = r.mdbfNew();
        List<Instrument> found = new ArrayList<>();
        for (int i = 0; i < request.getRecordCount(); i++) {
            Instrument in = find(HqFields.QUOTE_REQUEST.get(request, i, new StockInfo()).zqdm);
            if (in != null) {
                found.add(in);
            }
        }
        if (!list && found.isEmpty()) {
            r.replyError("代码不存在");
            return;
        }
        subscribe(r, () -> stocks(found));
    }

    private void codeTable(StubServer.Request r) throws IOException {
        MDBFNew request = r.mdbfNew();
        String text = request.getString(HqFields.TEXT).toUpperCase();
        boolean stocksOnly = request.getInt(HqFields.TYPE) == 1;
        List<Instrument> found = new ArrayList<>();
        for (Instrument in : market.instruments.values()) {
            boolean kind = !stocksOnly || !in.isOption() && in.zqlb != HqMarket.INDEX;
            if (kind && (in.code.startsWith(text) || in.name.toUpperCase().contains(text))) {
                found.add(in);
            }
        }
        r.reply(stocks(found));
    }

    private void ticks(StubServer.Request r) throws IOException {
        QQDetailBean bean = HqFields.TICK_REQUEST.get(r.mdbfNew(), 0, new QQDetailBean());
        Instrument in = find(bean.code);
        List<QQDetailResponse> ticks = in == null ? Collections.emptyList() : market.ticks(in, bean.requestLen);
        r.reply(list(ticks, HqFields.TICK));
    }

    private void quanXi(StubServer.Request r) throws IOException {
        QuanXiBean bean = HqFields.QUAN_XI_REQUEST.get(r.mdbfNew(), 0, new QuanXiBean());
        List<QuanXiInfo> list = market.quanXi(bean.code, bean.isReturnLastDate == 1 ? market.today() : 0);
        r.reply(list(list, HqFields.QUAN_XI_INFO));
    }

    private void upload(StubServer.Request r) throws IOException {
        watchLists.put(r.session, HqFields.ZX_REQUEST.get(r.mdbfNew(), 0, new ZxStockBean()).codeList);
        r.reply(new MDBFNew());
    }

    private void rank(StubServer.Request r) throws IOException {
        MDBFNew request = r.mdbfNew();
        RankBean bean = HqFields.RANK_REQUEST.get(request, 0, new RankBean());
        List<StockInfo> infos = new ArrayList<>();
        for (String code : watchLists.getOrDefault(r.session, Collections.emptyList())) {
            if (find(code) != null) {
                infos.add(market.snapshot(find(code)));
            }
        }
        if (!sort(infos, bean.sortType)) {
            r.replyError("排序方式无效");
            return;
        }
        r.reply(list(infos, HqFields.STOCK));
    }

    private MDBFNew menu() {
        List<TypeTmenu> menu = new ArrayList<>();
        for (Instrument in : market.instruments.values()) {
            List<LocalDate> expiries = market.expiries(in.code);
            if (!in.isOption() && !expiries.isEmpty()) {
                TypeTmenu item = new TypeTmenu();
                item.name = in.name;
                item.code = in.code;
                item.market = (byte) in.market;
                item.zqlb = (byte) in.zqlb;
                StockInfo quote = market.snapshot(in);
                item.yesterday = quote.yesterday / Math.pow(10, in.priceTimes);
                item.noterday = (int) market.daysTo(expiries.get(0));
                for (LocalDate expiry : expiries) {
                    item.dateList.add(Integer.valueOf(expiry.format(HqMarket.YMD)));
                }
                menu.add(item);
            }
        }
        return list(menu, HqFields.MENU);
    }

    private void txbj(StubServer.Request r) throws IOException {
        MDBFNew request = r.mdbfNew();
        TypeTmenu bean = HqFields.MENU.get(request, 0, new TypeTmenu());
        boolean refresh = request.getInt(HqFields.TYPE) == 1;
        List<LocalDate> expiries = market.expiries(bean.code);
        if (expiries.isEmpty()) {
            r.replyError("无此标的的期权");
            return;
        }
        String date = bean.date == 0 ? expiries.get(0).format(HqMarket.YMD) : String.valueOf(bean.date);
        List<Instrument> series = new ArrayList<>();
        for (Instrument in : market.options(bean.code)) {
            if (in.expiry.format(HqMarket.YMD).equals(date)) {
                series.add(in);
            }
        }
        List<Instrument> rows = page(series, bean.startPos, bean.num);
        if (refresh) {
            subscribe(r, () -> stocks(rows));
        } else {
            r.reply(stocks(rows));
        }
    }

    private void hybj(StubServer.Request r) throws IOException {
        MDBFNew request = r.mdbfNew();
        HybjBean bean = HqFields.HYBJ_REQUEST.get(request, 0, new HybjBean());
        List<StockInfo> infos = new ArrayList<>();
        for (Instrument in : market.options(bean.code == null ? "" : bean.code)) {
            List<LocalDate> expiries = market.expiries(in.underlying.code);
            boolean date = bean.date < 0 || bean.date < expiries.size() && expiries.get(bean.date).equals(in.expiry);
            if (date && in.put == (bean.direction == 1)) {
                infos.add(market.snapshot(in));
            }
        }
        if (!sort(infos, bean.sortType)) {
            r.replyError("排序方式无效");
            return;
        }
        r.reply(list(page(infos, bean.startPos, bean.num), HqFields.STOCK));
    }

    private void kline(StubServer.Request r) throws IOException {
        KLineBean bean = HqFields.KLINE_REQUEST.get(r.mdbfNew(), 0, new KLineBean());
        Instrument in = find(bean.code);
        if (in == null) {
            r.replyError("代码不存在");
            return;
        }
        List<KLineInfo> lines = market.kline(in, bean.period, bean.num, bean.lastdate);
        r.reply(list(lines, HqFields.KLINE_INFO));
    }

    private void trend(StubServer.Request r) throws IOException {
        TrendBean bean = HqFields.TREND_REQUEST.get(r.mdbfNew(), 0, new TrendBean());
        Instrument in = find(bean.code);
        if (in == null) {
            r.replyError("代码不存在");
            return;
        }
        r.reply(trendReply(in, market.trend(in, bean.startTime)));
    }

    private void afterHours(StubServer.Request r) throws IOException {
        Instrument in = find(HqFields.TREND_REQUEST.get(r.mdbfNew(), 0, new TrendBean()).code);
        if (in == null || in.zqlb != 1 || in.market != (r.head.subType == HqFields.KCB_TREND ? 1 : 2)) {
            r.replyError("无盘后固定价格交易");
            return;
        }
        r.reply(trendReply(in, market.afterHours(in)));
    }

    private static MDBFNew trendReply(Instrument in, List<TrendInfo> points) {
        MDBFNew rs = list(points, HqFields.TREND_INFO);
        if (!points.isEmpty()) {
            TrendData data = new TrendData();
            data.zqdm = in.code;
            data.market = in.market;
            HqFields.TREND_CODE.put(rs, 0, data);
        }
        return rs;
    }

    /** The 科创板/创业板 stocks of a market and class, with the sha1 of the list (and of the pre table). */
    private MDBFNew board(int boardMarket, int zqlb, boolean pre) {
        KcbCybResp resp = new KcbCybResp();
        StringBuilder all = new StringBuilder();
        for (Instrument in : market.instruments.values()) {
            if (!in.isOption() && in.market == boardMarket && in.zqlb == zqlb) {
                StockInfo quote = market.snapshot(in);
                KcbCybItem item = new KcbCybItem();
                item.stockCode = in.code;
                item.stockName = in.name;
                item.cybStockName = in.name;
                item.market = String.valueOf(in.market);
                item.zqlb = String.valueOf(in.zqlb);
                item.marketType = in.market;
                String mark = in.mark;
                item.uwv = mark;
                item.dispVote = item.disVote = mark.equals("W") ? "是" : "否";
                item.uwProfit = item.cdrProfit = mark.equals("U") ? "否" : "是";
                item.uwText = item.profitText = mark.equals("U") ? "尚未盈利" : "";
                item.cdrText = item.remark = mark.equals("W") ? "具有表决权差异安排" : "";
                item.checkCode = mark;
                item.openPrice = item.cybOpenPrice = market.price(in, 0);
                item.closePrice = item.cybClosePrice = item.prevClose = quote.yesterday;
                item.highPrice = Math.max(quote.now, quote.yesterday);
                item.lowPrice = Math.min(quote.now, quote.yesterday);
                item.upperLimit = quote.upprice;
                item.volume = quote.volume;
                item.amount = quote.amount;
                resp.items.add(item);
                all.append(in.code).append(mark);
            }
        }
        resp.status = 1;
        resp.sha1 = sha1(all.toString());
        resp.preSha1 = pre ? sha1(preText()) : "";
        MDBFNew rs = list(resp.items, HqFields.KCB_CYB_ITEM);
        if (!resp.items.isEmpty()) {
            HqFields.KCB_CYB.put(rs, 0, resp);
        }
        return rs;
    }

    private String preText() {
        StringBuilder text = new StringBuilder();
        for (String[] row : market.pre) {
            text.append(String.join(",", row)).append(';');
        }
        return text.toString();
    }

    private void pre(StubServer.Request r) throws IOException {
        List<Hq0481Bean> rows = new ArrayList<>();
        for (String[] row : market.pre) {
            Hq0481Bean bean = new Hq0481Bean();
            bean.checkKey = Integer.parseInt(row[0]);
            bean.tradeStatus = row[1];
            bean.financStatus = row[2];
            bean.stockStatus = row[3];
            bean.fundStatus = row[4];
            rows.add(bean);
        }
        r.reply(list(page(rows, r.mdbfNew().getInt(HqFields.START), -1), HqFields.PRE_ITEM));
    }

    private void cybMarket(StubServer.Request r) throws IOException {
        Hq45Bean bean = new Hq45Bean();
        bean.status = market.closed() ? "已收盘" : "交易中";
        r.reply(list(Collections.singletonList(bean), HqFields.HQ45));
    }

    private void cybStock(StubServer.Request r) throws IOException {
        Hq46Bean bean = HqFields.HQ46.get(r.mdbfNew(), 0, new Hq46Bean());
        Instrument in = find(bean.code);
        if (in == null) {
            r.replyError("代码不存在");
            return;
        }
        bean.status = in.zqlb == 1 && in.market == 2 ? "正常交易" : "非创业板";
        r.reply(list(Collections.singletonList(bean), HqFields.HQ46));
    }

    private void beta(StubServer.Request r) throws IOException {
        MDBFNew request = r.mdbfNew();
        ZhdcBean bean = HqFields.BETA_REQUEST.get(request, 0, new ZhdcBean());
        Instrument index = find(bean.zsdm);
        if (index == null) {
            r.replyError("指数不存在");
            return;
        }
        MDBFNew rs = new MDBFNew();
        int rec = 0;
        for (String code : request.getString(HqFields.TEXT).split(",")) {
            Instrument in = find(code);
            if (in != null) {
                double[] betas = market.beta(in, index, bean.kLineCycle, bean.cycleTime);
                rs.moveToRecord(rec++);
                rs.add(HqFields.TEXT, code);
                rs.add(HqFields.VALUES, (0.33 + 0.67 * betas[0]) + "," + (0.33 + 0.67 * betas[1]));
            }
        }
        r.reply(rs);
    }

    private static String sha1(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%040x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
