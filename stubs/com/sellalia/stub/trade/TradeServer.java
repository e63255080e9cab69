/*
 * Stand-in for the broker's trading server (options and stocks), with its seed trade-seed.json.
 */
package com.sellalia.stub.trade;

import com.google.gson.Gson;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.stub.StubServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * Stands in for the broker's trading server (options and stocks) on loopback, over StubServer.
 * Accounts, funds, holdings, banks, past orders and contracts with prices come from the seed file
 * (trade-seed.json beside this file); the trade config it serves is src/main/assets/trade_server.ini.
 * Each connection logs in to one account (an options account "qq" or a stock account "gp"). A
 * limit order fills at once, at the contract's price, when that price is at or better than its
 * own, else it rests (funds or holdings frozen) until cancelled; orders not covered by funds or
 * holdings are refused. Requests (field ids as MakeMdbfPackage and MakeMdbfNewPackage write them):
 * <pre>
 * [146,1]  login                      MDBF account block {1 account, 4 branch, 21 trade date, 23 name,
 *                                     34 0, 35 0, 56 59 last login, 110 functions} + holder block {5, 6 0, 7 market, 118 1}
 * [146,17] trade config               the INI text, in parts
 * [146,25] password change (44: 1 trade, 2 fund, 4 PIN)   {20 text}
 * [146,40] banks                      rows {20 code, 21 name, 22 currency, 23 bank / 24 fund password needed, 25 balance}
 * [146,41] bank to account, [146,43] account to bank   {20 serial, 21 text}
 * [146,44] transfers                  rows {20 date, 21 bank, 22 direction, 23 amount, 24 status, 25 time, 38 serial}
 * options:
 * [146,217] funds                     {1, 20 balance, 21 margin, 22 available, 23 equity, 24 frozen, 25 value, 26 float P/L, 46 risk %}
 * [16,7]    funds (MDBFNew)           {148, 199 balance, 198 margin, 210 available, 1781 equity, 211 frozen, 1748 risk %}
 * [146,218] positions                 rows {1, 5, 7, 20 code, 21 22 name, 23 C/P, 26 0 long 1 short, 27 its text,
 *                                     28 0, 31 available, 32 float P/L, 33 margin, 34 quantity, 36 cost, 40 cost price, 41 price, 48 cost price}
 * [146,221] today's orders, [146,222] the open ones (the cancel list)   rows {5, 7, 20 order no, 21 date, 23 time, 24 code, 26 name,
 *                                     27 code, 30 side, 32 1 open 2 close, 33 its text, 38 quantity, 39 price,
 *                                     40 filled, 41 fill price, 42 status, 46 cancelled}
 * [146,226] today's fills             rows {20 code, 21 name, 23 C/P, 24 order no, 25 side, 26 open/close, 27 quantity,
 *                                     28 price, 29 amount, 53 date, 54 time}
 * [146,212] maximum quantity          {27}       [146,213] order {29 order no}     [146,214] cancel {20 order no}
 * [146,252] contract                  {7, 20 code, 21 name, 23 C/P, 27 strike, 28 underlying, 29 its name, 40 41 expiry, 42 margin}
 * stocks:
 * [146,2]  funds                      {1, 20 currency, 21 balance, 22 available, 23 withdrawable, 24 frozen, 25 value, 26 assets, 27 float P/L}
 * [146,10] holdings                   rows {1, 5, 7, 8 code, 9 name, 10 quantity, 11 available, 12 price, 13 value, 14 float P/L, 15 its %, 23 cost price}
 * [146,5] today's orders, [146,3] today's fills, [146,7] the open ones   rows {5, 7, 8, 9 name, 10 order no, 21 side,
 *                                     22 filled, 23 fill price, 24 fill amount, 25 fill time, 26 name, 33 side, 35 date,
 *                                     36 time, 38 quantity, 39 price, 41 42 status, 43 filled, 46 cancelled, 69 fill date}
 * [146,26] maximum quantity {23}      [3,0] order (MDBFNew {193 order no})      [6,2] pre-check: StockDesk
 * [146,28] cancel {20 order no}       [146,19] warning {7, 8, 19 the stock's warning of the seed or "", 20 ""}
 * both, MDBFNew: [16,11] today's orders, [16,30] past orders, [16,31] past fills (1830 first, 1832 records,
 *   1833..1834 dates): rows {1831 total, 22, 190, 183 736 code, 184 737 name, 193, 237 date, 1336 time, 1750 side,
 *   220 open/close, 185 price, 360 quantity, 242 status, 757 cancelled, 2178 fill price, 2180 filled, 2182 amount}
 * </pre>
 */
