/*
 * Stand-in for the broker's trading server (see TradeServer): the part that holds the suitability
 * rule of stock orders (the pre-check, the investor's answer and signature).
 */
package com.sellalia.stub.trade;

import com.sellalia.stub.StubServer;
import com.sellalia.stub.StubServer.Request;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The trading server's suitability (适当性) rule for stock orders, part of the stub TradeServer:
 * a stock whose risk level (seed riskLevel, R1..R5) is above the account's (C1..C5) is ordered
 * only after the investor has confirmed and signed the risk paper for it.
 * <pre>
 * [6,2] pre-check (the order's fields)   MDBFNew {559 "" when it may go; else 559 the notice, 433 2,
 *                                        1854 1 (report the answer), 1855 "0,放弃|1,继续委托", 1856 1 (sign),
 *                                        1857 1, 1862 the product's level}
 * [1,4] answer {mutualValue}             records the signature for the stock last asked about; {20 text};
 *                                        with no stock asked about, the sign of the account's agreement (SdxDesk)
 * [3,0] order                            refused ("...请先签署风险揭示书") while a signature is missing
 * </pre>
 */
final class StockDesk {
    private final TradeServer server;
    private final StubServer.Handler agreement;
    /** Per account: the stock its last pre-check asked about, and the stocks it signed for. */
    private final Map<TradeServer.Account, String> asked = new ConcurrentHashMap<>();
    private final Map<TradeServer.Account, Set<String>> signed = new ConcurrentHashMap<>();

    private StockDesk(TradeServer server) {
        this.server = server;
        this.agreement = server.handler(1, 4);
    }

    static void register(TradeServer server) {
        StockDesk desk = new StockDesk(server);
        server.on(6, 2, desk::preCheck);
        server.on(1, 4, desk::answer);
        server.on(3, 0, desk::order);
    }

    /** The contract when an order of it by a needs a signature it lacks, else null. */
    private TradeServer.Contract unsigned(TradeServer.Account a, TradeServer.Order o) {
        TradeServer.Contract c = server.contract(o.code);
        boolean needs = o.side == 1 && c.riskLevel > a.riskLevel;
        return needs && !signed.computeIfAbsent(a, k -> new HashSet<>()).contains(o.code) ? c : null;
    }

    private void preCheck(Request r, TradeServer.Account a) throws IOException {
        TradeServer.Order o = server.parse(r, a);
        if (o == null) {
            return;
        }
        TradeServer.Contract c = unsigned(a, o);
        if (c == null) {
            r.reply(TradeServer.joinNew(TradeServer.rec(559, "")));
            return;
        }
        asked.put(a, o.code);
        String notice = "您的风险承受能力等级为C" + a.riskLevel + "，" + c.name + "的风险等级为R" + c.riskLevel
                + "，高于您的风险承受能力。是否继续委托？";
        r.reply(TradeServer.joinNew(TradeServer.rec(559, notice, 433, 2, 1854, 1, 1855, "0,放弃|1,继续委托", 1856, 1,
                1857, 1, 1862, "R" + c.riskLevel)));
    }

    private void answer(Request r, TradeServer.Account a) throws IOException {
        String code = asked.remove(a);
        if (code == null) {
            agreement.handle(r);
            return;
        }
        signed.computeIfAbsent(a, k -> new HashSet<>()).add(code);
        r.reply(TradeServer.rec(20, "已签署"));
    }

    private void order(Request r, TradeServer.Account a) throws IOException {
        TradeServer.Order o = server.parse(r, a);
        if (o == null) {
            return;
        }
        if (unsigned(a, o) != null) {
            r.replyError("委托的产品风险等级高于您的风险承受能力，请先签署风险揭示书");
            return;
        }
        server.order(r, a);
    }
}
