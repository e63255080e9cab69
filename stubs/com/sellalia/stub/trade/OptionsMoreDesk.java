package com.sellalia.stub.trade;

import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.stub.StubServer;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The options requests of the stub trading server for exercise, lock/unlock of the underlying,
 * combination strategies and transfers, on TradeServer's state (and the account's underlying
 * holdings, seed key "stocks"). Requests and replies:
 * <pre>
 * [146,228] lockable underlyings      rows {5 holder, 7 market, 20 code, 21 name, 22 lockable, 23 locked}
 * [146,215] lock/unlock quantity (MDBF {5, 7, 8 code, 14 1 lock 2 unlock})   {20 quantity}
 * [146,216] lock/unlock order (the same and 21 quantity)   {20 order no}; refused past the quantity
 * exercise (MDBFNew replies):
 * [16,15] long positions              rows {22 market, 190 holder, 183 underlying, 184 its name, 736 code, 737 name,
 *                                     1704 C/P, 1705 认购/认沽, 1032 0, 287 quantity, 212 exercisable, 263 cost price,
 *                                     198 float P/L, 1712 exercise date, 1801 strike}
 * [16,2]  exercise maximum (MDBF as [146,212])   {212}: the long position less its exercises and closing orders
 * [16,3]  exercise (MDBFNew order, 1750 = 39)    {193 order no}; other sides are orders as [3,0]
 * [16,19] combined exercise (MDBF {5, 7, 8 call, 9 put, 21 quantity})   {193}: both long, one underlying and
 *                                     expiry, the call's strike below the put's, the quantity within both
 * [16,17] exercises, [16,18] combined exercises   rows {22, 190, 193 no, 237 date, 1336 time, 736 code, 737 name,
 *                                     185 strike, 360 quantity, 242 status, 757 cancelled, 219 type, 1534 1694 seats;
 *                                     combined: 1769 1729 call, 1771 1734 put}
 * [16,4]  cancel (MDBF {27 order no})  {193}
 * [16,16] assignments                 rows {22, 190, 736, 737, 1704, 1705, 285 quantity, 1801 strike, 1712 date,
 *                                     2194 settlement amount}: short positions whose expiry has passed
 * [16,21] automatic exercise (MDBFNew {736, empty: all})   rows {22, 190, 736, 737, 212, 2195 是/否, 2196 least profit}
 * [146,231] its setting (MDBF {5, 7, 8, 47 on, 48 least profit})   {20 no}
 * </pre>
 */
class OptionsMoreDesk {
    private final TradeServer server;

    /** An underlying the options account holds: its quantity, of which locked is locked for covered calls. */
    static class Stock {
        String code, name;
        int market, qty, locked;
    }

    /** An exercise, or with put a combined exercise (then code is its call). */
    static class Exercise {
        String no, date, time, code, put;
        int qty;
        boolean cancelled;
    }

    private final Map<TradeServer.Account, List<Exercise>> exercises = new HashMap<>();
    /** Automatic exercise by account and contract: on ("是"/"否") and least profit. */
    private final Map<TradeServer.Account, Map<String, String[]>> autoRights = new HashMap<>();

    OptionsMoreDesk(TradeServer server) {
        this.server = server;
        server.on(146, 228, (r, a) -> r.reply(lockable(a)));
        server.on(146, 215, (r, a) -> {
            Stock s = stock(a, r.mdbf().getString(8));
            if (s == null) {
                r.replyError("证券代码不存在");
            } else {
                r.reply(TradeServer.rec(20, r.mdbf().getInt(14) == 2 ? s.locked : s.qty - s.locked));
            }
        });
        server.on(146, 216, this::lock);
        server.on(16, 15, (r, a) -> r.reply(TradeServer.joinNew(longPositions(a))));
        server.on(16, 2, (r, a) -> r.reply(TradeServer.joinNew(List.of(TradeServer.rec(212, exercisable(a, r.mdbf().getString(8)))))));
        server.on(16, 3, this::exercise);
        server.on(16, 19, this::combinedExercise);
        server.on(16, 17, (r, a) -> r.reply(TradeServer.joinNew(exerciseRows(a, false))));
        server.on(16, 18, (r, a) -> r.reply(TradeServer.joinNew(exerciseRows(a, true))));
        server.on(16, 4, this::cancelExercise);
        server.on(16, 16, (r, a) -> r.reply(TradeServer.joinNew(assignments(a))));
        server.on(16, 21, (r, a) -> r.reply(TradeServer.joinNew(autoRightRows(a, r.mdbfNew().getString(736)))));
        server.on(146, 231, this::setAutoRight);
    }

