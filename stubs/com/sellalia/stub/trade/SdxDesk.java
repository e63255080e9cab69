/*
 * Stand-in for the broker's trading server (see TradeServer): the part that answers the
 * suitability (适当性) requests and the hedge portfolio's stock holdings and funds.
 */
package com.sellalia.stub.trade;

import com.google.gson.Gson;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.stub.StubServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The suitability (适当性) requests of the stub trading server: the risk questionnaire, its
 * assessment and confirmation, the account's basic information, the reserved info, the agreement
 * sign and the pending items; and the hedge portfolio's (组合对冲) holdings and funds. The paper, the agreement text and the items come from sdx-seed.json
 * beside this file; each account keeps its assessed level, its answers to the information form and
 * what it signed. Requests come as MDBF {1 account, 50 paper, 51 answers, 52 sign value} or MDBFNew
 * {148 account, 682 paper, 687 answers}; answers are "n:a;" per question (n its place on the paper),
 * a multi-choice question's options joined by ',' or ':'. Replies (MDBFNew unless said):
 * <pre>
 * [1,36] questions        rows {682 question no, 683 0 single 1 multi choice, 685 text}
 * [1,37] options          rows {682 question no, 687 text}
 * [1,39] paper            {693 title}
 * [1,34] assessment       {559 result, 1855 buttons "id,label|", 2054 level table (a page on the web server), 1925 notice title, 1926 1927
 *                         the confirmation, 1929 risk mark, 1169 tip, 696 level, 1165 score, 1930 "0" e-sign needed}
 *                         (refused while a question is unanswered); the level becomes the account's
 * [1,6]   confirmation    {559 2214 text}; the level confirmed, the e-sign signed
 * [1,38]  risk level query                     {148, 1993 level, 1165 score, 237 date assessed}
 * [1,4]   agreement sign (MDBF)                {559 text}
 * [146,248] sign check (MDBF)                  {23 0 signed already, 29 the agreement}
 * [1,32]  basic information                    {161 name, 156 id, 1987 ... 1994, 1900 ... 1911 the form,
 *                                              165 education, 164 occupation, 1991 honesty: "code|label,code|..."
 *                                              (none while the account has no honesty record)}
 * [1,33]  update (1900 + i: mobile, email, address, zip, education, occupation, duty, investor,
 *         beneficiary, honesty type, score, code)   {559 text}
 * [1,60]  reserved info (614)                  {559 text}
 * [108,153] pending items                      rows {1871 name, 1869 param, 1870 status, 1873 page on the web server, 1875 category, 1882 message}
 * [108,152] token (1864 flag)                  {1865 token}
 * hedge portfolio (组合对冲):
 * [5,1]   stock holdings                       rows {148, 22 market, 183 code, 184 name, 263 cost price, 2185 value,
 *                                              285 quantity, 287 available, 2186 cost price, 2187 price, 2188 P/L, 2189 P/L %}
 * [5,2]   stock funds                          {148, 1781 assets, 2188 P/L, 2185 value}
 * </pre>
 */
class SdxDesk {
    private static final String EDUCATION = "高中及以下,1|大专,2|本科,3|硕士及以上,4";
    private static final String OCCUPATION = "企业职员,1|公务员,2|自由职业,3|其他,4";
    private static final String HONESTY = "诚信,1|失信,2";
    private final Seed seed;
    private final Map<TradeServer.Account, State> states = new HashMap<>();

    static class Seed {
        Paper paper;
        String agreement;
        List<Map<String, String>> items;
        /** By account: the basic information's fields (ID, birth, contacts, form answers, dates). */
        Map<String, Map<Integer, String>> info;
    }

    static class Paper {
        String title, levelTable;
        List<Question> questions;
        List<Object[]> levels;
    }

    static class Question {
        int no, type;
        String text;
        List<String> options;
        List<Integer> scores;
    }

    /** What an account holds on this desk. */
    static class State {
        String level = "", levelName = "", reserveInfo = "", assessed = "";
        int score;
        boolean confirmed, elecSigned, signed;
        final Map<Integer, String> info = new LinkedHashMap<>();

        String levelText() {
            return level.isEmpty() ? "未测评" : level + " " + levelName;
        }
    }

