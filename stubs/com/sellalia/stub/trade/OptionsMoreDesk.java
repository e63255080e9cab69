/*
 * Stand-in for the broker's trading server (see TradeServer): the part that answers the options
 * exercise, lock/unlock, combination and advance transfer requests.
 */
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
 * combinations (seed key "combos"; MDBFNew):
 * [16,115] strategies ({22 market})   rows {1767 code, 1772 name, 1773 legs, 22 market, 1770 1700 directions (0 long,
 *                                     1 short), 1774 1775 C/P, 1776 1777 strike order (1 higher, 2 lower), 2201-2203 "S"}
 * [16,8]  positions                   rows {22, 190, 736, 737, 1704, 1032 direction, 1752 its text, 287 1753 quantity,
 *                                     212 available (less what combinations hold), 2091 in combinations, 192 price,
 *                                     263 285 cost price, 264 value, 288 cost, 198 float P/L, 1755 margin, 1751 0, 1758 code}
 * [16,1]  contract (MDBFNew {736})    {736, 183 underlying, 184 its name, 1714 margin per contract}
 * [16,112] how many (219 45 combine, 46 split; 1767, 1768 id, 1769 1770 1771 1700 legs)   {825}
 * [16,113] combine or split (the same and 360 quantity)   {193}: legs as the strategy asks, within 825
 * [16,114] combinations ({22, 1767} filters)   rows {22, 1767, 397 name, 1768 id, 1769 1729 1727 1770 first leg,
 *                                     1771 1734 1732 1700 second leg, 212 quantity}: at most what the legs' positions hold
 * advance transfers (预约转账, account to bank on a coming trade date; MDBFNew):
 * [20,48] the next trade date         {2205}
 * [20,49] advance transfer ({2206 date, 2207 amount, 2208 bank})   {193}; refused past the available funds
 * [20,50] advance transfers of a date ({1833 date})   rows {22 0, 193, 2206, 2207, 21 bank, 242 status}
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

    /** A combination the account holds: strategy, market, legs (direction 0 long, 1 short) and quantity. */
    static class Combo {
        String id, code, leg1, leg2;
        int market, dir1, dir2, qty;
    }

    /** The strategies: code, name, legs, directions, types, strike order (1 higher, 2 lower). */
    private static final String[][] STRATEGIES = {
            {"CNSJC", "认购牛市价差", "2", "0", "1", "C", "C", "2", "1"},
            {"CXSJC", "认购熊市价差", "2", "1", "0", "C", "C", "2", "1"},
            {"PNSJC", "认沽牛市价差", "2", "0", "1", "P", "P", "2", "1"},
            {"PXSJC", "认沽熊市价差", "2", "1", "0", "P", "P", "2", "1"},
            {"KS", "跨式空头", "2", "1", "1", "C", "P", "1", "1"},
            {"KKS", "宽跨式空头", "2", "1", "1", "C", "P", "1", "2"},
            {"ZBD", "普通转备兑", "1", "1", "", "C", "", "0", "0"},
            {"ZXJ", "备兑转普通", "1", "1", "", "C", "", "0", "0"}};

    private final Map<TradeServer.Account, List<Exercise>> exercises = new HashMap<>();
    /** Advance transfers by account: no, date, amount, bank. */
    private final Map<TradeServer.Account, List<String[]>> advances = new HashMap<>();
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
        server.on(16, 2, (r, a) -> r.reply(TradeServer.joinNew(TradeServer.rec(212, exercisable(a, r.mdbf().getString(8))))));
        server.on(16, 3, this::exercise);
        server.on(16, 19, this::combinedExercise);
        server.on(16, 17, (r, a) -> r.reply(TradeServer.joinNew(exerciseRows(a, false))));
        server.on(16, 18, (r, a) -> r.reply(TradeServer.joinNew(exerciseRows(a, true))));
        server.on(16, 4, this::cancelExercise);
        server.on(16, 16, (r, a) -> r.reply(TradeServer.joinNew(assignments(a))));
        server.on(16, 21, (r, a) -> r.reply(TradeServer.joinNew(autoRightRows(a, r.mdbfNew().getString(736)))));
        server.on(146, 231, this::setAutoRight);
        server.on(16, 115, (r, a) -> r.reply(TradeServer.joinNew(strategies(r.mdbfNew().getInt(22)))));
        server.on(16, 8, (r, a) -> r.reply(TradeServer.joinNew(comboPositions(a))));
        server.on(16, 1, this::contractOf);
        server.on(16, 112, (r, a) -> {
            String error = checkCombo(a, r.mdbfNew());
            if (error != null) {
                r.replyError(error);
            } else {
                r.reply(TradeServer.joinNew(TradeServer.rec(825, comboMax(a, r.mdbfNew()))));
            }
        });
        server.on(16, 113, this::combine);
        server.on(16, 114, (r, a) -> r.reply(TradeServer.joinNew(comboRows(a, r.mdbfNew()))));
        server.on(20, 48, (r, a) -> r.reply(TradeServer.joinNew(TradeServer.rec(2205, nextTradeDate()))));
        server.on(20, 49, this::advanceTransfer);
        server.on(20, 50, (r, a) -> r.reply(TradeServer.joinNew(advanceRows(a, r.mdbfNew().getString(1833)))));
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
        e.no = String.valueOf(++server.nextNo);
        e.date = TradeServer.today();
        e.time = LocalDateTime.now().format(TradeServer.TIME);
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
            r.reply(TradeServer.joinNew(TradeServer.rec(193, record(a, code, null, qty).no)));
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
            r.reply(TradeServer.joinNew(TradeServer.rec(193, record(a, call.code, put.code, qty).no)));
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
                r.reply(TradeServer.joinNew(TradeServer.rec(193, no)));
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

    private static List<MDBF> strategies(int market) {
        List<MDBF> rows = new ArrayList<>();
        for (String[] t : STRATEGIES) {
            rows.add(TradeServer.rec(1767, t[0], 1772, t[1], 1773, t[2], 22, market, 1770, t[3], 1700, t[4], 1774, t[5], 1775, t[6],
                    1776, t[7], 1777, t[8], 2201, "S", 2202, "S", 2203, "S"));
        }
        return rows;
    }

    private static List<Combo> combos(TradeServer.Account a) {
        if (a.combos == null) {
            a.combos = new ArrayList<>();
        }
        return a.combos;
    }

    private int held(TradeServer.Account a, String code, int direction) {
        int qty = 0;
        for (TradeServer.Position p : a.positions) {
            qty += p.code.equals(code) && p.direction == direction ? p.qty : 0;
        }
        return qty;
    }

    /** A combination's quantity as its legs' positions still hold it. */
    private int comboQty(TradeServer.Account a, Combo c) {
        int qty = Math.min(c.qty, held(a, c.leg1, c.dir1));
        return c.leg2 == null || c.leg2.isEmpty() ? qty : Math.min(qty, held(a, c.leg2, c.dir2));
    }

    /** What of a position combinations hold. */
    private int inCombos(TradeServer.Account a, String code, int direction) {
        int qty = 0;
        for (Combo c : combos(a)) {
            qty += (code.equals(c.leg1) && c.dir1 == direction) || (code.equals(c.leg2) && c.dir2 == direction) ? comboQty(a, c) : 0;
        }
        return qty;
    }

    private int free(TradeServer.Account a, String code, int direction) {
        return server.closable(a, code, direction) - inCombos(a, code, direction);
    }

    private List<MDBF> comboPositions(TradeServer.Account a) {
        List<MDBF> rows = new ArrayList<>();
        for (TradeServer.Position p : a.positions) {
            TradeServer.Contract c = server.contract(p.code);
            if (c.underlying == null) {
                continue;
            }
            double value = c.price * p.qty * c.unit;
            rows.add(TradeServer.rec(22, c.market, 190, server.holder(a, c.market), 736, c.code, 737, c.name, 1704, c.type,
                    1032, p.direction, 1752, p.direction == 0 ? "权利仓" : "义务仓", 287, p.qty, 1753, p.qty,
                    212, free(a, c.code, p.direction), 2091, inCombos(a, c.code, p.direction), 192, TradeServer.price(c.price),
                    263, TradeServer.price(p.cost), 285, TradeServer.price(p.cost), 264, TradeServer.money(value),
                    288, TradeServer.money(p.cost * p.qty * c.unit),
                    198, TradeServer.money((p.direction == 0 ? 1 : -1) * (value - p.cost * p.qty * c.unit)),
                    1755, TradeServer.money(p.direction == 1 ? c.margin * p.qty : 0), 1751, 0, 1754, "", 1758, c.code));
        }
        return rows;
    }

    private void contractOf(StubServer.Request r, TradeServer.Account a) throws IOException {
        TradeServer.Contract c = server.contract(r.mdbfNew().getString(736));
        if (c == null) {
            r.replyError("合约不存在");
        } else {
            r.reply(TradeServer.joinNew(TradeServer.rec(736, c.code, 183, c.underlying, 184, c.underlyingName,
                    1714, TradeServer.money(c.margin))));
        }
    }

    private Combo comboOf(TradeServer.Account a, String id) {
        for (Combo c : combos(a)) {
            if (c.id.equals(id) && comboQty(a, c) > 0) {
                return c;
            }
        }
        return null;
    }

    /** Why the request's legs do not make its strategy (type 45), or its combination cannot be split (46); null when they can. */
    private String checkCombo(TradeServer.Account a, MDBFNew req) {
        if (req.getInt(219) == 46) {
            return comboOf(a, req.getString(1768)) == null ? "组合不存在" : null;
        }
        String[] t = null;
        for (String[] s : STRATEGIES) {
            t = s[0].equals(req.getString(1767)) ? s : t;
        }
        TradeServer.Contract c1 = server.contract(req.getString(1769));
        TradeServer.Contract c2 = server.contract(req.getString(1771));
        if (t == null || c1 == null || (c2 == null) != "1".equals(t[2])) {
            return "组合策略或合约有误";
        }
        if (!t[3].equals(req.getString(1770)) || !t[5].equals(c1.type)) {
            return "第一腿不符合组合策略";
        }
        if (c2 != null) {
            if (!t[4].equals(req.getString(1700)) || !t[6].equals(c2.type)) {
                return "第二腿不符合组合策略";
            }
            if (!c1.underlying.equals(c2.underlying) || !c1.expiry.equals(c2.expiry) || c1.unit != c2.unit) {
                return "两腿的标的、到期日和合约单位须相同";
            }
            int order = Double.compare(c1.strike, c2.strike);
            if (t[7].equals(t[8]) ? order != 0 : "1".equals(t[7]) ? order <= 0 : order >= 0) {
                return "两腿的行权价不符合组合策略";
            }
        }
        return null;
    }

    /** How many of the request's combination can be made (45) or split (46). */
    private int comboMax(TradeServer.Account a, MDBFNew req) {
        if (req.getInt(219) == 46) {
            return comboQty(a, comboOf(a, req.getString(1768)));
        }
        int max = free(a, req.getString(1769), req.getInt(1770));
        return req.getString(1771).isEmpty() ? max : Math.min(max, free(a, req.getString(1771), req.getInt(1700)));
    }

    private void combine(StubServer.Request r, TradeServer.Account a) throws IOException {
        MDBFNew req = r.mdbfNew();
        int qty = req.getInt(360);
        String error = checkCombo(a, req);
        error = error != null ? error : qty <= 0 ? "委托数量错误" : qty > comboMax(a, req) ? "可用数量不足" : null;
        if (error != null) {
            r.replyError(error);
            return;
        }
        String no = String.valueOf(++server.nextNo);
        if (req.getInt(219) == 46) {
            Combo c = comboOf(a, req.getString(1768));
            c.qty = comboQty(a, c) - qty;
            combos(a).removeIf(k -> k.qty == 0);
        } else {
            Combo c = new Combo();
            c.id = "Z" + no;
            c.code = req.getString(1767);
            c.market = req.getInt(22);
            c.leg1 = req.getString(1769);
            c.dir1 = req.getInt(1770);
            c.leg2 = req.getString(1771);
            c.dir2 = req.getInt(1700);
            c.qty = qty;
            combos(a).add(c);
        }
        r.reply(TradeServer.joinNew(TradeServer.rec(193, no)));
    }

    private List<MDBF> comboRows(TradeServer.Account a, MDBFNew req) {
        List<MDBF> rows = new ArrayList<>();
        for (Combo c : combos(a)) {
            int qty = comboQty(a, c);
            if (qty <= 0 || (!req.getString(22).isEmpty() && req.getInt(22) != c.market)
                    || (!req.getString(1767).isEmpty() && !req.getString(1767).equals(c.code))) {
                continue;
            }
            String name = "";
            for (String[] t : STRATEGIES) {
                name = t[0].equals(c.code) ? t[1] : name;
            }
            TradeServer.Contract c1 = server.contract(c.leg1);
            MDBF row = TradeServer.rec(22, c.market, 1767, c.code, 397, name, 1768, c.id, 1769, c.leg1, 1729, c1.name,
                    1727, c1.type, 1770, c.dir1, 212, qty);
            TradeServer.Contract c2 = c.leg2 == null || c.leg2.isEmpty() ? null : server.contract(c.leg2);
            rows.add(c2 == null ? row : TradeServer.add(row, 1771, c.leg2, 1734, c2.name, 1732, c2.type, 1700, c.dir2));
        }
        return rows;
    }

    /** The next weekday after today. */
    private static String nextTradeDate() {
        java.time.LocalDate day = java.time.LocalDate.now().plusDays(1);
        while (day.getDayOfWeek().getValue() > 5) {
            day = day.plusDays(1);
        }
        return day.format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    private void advanceTransfer(StubServer.Request r, TradeServer.Account a) throws IOException {
        MDBFNew req = r.mdbfNew();
        double amount = TradeServer.number(req.getString(2207));
        String bank = a.banks.get(0).name;
        for (TradeServer.Bank b : a.banks) {
            bank = b.code.equals(req.getString(2208)) ? b.name : bank;
        }
        String error = req.getString(2206).compareTo(TradeServer.today()) <= 0 ? "预约日期须在今日之后"
                : amount <= 0 ? "转账金额错误" : amount > server.available(a) ? "可转金额不足" : null;
        if (error != null) {
            r.replyError(error);
            return;
        }
        String no = String.valueOf(++server.nextNo);
        advances.computeIfAbsent(a, k -> new ArrayList<>()).add(new String[]{no, req.getString(2206), TradeServer.money(amount), bank});
        r.reply(TradeServer.joinNew(TradeServer.rec(193, no)));
    }

    private List<MDBF> advanceRows(TradeServer.Account a, String date) {
        List<MDBF> rows = new ArrayList<>();
        for (String[] t : advances.getOrDefault(a, List.of())) {
            if (date.isEmpty() || date.equals(t[1])) {
                rows.add(TradeServer.rec(22, 0, 193, t[0], 2206, t[1], 2207, t[2], 21, t[3], 242, "已预约"));
            }
        }
        return rows;
    }
}