public class TradeServer extends StubServer {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyyMMdd");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    final Seed seed;
    final Map<Session, Account> logins = new ConcurrentHashMap<>();
    int nextNo = 1000;
    /** The web server (host:port, as the app's setting addr_web) that the seeds' pages are paths on; "" unset. */
    public volatile String web = "";

    static class Seed {
        List<Account> accounts;
        List<Contract> contracts;
    }

    static class Account {
        String zjzh, password, fundPassword, pin, name, kind, branch, functions;
        int riskLevel;
        double balance;
        int longLimit, positionLimit;
        List<Holder> holders;
        List<Position> positions;
        List<Bank> banks;
        List<Order> orders;
        List<String[]> transfers = new ArrayList<>();
        List<OptionsMoreDesk.Stock> stocks;
        List<OptionsMoreDesk.Combo> combos;
    }

    static class Holder {
        String gdzh;
        int market;
    }

    static class Contract {
        String code, name, type, underlying, underlyingName, expiry, warning;
        int market, unit, riskLevel;
        double price, strike, margin;
    }

    static class Position {
        String code;
        int direction, qty;
        double cost;
    }

    static class Bank {
        String code, name, password;
        double balance;
        int asksBankPassword, asksFundPassword;
    }

    static class Order {
        String no, date, time, code;
        int side, kp, qty, filled, cancelled;
        double price, fillPrice;
    }

    /** A request of a logged-in connection. */
    interface AccountHandler {
        void handle(Request r, Account a) throws IOException;
    }

    /** Listens on port (0: a free one) with the seed and config at their places under the project. */
    public TradeServer(int port) throws IOException {
        this(port, "stubs/com/sellalia/stub/trade/trade-seed.json", "src/main/assets/trade_server.ini");
    }