    private static Stock stock(TradeServer.Account a, String code) {
        for (Stock s : a.stocks == null ? List.<Stock>of() : a.stocks) {
            if (s.code.equals(code)) {
                return s;
            }
        }
        return null;
    }

    private MDBF lockable(TradeServer.Account a) {
        List<MDBF> rows = new ArrayList<>();
        for (Stock s : a.stocks == null ? List.<Stock>of() : a.stocks) {
            rows.add(TradeServer.rec(5, server.holder(a, s.market), 7, s.market, 20, s.code, 21, s.name,
                    22, s.qty - s.locked, 23, s.locked));
        }
        return TradeServer.join(rows);
    }

    /** Locks (14 = 1) or unlocks (14 = 2) quantity 21 of underlying 8. */
    private void lock(StubServer.Request r, TradeServer.Account a) throws IOException {
        MDBF req = r.mdbf();
        Stock s = stock(a, req.getString(8));
        boolean unlock = req.getInt(14) == 2;
        int qty = req.getInt(21);
        String error = s == null ? "证券代码不存在" : qty <= 0 ? "委托数量错误"
                : qty > (unlock ? s.locked : s.qty - s.locked) ? (unlock ? "可解锁数量不足" : "可锁定数量不足") : null;
        if (error != null) {
            r.replyError(error);
            return;
        }
        s.locked += unlock ? -qty : qty;
        r.reply(TradeServer.rec(20, ++server.nextNo));
    }

    private List<Exercise> exercises(TradeServer.Account a) {
        return exercises.computeIfAbsent(a, k -> new ArrayList<>());
    }

    /** What of the long position in code can still be exercised. */
    private int exercisable(TradeServer.Account a, String code) {
        int qty = server.closable(a, code, 0);
        for (Exercise e : exercises(a)) {
            if (!e.cancelled && (code.equals(e.code) || code.equals(e.put))) {
                qty -= e.qty;
            }
        }
        return qty;
    }

    private List<MDBF> longPositions(TradeServer.Account a) {
        List<MDBF> rows = new ArrayList<>();
        for (TradeServer.Position p : a.positions) {
            TradeServer.Contract c = server.contract(p.code);
            if (p.direction == 0 && c.underlying != null) {
                rows.add(TradeServer.rec(22, c.market, 190, server.holder(a, c.market), 183, c.underlying, 184, c.underlyingName,
                        736, c.code, 737, c.name, 1704, c.type, 1705, "C".equals(c.type) ? "认购" : "认沽", 1032, 0, 287, p.qty,
                        212, exercisable(a, c.code), 263, TradeServer.price(p.cost),
                        198, TradeServer.money((c.price - p.cost) * p.qty * c.unit), 1712, c.expiry, 1801, TradeServer.price(c.strike)));
            }
        }
        return rows;
    }

    private Exercise record(TradeServer.Account a, String code, String put, int qty) {
        Exercise e = new Exercise();
        LocalDateTime now = LocalDateTime.now();
        e.no = String.valueOf(++server.nextNo);
        e.date = TradeServer.today();
        e.time = now.format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        e.code = code;
        e.put = put;
        e.qty = qty;
        exercises(a).add(e);
        return e;
    }

    /** [16,3]: an exercise when the side is 39, else an order. */
    private void exercise(StubServer.Request r, TradeServer.Account a) throws IOException {
        MDBFNew req = r.mdbfNew();
        if (req.getInt(1750) != 39) {
            server.order(r, a);
            return;
        }
        String code = req.getString(736);
        int qty = req.getInt(360);
        String error = server.contract(code) == null ? "合约不存在" : qty <= 0 ? "委托数量错误"
                : qty > exercisable(a, code) ? "可行权数量不足" : null;
        if (error != null) {
            r.replyError(error);
        } else {
            r.reply(TradeServer.joinNew(List.of(TradeServer.rec(193, record(a, code, null, qty).no))));
        }
    }

