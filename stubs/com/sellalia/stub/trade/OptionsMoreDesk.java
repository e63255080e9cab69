package com.sellalia.stub.trade;

import com.sellalia.common.net.MDBF;
import com.sellalia.stub.StubServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The options requests of the stub trading server for exercise, lock/unlock of the underlying,
 * combination strategies and transfers, on TradeServer's state (and the account's underlying
 * holdings, seed key "stocks"). Requests and replies:
 * <pre>
 * [146,228] lockable underlyings      rows {5 holder, 7 market, 20 code, 21 name, 22 lockable, 23 locked}
 * [146,215] lock/unlock quantity (MDBF {5, 7, 8 code, 14 1 lock 2 unlock})   {20 quantity}
 * [146,216] lock/unlock order (the same and 21 quantity)   {20 order no}; refused past the quantity
 * </pre>
 */
class OptionsMoreDesk {
    private final TradeServer server;

    /** An underlying the options account holds: its quantity, of which locked is locked for covered calls. */
    static class Stock {
        String code, name;
        int market, qty, locked;
    }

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
}