    SdxDesk(TradeServer server) throws IOException {
        try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get("stubs/com/sellalia/stub/trade/sdx-seed.json")),
                StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(in, Seed.class);
        }
        server.on(1, 36, (r, a) -> r.reply(questions()));
        server.on(1, 37, (r, a) -> r.reply(options()));
        server.on(1, 39, (r, a) -> r.reply(TradeServer.joinNew(TradeServer.rec(693, seed.paper.title))));
        server.on(1, 34, (r, a) -> assess(r, a, server));
        server.on(1, 38, (r, a) -> r.reply(TradeServer.joinNew(TradeServer.rec(148, a.zjzh, 1993, state(a).levelText(), 1165, state(a).score, 237, state(a).assessed))));
        server.on(1, 6, this::confirm);
        server.on(1, 4, (r, a) -> {
            state(a).signed = true;
            r.reply(TradeServer.rec(559, "协议签署成功"));
        });
        server.on(146, 248, (r, a) -> r.reply(TradeServer.rec(23, state(a).signed ? 0 : 1, 29, seed.agreement)));
        server.on(1, 32, (r, a) -> r.reply(info(a)));
        server.on(1, 33, this::update);
        server.on(1, 60, (r, a) -> {
            state(a).reserveInfo = r.mdbfNew().getString(614);
            r.reply(TradeServer.joinNew(TradeServer.rec(559, "预留信息修改成功")));
        });
        server.on(108, 153, (r, a) -> r.reply(items(server)));
        server.on(5, 1, (r, a) -> r.reply(TradeServer.joinNew(stockPositions(server, a))));
        server.on(5, 2, (r, a) -> r.reply(TradeServer.joinNew(stockSummary(server, a))));
        server.on(108, 152, (r, a) -> r.reply(TradeServer.joinNew(TradeServer.rec(1865, UUID.randomUUID().toString()))));
    }

    private State state(TradeServer.Account a) {
        return states.computeIfAbsent(a, k -> new State());
    }

    private MDBFNew questions() {
        List<MDBF> rows = new ArrayList<>();
        for (Question q : seed.paper.questions) {
            rows.add(TradeServer.rec(682, q.no, 683, q.type, 685, q.text));
        }
        return TradeServer.joinNew(rows);
    }

    private MDBFNew options() {
        List<MDBF> rows = new ArrayList<>();
        for (Question q : seed.paper.questions) {
            for (String option : q.options) {
                rows.add(TradeServer.rec(682, q.no, 687, option));
            }
        }
        return TradeServer.joinNew(rows);
    }

    /** The answers of a (1,34) or (1,6) request, whichever packet it came in. */
    private static String answers(StubServer.Request r) {
        return r.head.unused == 1 ? r.mdbfNew().getString(687) : r.mdbf().getString(51);
    }

    /** The score of the answers, or -1 (the first unanswered question's place then in [1]). */
    private int[] score(String answers) {
        Map<Integer, String> byPlace = new HashMap<>();
        for (String part : answers.split(";")) {
            int colon = part.indexOf(':');
            if (colon > 0) {
                byPlace.put(Integer.parseInt(part.substring(0, colon).trim()), part.substring(colon + 1));
            }
        }
        int score = 0;
        List<Question> questions = seed.paper.questions;
        for (int place = 1; place <= questions.size(); place++) {
            Question q = questions.get(place - 1);
            String chosen = byPlace.getOrDefault(place, "");
            int picked = 0;
            for (String option : chosen.split("[,:]")) {
                int n = option.trim().isEmpty() ? 0 : Integer.parseInt(option.trim());
                if (n >= 1 && n <= q.scores.size()) {
                    score += q.scores.get(n - 1);
                    picked++;
                }
            }
            if (picked == 0 || q.type == 0 && picked > 1) {
                return new int[]{-1, place};
            }
        }
        return new int[]{score, 0};
    }

    /** The level of a score: its code and name. */
    private String[] level(int score) {
        String[] level = null;
        for (Object[] l : seed.paper.levels) {
            if (score >= ((Number) l[0]).intValue()) {
                level = new String[]{(String) l[1], (String) l[2]};
            }
        }
        return level;
    }

    /** Scores the request's answers and makes their level the account's; null, with the refusal sent, while one is unanswered. */
    private String[] rate(StubServer.Request r, TradeServer.Account a) throws IOException {
        int[] score = score(answers(r));
        if (score[0] < 0) {
            r.replyError("第" + score[1] + "题答案无效");
            return null;
        }
        String[] level = level(score[0]);
        State s = state(a);
        s.level = level[0];
        s.levelName = level[1];
        s.score = score[0];
        s.assessed = TradeServer.today();
        return level;
    }

    private void assess(StubServer.Request r, TradeServer.Account a, TradeServer server) throws IOException {
        String[] level = rate(r, a);
        if (level == null) {
            return;
        }
        State s = state(a);
        s.confirmed = false;
        String result = "您的风险测评得分为" + s.score + "分，风险承受能力等级为" + level[0] + " " + level[1];
        r.reply(TradeServer.joinNew(TradeServer.rec(559, result, 1855, "4,重新测评|5,确认|99,风险等级对照表|",
                2054, server.page(seed.paper.levelTable), 1925, "风险测评结果告知书", 1926, result + "。",
                1927, "请确认您已知晓测评结果并接受相应的产品与服务。", 1929, level[0] + level[1], 1169,
                "投资者应审慎评估自身风险承受能力。", 696, level[1], 1165, s.score, 1930, s.elecSigned ? "1" : "0")));
    }

    private void confirm(StubServer.Request r, TradeServer.Account a) throws IOException {
        String[] level = rate(r, a);
        if (level == null) {
            return;
        }
        State s = state(a);
        s.confirmed = true;
        s.elecSigned = true;
        String text = "风险等级" + level[0] + " " + level[1] + "确认成功";
        r.reply(TradeServer.joinNew(TradeServer.rec(559, text, 2214, text)));
    }

    /** The form's fields, filled at first from the account and its seed information. */
    private Map<Integer, String> form(TradeServer.Account a) {
        Map<Integer, String> info = state(a).info;
        if (info.isEmpty()) {
            String[] values = {a.name, a.name, a.name, a.branch};
            int[] keys = {161, 1907, 1908, 1990};
            for (int i = 0; i < keys.length; i++) {
                info.put(keys[i], values[i]);
            }
            info.putAll(seed.info.get(a.zjzh));
            info.put(1911, "");
        }
        return info;
    }

    private MDBFNew info(TradeServer.Account a) {
        Map<Integer, String> info = form(a);
        MDBF row = new MDBF();
        for (Map.Entry<Integer, String> e : info.entrySet()) {
            TradeServer.add(row, e.getKey(), e.getValue());
        }
        State s = state(a);
        TradeServer.add(row, 1993, s.levelText(), 165, info.get(1904) + "|" + EDUCATION,
                164, info.get(1905) + "|" + OCCUPATION, 1991, info.get(1909).isEmpty() ? "" : info.get(1909) + "|" + HONESTY);
        return TradeServer.joinNew(row);
    }

    private void update(StubServer.Request r, TradeServer.Account a) throws IOException {
        MDBFNew req = r.mdbfNew();
        Map<Integer, String> info = form(a);
        for (int key = 1900; key <= 1911; key++) {
            String value = req.getString(key);
            // an unchanged honesty choice comes as "-1" or empty
            if (value != null && !(key == 1909 && (value.isEmpty() || "-1".equals(value)))) {
                info.put(key, value);
            }
        }
        r.reply(TradeServer.joinNew(TradeServer.rec(559, "修改成功")));
    }

    /** The stock account's holdings as the hedge portfolio reads them. */
    private static List<MDBF> stockPositions(TradeServer server, TradeServer.Account a) {
        List<MDBF> rows = new ArrayList<>();
        for (TradeServer.Position p : a.positions) {
            TradeServer.Contract c = server.contract(p.code);
            double value = c.price * p.qty * c.unit;
            double pl = value - p.cost * p.qty * c.unit;
            rows.add(TradeServer.rec(148, a.zjzh, 22, c.market, 183, c.code, 184, c.name, 263, TradeServer.price(p.cost),
                    2185, TradeServer.money(value), 285, p.qty, 287, server.closable(a, p.code, p.direction),
                    2186, TradeServer.price(p.cost), 2187, TradeServer.price(c.price), 2188, TradeServer.money(pl),
                    2189, String.format("%.2f%%", p.cost == 0 ? 0 : (c.price / p.cost - 1) * 100)));
        }
        return rows;
    }

    /** The stock account's total assets, floating P/L and market value. */
    private static MDBF stockSummary(TradeServer server, TradeServer.Account a) {
        double value = 0;
        double pl = 0;
        for (TradeServer.Position p : a.positions) {
            TradeServer.Contract c = server.contract(p.code);
            value += c.price * p.qty * c.unit;
            pl += (c.price - p.cost) * p.qty * c.unit;
        }
        return TradeServer.rec(148, a.zjzh, 1781, TradeServer.money(a.balance + value), 2188, TradeServer.money(pl),
                2185, TradeServer.money(value));
    }

    private MDBFNew items(TradeServer server) {
        List<MDBF> rows = new ArrayList<>();
        for (Map<String, String> item : seed.items) {
            rows.add(TradeServer.rec(1871, item.get("name"), 1869, item.get("param"), 1870, item.get("status"),
                    1873, server.page(item.get("url")), 1875, item.get("category"), 1882, item.get("message")));
        }
        return TradeServer.joinNew(rows);
    }
}