    public TradeServer(int port, String seedPath, String iniPath) throws IOException {
        super(port);
        try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get(seedPath)), StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(in, Seed.class);
        }
        handle(146, 1, this::login);
        handle(146, 17, r -> r.replyRaw(Files.readAllBytes(Paths.get(iniPath))));
        on(146, 25, this::changePassword);
        on(146, 40, (r, a) -> r.reply(banks(a)));
        on(146, 41, (r, a) -> transfer(r, a, 1));
        on(146, 43, (r, a) -> transfer(r, a, -1));
        on(146, 44, (r, a) -> r.reply(transfers(a)));
        on(146, 217, (r, a) -> r.reply(funds(a)));
        on(146, 2, (r, a) -> r.reply(funds(a)));
        on(16, 7, (r, a) -> r.reply(fundsNew(a)));
        on(146, 218, (r, a) -> r.reply(positions(a)));
        on(146, 10, (r, a) -> r.reply(positions(a)));
        on(146, 222, (r, a) -> r.reply(orders(a, TradeServer::isOpen)));
        on(146, 5, (r, a) -> r.reply(orders(a, o -> true)));
        on(146, 3, (r, a) -> r.reply(orders(a, o -> o.filled > 0)));
        on(146, 221, (r, a) -> r.reply(orders(a, o -> true)));
        on(146, 7, (r, a) -> r.reply(orders(a, TradeServer::isOpen)));
        on(146, 226, (r, a) -> r.reply(optionFills(a)));
        on(16, 11, (r, a) -> r.reply(history(a, r.mdbfNew(), today(), today(), o -> true)));
        on(16, 30, (r, a) -> r.reply(history(a, r.mdbfNew(), null, null, o -> true)));
        on(16, 31, (r, a) -> r.reply(history(a, r.mdbfNew(), null, null, o -> o.filled > 0)));
        on(146, 212, (r, a) -> maxQuantity(r, a, 27));
        on(146, 26, (r, a) -> maxQuantity(r, a, 23));
        on(146, 213, this::order);
        new SdxDesk(this);
        on(146, 214, this::cancel);
        on(146, 28, this::cancel);
        on(146, 252, this::contractInfo);
        new OptionsQueryDesk(this);
        new OptionsMoreDesk(this);
        on(146, 19, (r, a) -> {
            Contract c = contract(r.mdbf().getString(8));
            r.reply(rec(7, r.mdbf().getString(7), 8, r.mdbf().getString(8), 19, c == null || c.warning == null ? "" : c.warning, 20, ""));
        });
        StockDesk.register(this);
    }

    /** Runs alone: TradeServer PORT [WEB_HOST:PORT]. */
    public static void main(String[] args) throws IOException {
        TradeServer server = new TradeServer(Integer.parseInt(args[0]));
        server.web = args.length > 1 ? args[1] : "";
        server.start();
        System.out.println("trade server on 127.0.0.1:" + args[0]);
    }

    /** The address of a page on the web server: its path there; "" while either is unset. */
    String page(String path) {
        return path == null || path.isEmpty() || web.isEmpty() ? "" : "http://" + web + "/" + path;
    }

    void on(int mainType, int subType, AccountHandler handler) {
        handle(mainType, subType, r -> {
            Account a = logins.get(r.session);
            if (a == null) {
                r.replyError("请先登录");
                return;
            }
            synchronized (this) {
                handler.handle(r, a);
            }
        });
    }

    static String today() {
        return LocalDateTime.now().format(DATE);
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }

    static String price(double v) {
        return String.format("%.4f", v);
    }

    /** One record of (field id, value) pairs, added to row (or a new record). */
    static MDBF add(MDBF row, Object... fields) {
        for (int i = 0; i < fields.length; i += 2) {
            row.add((Integer) fields[i], String.valueOf(fields[i + 1]));
        }
        return row;
    }

    static MDBF rec(Object... fields) {
        return add(new MDBF(), fields);
    }

    /** The rows as one record set. */
    static MDBF join(List<MDBF> rows) {
        MDBF all = new MDBF();
        byte[] buf = new byte[8000];
        for (MDBF row : rows) {
            all.append(buf, 0, row.pack(0, 1, buf, 0, buf.length));
        }
        return all;
    }

    /** The rows as MDBFNew: its block is the MDBF block after the number of records. */
    static MDBFNew joinNew(List<MDBF> rows) {
        MDBF all = join(rows);
        byte[] buf = new byte[1 << 20];
        int n = all.pack(0, all.getRecordCount(), buf, 4, buf.length - 4);
        ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN).putInt(0, all.getRecordCount());
        MDBFNew packet = new MDBFNew();
        packet.unpack(buf, 0, n + 4);
        return packet;
    }

    static MDBFNew joinNew(MDBF row) {
        return joinNew(List.of(row));
    }

    Contract contract(String code) {
        for (Contract c : seed.contracts) {
            if (c.code.equals(code)) {
                return c;
            }
        }
        return null;
    }

    private static boolean isOption(Account a) {
        return "qq".equals(a.kind);
    }

    private synchronized void login(Request r) throws IOException {
        MDBF req = r.mdbf();
        for (Account a : seed.accounts) {
            if (a.zjzh.equals(req.getString(1)) && a.password.equals(req.getString(2))) {
                logins.put(r.session, a);
                MDBF info = rec(1, a.zjzh, 4, a.branch, 21, today(), 23, a.name, 34, 0, 35, 0, 56, today(), 59, LocalDateTime.now().format(TIME), 110, a.functions == null ? "" : a.functions);
                List<MDBF> holders = new ArrayList<>();
                for (Holder h : a.holders) {
                    holders.add(rec(5, h.gdzh, 6, 0, 7, h.market, 118, 1));
                }
                MDBF all = join(holders);
                byte[] buf = new byte[8000];
                int n = info.pack(0, 1, buf, 0, buf.length);
                n += all.pack(0, all.getRecordCount(), buf, n, buf.length - n);
                r.replyRaw(Arrays.copyOf(buf, n));
                return;
            }
        }
        r.replyError("账号或密码错误");
    }

    private void changePassword(Request r, Account a) throws IOException {
        MDBF req = r.mdbf();
        int type = req.getInt(44);
        String old = type == 2 ? a.fundPassword : type == 4 ? a.pin : a.password;
        if (!req.getString(45).equals(old)) {
            r.replyError("原密码错误");
        } else {
            if (type == 2) {
                a.fundPassword = req.getString(46);
            } else if (type == 4) {
                a.pin = req.getString(46);
            } else {
                a.password = req.getString(46);
            }
            r.reply(rec(20, "密码修改成功"));
        }
    }

    private MDBF banks(Account a) {
        List<MDBF> rows = new ArrayList<>();
        for (Bank b : a.banks) {
            rows.add(rec(20, b.code, 21, b.name, 22, "人民币", 23, b.asksBankPassword, 24, b.asksFundPassword, 25, money(b.balance)));
        }
        return join(rows);
    }

    /** direction 1: bank to account (the bank password, if the bank asks it), -1: account to bank (the fund password, if asked). */
    private void transfer(Request r, Account a, int direction) throws IOException {
        MDBF req = r.mdbf();
        Bank bank = null;
        for (Bank b : a.banks) {
            bank = b.code.equals(req.getString(40)) ? b : bank;
        }
        double amount = number(req.getString(41));
        String error = bank == null ? "账户无此银行" : amount <= 0 ? "转账金额错误"
                : direction > 0 && bank.asksBankPassword == 1 && !bank.password.equals(req.getString(42)) ? "银行密码错误"
                : direction < 0 && bank.asksFundPassword == 1 && !a.fundPassword.equals(req.getString(43)) ? "资金密码错误"
                : amount > (direction > 0 ? bank.balance : available(a)) ? "可转金额不足" : null;
        if (error != null) {
            r.replyError(error);
            return;
        }
        bank.balance -= direction * amount;
        a.balance += direction * amount;
        String no = String.valueOf(++nextNo);
        a.transfers.add(new String[]{today(), bank.name, direction > 0 ? "银行转证券" : "证券转银行", money(amount), "成功",
                LocalDateTime.now().format(TIME), no});
        r.reply(rec(20, no, 21, "转账成功"));
    }

    static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private MDBF transfers(Account a) {
        List<MDBF> rows = new ArrayList<>();
        for (String[] t : a.transfers) {
            rows.add(rec(20, t[0], 21, t[1], 22, t[2], 23, t[3], 24, t[4], 25, t[5], 38, t[6]));
        }
        return join(rows);
    }

    /** Long value, short value, margin and float P/L of the positions at the contracts' prices. */
    private double[] valuation(Account a) {
        double[] v = new double[4];
        for (Position p : a.positions) {
            Contract c = contract(p.code);
            double value = c.price * p.qty * c.unit;
            v[p.direction] += value;
            v[2] += p.direction == 1 ? c.margin * p.qty : 0;
            v[3] += (p.direction == 0 ? 1 : -1) * (value - p.cost * p.qty * c.unit);
        }
        return v;
    }

    private static boolean isOpen(Order o) {
        return o.filled + o.cancelled < o.qty;
    }

    /** An option closing order, or a stock sell. */
    private static boolean closes(Order o) {
        return o.kp == 2 || o.kp == 0 && o.side == 2;
    }

    /** The position an order opens or closes: 0 long (and stocks), 1 short. */
    private static int direction(Order o) {
        return o.kp == 0 || (o.side == 1) == (o.kp == 1) ? 0 : 1;
    }

    /** What today's open buy orders, and the margin of open sell-to-open orders, hold back. */
    private double frozen(Account a) {
        double frozen = 0;
        for (Order o : a.orders) {
            if (o.date.equals(today()) && isOpen(o)) {
                Contract c = contract(o.code);
                int open = o.qty - o.filled - o.cancelled;
                frozen += o.side == 1 ? o.price * open * c.unit : closes(o) ? 0 : c.margin * open;
            }
        }
        return frozen;
    }

    double available(Account a) {
        return a.balance - valuation(a)[2] - frozen(a);
    }

    MDBF funds(Account a) {
        double[] v = valuation(a);
        double equity = a.balance + v[0] - v[1];
        if (isOption(a)) {
            return rec(1, a.zjzh, 20, money(a.balance), 21, money(v[2]), 22, money(available(a)), 23, money(equity),
                    24, money(frozen(a)), 25, money(v[0] - v[1]), 26, money(v[3]), 46, money(equity > 0 ? v[2] * 100 / equity : 0));
        }
        return rec(1, a.zjzh, 20, "人民币", 21, money(a.balance), 22, money(available(a)), 23, money(available(a)),
                24, money(frozen(a)), 25, money(v[0]), 26, money(equity), 27, money(v[3]));
    }

    private MDBFNew fundsNew(Account a) {
        MDBF f = funds(a);
        return joinNew(rec(148, a.zjzh, 199, f.getString(20), 198, f.getString(21), 210, f.getString(22), 1781, f.getString(23),
                211, f.getString(24), 1748, f.getString(46)));
    }

    /** A position less what today's open closing orders hold back. */
    int closable(Account a, String code, int direction) {
        int qty = 0;
        for (Position p : a.positions) {
            qty += p.code.equals(code) && p.direction == direction ? p.qty : 0;
        }
        for (Order o : a.orders) {
            if (o.date.equals(today()) && o.code.equals(code) && closes(o) && direction(o) == direction) {
                qty -= o.qty - o.filled - o.cancelled;
            }
        }
        return qty;
    }

    String holder(Account a, int market) {
        for (Holder h : a.holders) {
            if (h.market == market) {
                return h.gdzh;
            }
        }
        return "";
    }

    private MDBF positions(Account a) {
        List<MDBF> rows = new ArrayList<>();
        for (Position p : a.positions) {
            Contract c = contract(p.code);
            int available = closable(a, p.code, p.direction);
            double value = c.price * p.qty * c.unit;
            double pl = (p.direction == 0 ? 1 : -1) * (value - p.cost * p.qty * c.unit);
            MDBF row = rec(1, a.zjzh, 5, holder(a, c.market), 7, c.market);
            rows.add(isOption(a)
                    ? add(row, 20, c.code, 21, c.name, 22, c.name, 23, c.type, 26, p.direction, 27, p.direction == 0 ? "权利仓" : "义务仓", 28, 0,
                    31, available, 32, money(pl), 33, money(p.direction == 1 ? c.margin * p.qty : 0), 34, p.qty,
                    36, money(p.cost * p.qty * c.unit), 40, price(p.cost), 41, price(c.price), 48, price(p.cost))
                    : add(row, 8, c.code, 9, c.name, 10, p.qty, 11, available, 12, price(c.price), 13, money(value), 14, money(pl),
                    15, money(pl * 100 / (p.cost * p.qty * c.unit)) + "%", 23, price(p.cost)));
        }
        return join(rows);
    }

    private static String side(Order o) {
        return o.side == 1 ? "买入" : "卖出";
    }

    private static String kp(Order o) {
        return o.kp == 1 ? "开仓" : o.kp == 2 ? "平仓" : side(o);
    }

    private static String status(Order o) {
        return o.filled > 0 ? "已成交" : o.cancelled > 0 ? "已撤单" : "未成交";
    }

    private MDBF orders(Account a, Predicate<Order> which) {
        List<MDBF> rows = new ArrayList<>();
        for (Order o : a.orders) {
            if (o.date.equals(today()) && which.test(o)) {
                Contract c = contract(o.code);
                MDBF row = rec(5, holder(a, c.market), 7, c.market, 26, c.name, 33, kp(o), 38, o.qty, 39, price(o.price),
                        42, status(o), 43, o.filled, 46, o.cancelled);
                rows.add(isOption(a)
                        ? add(row, 20, o.no, 21, o.date, 23, o.time, 24, c.code, 27, c.code, 30, side(o), 32, o.kp,
                        40, o.filled, 41, price(o.fillPrice))
                        : add(row, 8, c.code, 9, c.name, 10, o.no, 21, side(o), 22, o.filled, 23, price(o.fillPrice),
                        24, money(o.fillPrice * o.filled), 25, o.time, 35, o.date, 36, o.time, 41, status(o),
                        69, o.filled > 0 ? o.date : ""));
            }
        }
        return join(rows);
    }

    private MDBF optionFills(Account a) {
        List<MDBF> rows = new ArrayList<>();
        for (Order o : a.orders) {
            if (o.date.equals(today()) && o.filled > 0) {
                Contract c = contract(o.code);
                rows.add(rec(20, c.code, 21, c.name, 23, c.type, 24, o.no, 25, side(o), 26, kp(o), 27, o.filled,
                        28, price(o.fillPrice), 29, money(o.fillPrice * o.filled * c.unit), 53, o.date, 54, o.time));
            }
        }
        return join(rows);
    }

    /** Orders of the date range (the request's when from is null): a page of them, each with the total (1831). */
    MDBFNew history(Account a, MDBFNew req, String from, String to, Predicate<Order> which) {
        from = from != null ? from : req.getString(1833).replace("/", "");
        to = to != null ? to : req.getString(1834).isEmpty() ? "99999999" : req.getString(1834).replace("/", "");
        List<MDBF> rows = new ArrayList<>();
        for (Order o : a.orders) {
            if (o.date.compareTo(from) >= 0 && o.date.compareTo(to) <= 0 && which.test(o)) {
                Contract c = contract(o.code);
                rows.add(rec(22, c.market, 190, holder(a, c.market), 183, c.code, 736, c.code, 184, c.name, 737, c.name,
                        193, o.no, 237, o.date, 1336, o.time, 1750, side(o), 220, kp(o), 185, price(o.price), 360, o.qty,
                        242, status(o), 757, o.cancelled, 2178, price(o.fillPrice), 2180, o.filled,
                        2182, money(o.fillPrice * o.filled * c.unit)));
            }
        }
        int first = Math.min(Math.max(1, req.getInt(1830)) - 1, rows.size());
        int count = req.getInt(1832) > 0 ? req.getInt(1832) : rows.size();
        List<MDBF> page = rows.subList(first, Math.min(first + count, rows.size()));
        for (MDBF row : page) {
            add(row, 1831, rows.size());
        }
        return joinNew(page);
    }

    /** The order a request describes, in either format; null, with the refusal sent, for an unknown code. */
    Order parse(Request r, Account a) throws IOException {
        Order o = new Order();
        if (r.head.unused == 1) {
            MDBFNew req = r.mdbfNew();
            o.code = req.getString(736);
            o.side = req.getInt(1750);
            o.kp = req.getInt(220);
            o.qty = req.getInt(360);
            o.price = number(req.getString(185));
        } else {
            MDBF req = r.mdbf();
            o.code = req.getString(8);
            o.side = (req.getInt(14) - 1) % 2 + 1;
            o.kp = req.getInt(22);
            o.qty = req.getInt(21);
            o.price = number(req.getString(20));
        }
        // An options request without its open/close flag (the chart's quantity query) is an opening one.
        o.kp = isOption(a) ? Math.max(o.kp, 1) : 0;
        Contract c = contract(o.code);
        if (c == null) {
            r.replyError("证券代码不存在");
            return null;
        }
        o.price = o.price > 0 ? o.price : c.price;
        return o;
    }

    /** How many an order like o could buy or sell at most. */
    private int maxOf(Account a, Order o) {
        Contract c = contract(o.code);
        if (closes(o)) {
            return closable(a, o.code, direction(o));
        }
        int max = (int) Math.floor(available(a) / (o.side == 1 ? o.price * c.unit : c.margin));
        return isOption(a) ? max : max / 100 * 100;
    }

    private void maxQuantity(Request r, Account a, int key) throws IOException {
        Order o = parse(r, a);
        if (o != null) {
            r.reply(rec(key, maxOf(a, o)));
        }
    }

    void order(Request r, Account a) throws IOException {
        Order o = parse(r, a);
        if (o == null) {
            return;
        }
        if (o.qty <= 0 || o.qty > maxOf(a, o)) {
            r.replyError(o.qty <= 0 ? "委托数量错误" : closes(o) ? "可用持仓不足" : "可用资金不足");
            return;
        }
        LocalDateTime now = LocalDateTime.now();
        o.no = String.valueOf(++nextNo);
        o.date = now.format(DATE);
        o.time = now.format(TIME);
        Contract c = contract(o.code);
        if (o.side == 1 ? o.price >= c.price : o.price <= c.price) {
            fill(a, o, c);
        }
        a.orders.add(o);
        if (r.head.mainType == 146) {
            r.reply(rec(29, o.no));
        } else {
            r.reply(joinNew(rec(193, o.no)));
        }
    }

    /** Fills the whole order at the contract's price. */
    private void fill(Account a, Order o, Contract c) {
        o.filled = o.qty;
        o.fillPrice = c.price;
        a.balance += (o.side == 1 ? -1 : 1) * c.price * o.qty * c.unit;
        Position p = null;
        for (Position q : a.positions) {
            p = q.code.equals(o.code) && q.direction == direction(o) ? q : p;
        }
        if (p == null) {
            p = new Position();
            p.code = o.code;
            p.direction = direction(o);
            a.positions.add(p);
        }
        if (closes(o)) {
            p.qty -= o.qty;
            // an option position closed stays the day with quantity 0, as the broker's server keeps it
            a.positions.removeIf(q -> q.qty == 0 && !isOption(a));
        } else {
            p.cost = (p.cost * p.qty + c.price * o.qty) / (p.qty + o.qty);
            p.qty += o.qty;
        }
    }

    private void cancel(Request r, Account a) throws IOException {
        String no = r.mdbf().getString(27);
        for (Order o : a.orders) {
            if (o.no.equals(no) && o.date.equals(today()) && isOpen(o)) {
                o.cancelled = o.qty - o.filled;
                r.reply(rec(20, no));
                return;
            }
        }
        r.replyError("该委托不能撤单");
    }

    private void contractInfo(Request r, Account a) throws IOException {
        Contract c = contract(r.mdbf().getString(8));
        if (c == null) {
            r.replyError("合约不存在");
        } else {
            r.reply(rec(7, c.market, 20, c.code, 21, c.name, 23, c.type, 27, c.strike, 28, c.underlying, 29, c.underlyingName,
                    40, c.expiry, 41, c.expiry, 42, money(c.margin)));
        }
    }
}
