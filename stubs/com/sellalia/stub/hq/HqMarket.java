/*
 * Stand-in for the broker's market-data server: its market, from the seed hq_seed.txt.
 */
package com.sellalia.stub.hq;

import com.sellalia.common.bean.KLineInfo;
import com.sellalia.common.bean.QQDetailResponse;
import com.sellalia.common.bean.QuanXiInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TrendInfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.IsoFields;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the market of the broker's market-data server: the stub server's data, from its
 * seed file (hq_seed.txt), and everything it answers computed from it. Each instrument's price
 * moves along its path (a point every few trading days, with the seed's intraday shape on top);
 * option prices and Greeks come from their underlying by Black-Scholes. The clock is a trading day
 * and a minute of its session (0 = 9:30 ... 240 = 15:00); tick() moves it on.
 */
public class HqMarket {
    public static final File SEED = new File("stubs/com/sellalia/stub/hq/hq_seed.txt");
    public static final DateTimeFormatter YMD = DateTimeFormatter.BASIC_ISO_DATE;
    private static final int MINUTES = 241;
    private static final double RATE = 0.02;
    /** The class (zqlb) of indexes. */
    public static final int INDEX = 3;

    /** One security: a stock, fund or index with its path, or an option contract. */
    public static class Instrument {
        public int market;
        public String code;
        public String name;
        public int zqlb;
        public int priceTimes;
        long volume;
        int days;
        int[] path;
        int seq;
        String mark = "";
        /** Suspended (停牌) by the seed. */
        boolean halted;
        /** Options: the underlying, strike, expiry, put, unit, volatility. */
        public Instrument underlying;
        public int strike;
        public LocalDate expiry;
        public boolean put;
        int unit;
        double volatility;

        public boolean isOption() {
            return underlying != null;
        }
    }

    /** A bar of minutes: its last minute and prices, volume and amount. */
    private static class Bar {
        long last;
        int open;
        int high;
        int low;
        int close;
        long volume;
        long amount;
    }

    public final Map<String, Instrument> instruments = new LinkedHashMap<>();
    public final List<QuanXiInfo> quanXi = new ArrayList<>();
    public final List<String[]> pre = new ArrayList<>();
    private final List<LocalDate> days = new ArrayList<>();
    private int[] wiggle;
    private int day;
    private int minute;

    public HqMarket(File seed) throws IOException {
        Map<String, String> clock = new LinkedHashMap<>();
        List<String[]> options = new ArrayList<>();
        List<String> halts = new ArrayList<>();
        for (String line : Files.readAllLines(seed.toPath(), StandardCharsets.UTF_8)) {
            int eq = line.indexOf('=');
            if (line.startsWith("#") || eq < 0) {
                continue;
            }
            String key = line.substring(0, eq);
            String[] v = line.substring(eq + 1).split(",");
            switch (key) {
                case "instrument": {
                    Instrument in = new Instrument();
                    in.market = Integer.parseInt(v[0]);
                    in.code = v[1];
                    in.name = v[2];
                    in.zqlb = Integer.parseInt(v[3]);
                    in.priceTimes = Integer.parseInt(v[4]);
                    in.volume = Long.parseLong(v[5]);
                    in.days = Integer.parseInt(v[6]);
                    in.path = new int[v.length - 7];
                    for (int i = 0; i < in.path.length; i++) {
                        in.path[i] = Integer.parseInt(v[7 + i]);
                    }
                    add(in);
                    break;
                }
                case "options":
                    options.add(v);
                    break;
                case "quanxi": {
                    QuanXiInfo info = new QuanXiInfo();
                    info.zqdm = v[0];
                    info.data = Integer.parseInt(v[1]);
                    info.bonus = Integer.parseInt(v[2]);
                    info.sgNume = Integer.parseInt(v[3]);
                    info.zzNume = Integer.parseInt(v[4]);
                    info.pgNume = Integer.parseInt(v[5]);
                    info.pgPrice = Integer.parseInt(v[6]);
                    info.SplitConsolidation = Integer.parseInt(v[7]);
                    info.capitalStock = Long.parseLong(v[8]);
                    quanXi.add(info);
                    break;
                }
                case "mark":
                    instruments.get(v[0]).mark = v[1];
                    break;
                case "halt":
                    halts.add(v[0]);
                    break;
                case "pre":
                    pre.add(v);
                    break;
                case "wiggle":
                    wiggle = new int[v.length];
                    for (int i = 0; i < v.length; i++) {
                        wiggle[i] = Integer.parseInt(v[i]);
                    }
                    break;
                default:
                    clock.put(key, v[0]);
            }
        }
        LocalDate start = LocalDate.parse(clock.get("start"), YMD);
        LocalDate today = LocalDate.parse(clock.get("today"), YMD);
        for (LocalDate d = start; d.isBefore(today.plusYears(2)); d = d.plusDays(1)) {
            if (d.getDayOfWeek().getValue() <= 5) {
                days.add(d);
            }
        }
        day = days.indexOf(today);
        minute = Integer.parseInt(clock.get("minute"));
        for (QuanXiInfo info : quanXi) {
            info.zqmc = instruments.get(info.zqdm).name;
        }
        for (String[] v : options) {
            addOptions(v, today);
        }
        for (String code : halts) {
            instruments.get(code).halted = true;
        }
    }

    private void add(Instrument in) {
        in.seq = instruments.size();
        instruments.put(in.code, in);
    }

    /** Four expiries from today on, each contract of each strike a call and a put. */
    private void addOptions(String[] v, LocalDate today) {
        Instrument underlying = instruments.get(v[0]);
        int code = Integer.parseInt(v[4]);
        List<LocalDate> expiries = new ArrayList<>();
        LocalDate month = today.withDayOfMonth(1);
        if (expiry(month).isBefore(today)) {
            month = month.plusMonths(1);
        }
        expiries.add(expiry(month));
        expiries.add(expiry(month = month.plusMonths(1)));
        while (expiries.size() < 4) {
            month = month.plusMonths(1);
            if (month.getMonthValue() % 3 == 0) {
                expiries.add(expiry(month));
            }
        }
        for (LocalDate expiry : expiries) {
            for (int s = 5; s < v.length; s++) {
                for (int put = 0; put < 2; put++) {
                    Instrument in = new Instrument();
                    in.underlying = underlying;
                    in.market = Integer.parseInt(v[1]);
                    in.code = String.valueOf(code++);
                    in.strike = Integer.parseInt(v[s]);
                    in.expiry = expiry;
                    in.put = put == 1;
                    in.name = underlying.name + (in.put ? "沽" : "购") + expiry.getMonthValue() + "月" + v[s];
                    in.priceTimes = 4;
                    in.unit = Integer.parseInt(v[2]);
                    in.volatility = Double.parseDouble(v[3]);
                    in.volume = 300;
                    add(in);
                }
            }
        }
    }

    private static LocalDate expiry(LocalDate month) {
        return month.with(TemporalAdjusters.dayOfWeekInMonth(4, DayOfWeek.WEDNESDAY));
    }

    /** The options of an underlying, by expiry, strike, call before put. */
    public List<Instrument> options(String underlying) {
        List<Instrument> list = new ArrayList<>();
        for (Instrument in : instruments.values()) {
            if (in.isOption() && (underlying.isEmpty() || in.underlying.code.equals(underlying))) {
                list.add(in);
            }
        }
        return list;
    }

    public List<LocalDate> expiries(String underlying) {
        List<LocalDate> list = new ArrayList<>();
        for (Instrument in : options(underlying)) {
            if (!list.contains(in.expiry)) {
                list.add(in.expiry);
            }
        }
        return list;
    }

    public synchronized void tick() {
        if (++minute == MINUTES) {
            minute = 0;
            day++;
        }
    }

    public synchronized int today() {
        return ymd(day);
    }

    /** The day's session is over (15:00). */
    public synchronized boolean closed() {
        return minute == MINUTES - 1;
    }

    public synchronized long daysTo(LocalDate date) {
        return ChronoUnit.DAYS.between(days.get(day), date);
    }

    private long now() {
        return (long) day * MINUTES + minute;
    }

    private int ymd(int d) {
        return Integer.parseInt(days.get(d).format(YMD));
    }

    /** The price at minute g (days since start times 241 plus the minute). */
    public int price(Instrument in, long g) {
        if (in.isOption()) {
            return (int) Math.max(1, Math.round(option(in, g)[0] * 10000));
        }
        // Each price is worked out from the minute alone. The seed path is interpolated over the
        // instrument's `days` trading days per point, then scaled by the wiggle in thousandths. A
        // real quote server instead reports prices from actual trades.
        double x = g / (MINUTES * (double) in.days);
        int i = (int) x % in.path.length;
        double base = in.path[i] + (in.path[(i + 1) % in.path.length] - in.path[i]) * (x - Math.floor(x));
        double y = (g + in.seq * 97L) / 20.0;
        int j = (int) y % wiggle.length;
        double w = wiggle[j] + (wiggle[(j + 1) % wiggle.length] - wiggle[j]) * (y - Math.floor(y));
        return (int) Math.round(base * (1000 + w) / 1000);
    }

    /** Black-Scholes price, delta, gamma, vega, theta (per day) and rho of an option at minute g. */
    private double[] option(Instrument in, long g) {
        double scale = Math.pow(10, in.underlying.priceTimes);
        double s = price(in.underlying, g) / scale;
        double k = in.strike / scale;
        long left = ChronoUnit.DAYS.between(days.get((int) (g / MINUTES)), in.expiry);
        double t = Math.max(left + (MINUTES - 1 - g % MINUTES) / 240.0, 0.01) / 365;
        double v = in.volatility;
        double d1 = (Math.log(s / k) + (RATE + v * v / 2) * t) / (v * Math.sqrt(t));
        double d2 = d1 - v * Math.sqrt(t);
        double pdf = Math.exp(-d1 * d1 / 2) / Math.sqrt(2 * Math.PI);
        double discount = k * Math.exp(-RATE * t);
        double sign = in.put ? -1 : 1;
        double price = sign * (s * cdf(sign * d1) - discount * cdf(sign * d2));
        double theta = (-s * pdf * v / (2 * Math.sqrt(t)) - sign * RATE * discount * cdf(sign * d2)) / 365;
        return new double[]{price, in.put ? cdf(d1) - 1 : cdf(d1), pdf / (s * v * Math.sqrt(t)), s * pdf * Math.sqrt(t) / 100,
                theta, sign * discount * t * cdf(sign * d2) / 100};
    }

    private static double cdf(double x) {
        double t = 1 / (1 + 0.2316419 * Math.abs(x));
        double y = t * (0.319381530 + t * (-0.356563782 + t * (1.781477937 + t * (-1.821255978 + t * 1.330274429))));
        double p = 1 - Math.exp(-x * x / 2) / Math.sqrt(2 * Math.PI) * y;
        return x >= 0 ? p : 1 - p;
    }

    /** The volume traded in minute g (shares, or contracts for options). */
    private long volume(Instrument in, long g) {
        return in.volume * (40 + ((g * 2654435761L + in.seq * 97L) >>> 7) % 120) / 100;
    }

    private long amount(Instrument in, long volume, int price) {
        return (long) (volume * price * (in.isOption() ? in.unit : 1) / Math.pow(10, in.priceTimes));
    }

    private long openInterest(Instrument in, long g) {
        return in.isOption() ? 5000 + (in.seq * 331L + g / MINUTES * 17) % 4000 + g % MINUTES : 0;
    }

    /** The day's first minute the instrument traded: options from four months before expiry. */
    private long listed(Instrument in) {
        if (!in.isOption()) {
            return 0;
        }
        int d = Collections.binarySearch(days, in.expiry.minusMonths(4));
        return (long) Math.max(0, d < 0 ? -d - 1 : d) * MINUTES;
    }

    /** The minutes [from, to] as one bar. */
    private Bar bar(Instrument in, long from, long to) {
        Bar bar = new Bar();
        bar.last = to;
        bar.open = price(in, from);
        bar.low = Integer.MAX_VALUE;
        for (long g = from; g <= to; g++) {
            int p = price(in, g);
            long v = volume(in, g);
            bar.high = Math.max(bar.high, p);
            bar.low = Math.min(bar.low, p);
            bar.close = p;
            bar.volume += v;
            bar.amount += amount(in, v, p);
        }
        return bar;
    }

    /** The close of the trading day before minute g's (the settlement for options). */
    private int previousClose(Instrument in, long g) {
        long d = g / MINUTES;
        return price(in, d == 0 ? 0 : d * MINUTES - 1);
    }

    /** A QL time: year, month, day, hour and minute packed as NumConverter reads them. */
    private int qlTime(long g) {
        LocalDate date = days.get((int) (g / MINUTES));
        int m = clockMinutes((int) (g % MINUTES));
        return date.getYear() << 20 | date.getMonthValue() << 16 | date.getDayOfMonth() << 11 | (m / 60) << 6 | m % 60;
    }

    /** Minutes since midnight of a session minute. */
    private static int clockMinutes(int k) {
        return k <= 120 ? 570 + k : 660 + k;
    }

    public synchronized StockInfo snapshot(Instrument in) {
        long g = now();
        long open = g - minute;
        StockInfo info = new StockInfo();
        info.zqdm = in.code;
        info.zqmc = in.name;
        info.zqmc_qq = in.name;
        info.market = (byte) in.market;
        info.zqlb = (byte) in.zqlb;
        info.priceTimes = (byte) in.priceTimes;
        info.xsws = (byte) in.priceTimes;
        Bar today = bar(in, open, g);
        info.now = today.close;
        info.yesterday = previousClose(in, g);
        info.volume = today.volume;
        info.amount = today.amount;
        info.average = (int) Math.round(today.amount * Math.pow(10, in.priceTimes) / (in.isOption() ? in.unit : 1) / today.volume);
        info.lb = (int) (100 * today.volume / (in.volume * (minute + 1)));
        int tick = 1;
        for (int i = 0; i < 5; i++) {
            // The five bid and ask levels sit one price unit apart around the last price, with
            // volumes from the synthetic volume formula. A real quote server takes these levels
            // from the exchange's order book.
            info.buyprice[i] = Math.max(tick, info.now - (i + 1) * tick);
            info.sellprice[i] = info.now + (i + 1) * tick;
            info.buyvolume[i] = volume(in, g + 7 * i + 1);
            info.sellvolume[i] = volume(in, g + 7 * i + 4);
        }
        info.buy = info.buyprice[0];
        info.sell = info.sellprice[0];
        info.hqtime = qlTime(g);
        // an option is adjusted on its underlying's ex-rights day
        info.cq = (byte) (quanXi(in.isOption() ? in.underlying.code : in.code, today()).stream().anyMatch(q -> q.data == today()) ? 1 : 0);
        info.tp = (byte) (in.halted ? 1 : 0);
        info.xg = (byte) (in.isOption() && listed(in) == open ? 1 : 0);
        int reference = info.yesterday;
        int limit;
        if (in.isOption()) {
            double[] greeks = option(in, g);
            info.Delta = greeks[1];
            info.Gamma = greeks[2];
            info.Vega = greeks[3];
            info.Theta = greeks[4];
            info.Rho = greeks[5];
            info.stockType = in.put ? 1 : 0;
            info.tradeMarket = in.market == 18 ? 1 : 2;
            // the strike in the option's own price units, as the app reads it (with the option's priceTimes)
            info.zxj = (int) Math.round(in.strike * Math.pow(10, in.priceTimes - in.underlying.priceTimes));
            info.ZRJSJ = info.yesterday;
            info.jrjsj = closed() ? info.now : 0;
            info.dqDate = Integer.parseInt(in.expiry.format(YMD));
            info.VOLUNIT = in.unit;
            info.cc = openInterest(in, g);
            info.titleNow = price(in.underlying, g) / Math.pow(10, in.underlying.priceTimes);
            // within the days 重要通告 counts: 10 for Shenzhen (19) and 2, else 5
            long left = daysTo(in.expiry);
            info.dq = (byte) (left >= 0 && left <= (in.market == 19 || in.market == 2 ? 10 : 5) ? 1 : 0);
            limit = (int) (previousClose(in.underlying, g) * Math.pow(10, 4 - in.underlying.priceTimes) / 10);
        } else {
            info.VOLUNIT = in.zqlb == INDEX ? 1 : 100;
            limit = in.zqlb == INDEX ? 0 : reference * (in.zqlb == 1 ? 20 : 10) / 100;
        }
        info.upprice = limit == 0 ? 0 : reference + limit;
        info.downprice = limit == 0 ? 0 : Math.max(tick, reference - limit);
        info.zd = info.now - reference;
        info.zf = reference == 0 ? 0 : (int) (10000L * info.zd / reference);
        return info;
    }

    /** Today's minutes up to now, labelled with their end (9:30 open first). */
    public synchronized List<TrendInfo> trend(Instrument in, int startTime) {
        List<TrendInfo> trend = new ArrayList<>();
        long open = now() - minute;
        long totalVolume = 0;
        long totalAmount = 0;
        for (int k = 0; k <= minute; k++) {
            long g = open + k;
            TrendInfo info = new TrendInfo();
            info.now = price(in, g);
            info.volume = volume(in, g);
            info.amount = amount(in, info.volume, info.now);
            info.totalVolume = totalVolume += info.volume;
            info.totalAmount = totalAmount += info.amount;
            info.average = (int) Math.round(totalAmount * Math.pow(10, in.priceTimes) / (in.isOption() ? in.unit : 1) / totalVolume);
            info.lb = (int) (100 * totalVolume / (in.volume * (k + 1)));
            info.ccl = openInterest(in, g);
            info.hqTimeInt = clockMinutes(k);
            info.sjc = 1;
            if (info.hqTimeInt >= startTime) {
                trend.add(info);
            }
        }
        return trend;
    }

    /** The after-hours fixed-price trading 15:05-15:30 once the day closed, a minute each. */
    public synchronized List<TrendInfo> afterHours(Instrument in) {
        List<TrendInfo> trend = new ArrayList<>();
        long close = now() - minute + MINUTES - 1;
        for (int k = 0; closed() && k < 25; k++) {
            TrendInfo info = new TrendInfo();
            info.now = price(in, close);
            info.average = info.now;
            info.volume = volume(in, close + k + 1) / 20;
            info.amount = amount(in, info.volume, info.now);
            info.sjc = 1;
            trend.add(info);
        }
        return trend;
    }

    /**
     * The last num bars of a period up to lastdate (yyyyMMdd, 0 for now). Periods: 1 day, 2 week,
     * 3 month, 12 year; 4, 6, 7 and 5 bars of 5, 15, 30 and 60 minutes.
     */
    public synchronized List<KLineInfo> kline(Instrument in, int period, int num, int lastdate) {
        long end = now();
        if (lastdate > 0 && lastdate < today()) {
            int d = Collections.binarySearch(days, LocalDate.parse(String.valueOf(lastdate), YMD));
            end = (d < 0 ? -d - 1 : d + 1) * (long) MINUTES - 1;
        }
        int span = period == 4 ? 5 : period == 6 ? 15 : period == 7 ? 30 : period == 5 ? 60 : 0;
        int daysPerBar = period == 2 ? 5 : period == 3 ? 23 : period == 12 ? 250 : 1;
        List<Bar> bars = new ArrayList<>();
        long first = listed(in);
        for (long d = end / MINUTES; end >= 0 && d >= first / MINUTES && bars.size() <= num * daysPerBar; d--) {
            long dayOpen = d * MINUTES;
            long last = Math.min(end, dayOpen + MINUTES - 1);
            if (span == 0) {
                bars.add(0, bar(in, dayOpen, last));
                continue;
            }
            for (long to = dayOpen + (last - dayOpen + span - 1) / span * span; to > dayOpen; to -= span) {
                bars.add(0, bar(in, to - span == dayOpen ? dayOpen : to - span + 1, Math.min(to, last)));
            }
        }
        if (period == 2 || period == 3 || period == 12) {
            bars = group(bars, period);
        }
        List<KLineInfo> lines = new ArrayList<>();
        for (int i = Math.max(0, bars.size() - num); i < bars.size(); i++) {
            Bar bar = bars.get(i);
            KLineInfo info = new KLineInfo();
            info.time = span == 0 ? ymd((int) (bar.last / MINUTES)) : qlTime(bar.last);
            info.open = bar.open;
            info.high = bar.high;
            info.low = bar.low;
            info.close = bar.close;
            info.volume = bar.volume;
            info.volume_s = in.isOption() || in.zqlb == INDEX ? bar.volume : bar.volume / 100;
            info.amount = bar.amount;
            info.ccl = openInterest(in, bar.last);
            info.jsj = in.isOption() ? bar.close : 0;
            info.yesterday = i == 0 ? previousClose(in, bar.last) : bars.get(i - 1).close;
            lines.add(info);
        }
        return lines;
    }

    /** Day bars merged into weeks, months or years. */
    private List<Bar> group(List<Bar> dayBars, int period) {
        List<Bar> bars = new ArrayList<>();
        long key = -1;
        for (Bar bar : dayBars) {
            LocalDate date = days.get((int) (bar.last / MINUTES));
            long k = period == 2 ? date.getLong(IsoFields.WEEK_BASED_YEAR) * 100 + date.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)
                    : period == 3 ? date.getYear() * 100L + date.getMonthValue() : date.getYear();
            Bar group = k == key ? bars.get(bars.size() - 1) : null;
            if (group == null) {
                bars.add(bar);
                key = k;
            } else {
                group.last = bar.last;
                group.high = Math.max(group.high, bar.high);
                group.low = Math.min(group.low, bar.low);
                group.close = bar.close;
                group.volume += bar.volume;
                group.amount += bar.amount;
            }
        }
        return bars;
    }

    /** Today's last count minutes as ticks, each the difference to the one before. */
    public synchronized List<QQDetailResponse> ticks(Instrument in, int count) {
        List<QQDetailResponse> ticks = new ArrayList<>();
        long open = now() - minute;
        int time = 0;
        int price = 0;
        for (int k = Math.max(0, minute - count + 1); k <= minute; k++) {
            QQDetailResponse tick = new QQDetailResponse();
            int t = clockMinutes(k) / 60 * 10000 + clockMinutes(k) % 60 * 100;
            int p = price(in, open + k);
            tick.timeHms = t - time;
            tick.price = p - price;
            time = t;
            price = p;
            ticks.add(tick);
        }
        return ticks;
    }

    /** The rights/dividend events of a code, those up to date only when date is not 0. */
    public List<QuanXiInfo> quanXi(String code, int date) {
        List<QuanXiInfo> list = new ArrayList<>();
        for (QuanXiInfo info : quanXi) {
            if (info.zqdm.equals(code) && (date == 0 || info.data <= date)) {
                list.add(info);
            }
        }
        return list;
    }

    /** The betas (simple and log returns) of code against index over the last count bars of period. */
    public double[] beta(Instrument in, Instrument index, int period, int count) {
        List<KLineInfo> a = kline(in, period, count + 1, 0);
        List<KLineInfo> b = kline(index, period, count + 1, 0);
        int n = Math.min(a.size(), b.size()) - 1;
        double[] betas = new double[2];
        for (int log = 0; log < 2 && n > 1; log++) {
            double[] x = new double[n];
            double[] y = new double[n];
            double mx = 0;
            double my = 0;
            for (int i = 0; i < n; i++) {
                x[i] = ret(b.get(b.size() - n - 1 + i).close, b.get(b.size() - n + i).close, log == 1);
                y[i] = ret(a.get(a.size() - n - 1 + i).close, a.get(a.size() - n + i).close, log == 1);
                mx += x[i] / n;
                my += y[i] / n;
            }
            double cov = 0;
            double var = 0;
            for (int i = 0; i < n; i++) {
                cov += (x[i] - mx) * (y[i] - my);
                var += (x[i] - mx) * (x[i] - mx);
            }
            betas[log] = var == 0 ? 0 : cov / var;
        }
        return betas;
    }

    private static double ret(int from, int to, boolean log) {
        return log ? Math.log((double) to / from) : (double) (to - from) / from;
    }
}