    private void combinedExercise(StubServer.Request r, TradeServer.Account a) throws IOException {
        MDBF req = r.mdbf();
        TradeServer.Contract call = server.contract(req.getString(8));
        TradeServer.Contract put = server.contract(req.getString(9));
        int qty = req.getInt(21);
        String error = call == null || put == null || !"C".equals(call.type) || !"P".equals(put.type) ? "须为一个认购和一个认沽合约"
                : !call.underlying.equals(put.underlying) || !call.expiry.equals(put.expiry) ? "两腿的标的和到期日须相同"
                : call.strike >= put.strike ? "认购行权价须低于认沽行权价"
                : qty <= 0 ? "委托数量错误"
                : qty > Math.min(exercisable(a, call.code), exercisable(a, put.code)) ? "可行权数量不足" : null;
        if (error != null) {
            r.replyError(error);
        } else {
            r.reply(TradeServer.joinNew(List.of(TradeServer.rec(193, record(a, call.code, put.code, qty).no))));
        }
    }

    private List<MDBF> exerciseRows(TradeServer.Account a, boolean combined) {
        List<MDBF> rows = new ArrayList<>();
        for (Exercise e : exercises(a)) {
            if ((e.put != null) == combined) {
                TradeServer.Contract c = server.contract(e.code);
                MDBF row = TradeServer.rec(22, c.market, 190, server.holder(a, c.market), 193, e.no, 237, e.date, 1336, e.time,
                        736, c.code, 737, c.name, 185, TradeServer.price(c.strike), 360, e.qty,
                        242, e.cancelled ? "已撤单" : "已报", 757, e.cancelled ? e.qty : 0, 219, combined ? "合并行权" : "行权",
                        1534, "", 1694, "");
                if (combined) {
                    TradeServer.add(row, 1769, c.code, 1729, c.name, 1771, e.put, 1734, server.contract(e.put).name);
                }
                rows.add(row);
            }
        }
        return rows;
    }

    private void cancelExercise(StubServer.Request r, TradeServer.Account a) throws IOException {
        String no = r.mdbf().getString(27);
        for (Exercise e : exercises(a)) {
            if (e.no.equals(no) && !e.cancelled && e.date.equals(TradeServer.today())) {
                e.cancelled = true;
                r.reply(TradeServer.joinNew(List.of(TradeServer.rec(193, no))));
                return;
            }
        }
        r.replyError("该委托不能撤单");
    }

    private List<MDBF> assignments(TradeServer.Account a) {
        List<MDBF> rows = new ArrayList<>();
        for (TradeServer.Position p : a.positions) {
            TradeServer.Contract c = server.contract(p.code);
            if (p.direction == 1 && c.expiry != null && c.expiry.compareTo(TradeServer.today()) < 0) {
                rows.add(TradeServer.rec(22, c.market, 190, server.holder(a, c.market), 736, c.code, 737, c.name, 1704, c.type,
                        1705, "C".equals(c.type) ? "认购" : "认沽", 285, p.qty, 1801, TradeServer.price(c.strike), 1712, c.expiry,
                        2194, TradeServer.money(c.strike * c.unit * p.qty)));
            }
        }
        return rows;
    }

    private List<MDBF> autoRightRows(TradeServer.Account a, String code) {
        List<MDBF> rows = new ArrayList<>();
        for (MDBF row : longPositions(a)) {
            row.moveFirst();
            String[] setting = autoRights.computeIfAbsent(a, k -> new HashMap<>()).getOrDefault(row.getString(736), new String[]{"否", "0.00"});
            if (code.isEmpty() || code.equals(row.getString(736))) {
                rows.add(TradeServer.rec(22, row.getString(22), 190, row.getString(190), 736, row.getString(736), 737, row.getString(737),
                        212, row.getString(212), 2195, setting[0], 2196, setting[1]));
            }
        }
        return rows;
    }

    private void setAutoRight(StubServer.Request r, TradeServer.Account a) throws IOException {
        MDBF req = r.mdbf();
        String code = req.getString(8);
        if (server.closable(a, code, 0) <= 0) {
            r.replyError("无该合约的权利仓");
            return;
        }
        double profit = TradeServer.number(req.getString(48));
        autoRights.computeIfAbsent(a, k -> new HashMap<>()).put(code, new String[]{req.getInt(47) == 1 ? "是" : "否", TradeServer.money(profit)});
        r.reply(TradeServer.rec(20, ++server.nextNo));
    }
}
