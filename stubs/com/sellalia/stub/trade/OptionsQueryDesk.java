/*
 * Stand-in for the broker's trading server (see TradeServer): the part that answers the options
 * queries of today's fills, the position summary and limits, the fund rows and the purchase limit.
 */
package com.sellalia.stub.trade;

import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.stub.StubServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The options queries of the stub trading server that TradeServer does not answer itself: today's
 * fills, the position summary and the position limits (paged like the history, 1830 first record,
 * 1832 records, each row with 1831 the total), the fund rows of the module query, and the purchase
 * limit (买入额度). Replies are MDBFNew:
 * <pre>
 * [16,12] today's fills               rows as [16,31]
 * [16,13] position summary            rows {22 market, 190 holder, 183 underlying, 184 its name, 736 code, 737 name,
 *                                     1755 权利仓/义务仓, 285 quantity, 287 available, 2186 cost price, 2187 price,
 *                                     2188 float P/L, 198 margin}
 * [16,14] position limits             a row per underlying {22 market, 183 underlying, 184 its name, 2190 long limit,
 *                                     2191 long held, 2192 total limit, 2193 total held}
 * [16,64] fund rows                   rows {2138 label, 2139 value}
 * [18,6]  purchase limit (MDBF {7 market})             {2123 most that may be applied for (the available funds
 *                                     in whole 10000s), 2124 the limit granted}
 * [16,84] apply (MDBF {7 market, 60 amount})            {193 application no}; refused past 2123 or off a 10000 step
 * </pre>
 */
class OptionsQueryDesk {
    private final TradeServer server;
    /** The purchase limit granted, by account and market. */
    private final Map<TradeServer.Account, Map<Integer, Double>> limits = new HashMap<>();

    OptionsQueryDesk(TradeServer server) {
        this.server = server;
        server.on(16, 12, (r, a) -> r.reply(server.history(a, r.mdbfNew(), TradeServer.today(), TradeServer.today(), o -> o.filled > 0)));
        server.on(16, 13, (r, a) -> r.reply(page(summary(a), r.mdbfNew())));
        server.on(16, 14, (r, a) -> r.reply(page(positionLimits(a), r.mdbfNew())));
        server.on(16, 64, (r, a) -> r.reply(TradeServer.joinNew(fundRows(a))));
        server.on(18, 6, (r, a) -> r.reply(TradeServer.joinNew(TradeServer.rec(2123, TradeServer.money(maxLimit(a)),
                2124, TradeServer.money(granted(a).getOrDefault(r.mdbf().getInt(7), 0d))))));
        server.on(16, 84, this::apply);
    }

    /** Rows from 1830 (first, from 1), at most 1832 of them, each with the total under 1831. */
    private static MDBFNew page(List<MDBF> rows, MDBFNew req) {
        int first = Math.min(Math.max(1, req.getInt(1830)) - 1, rows.size());
        int count = req.getInt(1832) > 0 ? req.getInt(1832) : rows.size();
        List<MDBF> page = rows.subList(first, Math.min(first + count, rows.size()));
        for (MDBF row : page) {
            TradeServer.add(row, 1831, rows.size());
        }
        return TradeServer.joinNew(page);
    }

    private List<MDBF> summary(TradeServer.Account a) {
        List<MDBF> rows = new ArrayList<>();
        for (TradeServer.Position p : a.positions) {
            TradeServer.Contract c = server.contract(p.code);
            double pl = (p.direction == 0 ? 1 : -1) * (c.price - p.cost) * p.qty * c.unit;
            rows.add(TradeServer.rec(22, c.market, 190, server.holder(a, c.market), 183, c.underlying, 184, c.underlyingName,
                    736, c.code, 737, c.name, 1755, p.direction == 0 ? "权利仓" : "义务仓", 285, p.qty,
                    287, server.closable(a, p.code, p.direction), 2186, TradeServer.price(p.cost), 2187, TradeServer.price(c.price),
                    2188, TradeServer.money(pl), 198, TradeServer.money(p.direction == 1 ? c.margin * p.qty : 0)));
        }
        return rows;
    }

    /** Each underlying of the contracts, with what the account holds on it against its limits. */
    private List<MDBF> positionLimits(TradeServer.Account a) {
        Map<String, TradeServer.Contract> underlyings = new LinkedHashMap<>();
        for (TradeServer.Contract c : server.seed.contracts) {
            if (c.underlying != null) {
                underlyings.putIfAbsent(c.underlying, c);
            }
        }
        List<MDBF> rows = new ArrayList<>();
        for (TradeServer.Contract u : underlyings.values()) {
            int held = 0, heldLong = 0;
            for (TradeServer.Position p : a.positions) {
                if (u.underlying.equals(server.contract(p.code).underlying)) {
                    held += p.qty;
                    heldLong += p.direction == 0 ? p.qty : 0;
                }
            }
            rows.add(TradeServer.rec(22, u.market, 183, u.underlying, 184, u.underlyingName, 2190, a.longLimit, 2191, heldLong,
                    2192, a.positionLimit, 2193, held));
        }
        return rows;
    }

    private List<MDBF> fundRows(TradeServer.Account a) {
        MDBF f = server.funds(a);
        String[][] labels = {{"20", "资金余额"}, {"22", "可用资金"}, {"21", "占用保证金"}, {"24", "冻结资金"}, {"23", "总权益"},
                {"26", "浮动盈亏"}, {"46", "风险度(%)"}};
        List<MDBF> rows = new ArrayList<>();
        for (String[] label : labels) {
            rows.add(TradeServer.rec(2138, label[1], 2139, f.getString(Integer.parseInt(label[0]))));
        }
        return rows;
    }

    private Map<Integer, Double> granted(TradeServer.Account a) {
        return limits.computeIfAbsent(a, k -> new HashMap<>());
    }

    private double maxLimit(TradeServer.Account a) {
        return Math.max(0, Math.floor(server.available(a) / 10000) * 10000);
    }

    private void apply(StubServer.Request r, TradeServer.Account a) throws IOException {
        MDBF req = r.mdbf();
        double amount = TradeServer.number(req.getString(60));
        if (amount <= 0 || amount % 10000 != 0) {
            r.replyError("申请额度必须是1万的整数倍");
        } else if (amount > maxLimit(a)) {
            r.replyError("申请额度不能超过最大可申请额度");
        } else {
            granted(a).put(req.getInt(7), amount);
            r.reply(TradeServer.joinNew(TradeServer.rec(193, String.valueOf(++server.nextNo))));
        }
    }
}
