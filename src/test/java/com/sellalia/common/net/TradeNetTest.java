/*
 * Drives the trade connection app.mTradeqqNet against a stub TradeServer on loopback and checks
 * the ResponseEvents it posts on the EventBus. Each test starts a server on a free port and stores
 * its address as the only qq and gp trade address. The reply helper drains the event queue until
 * the wanted [main, sub] pair shows up, so unrelated events are skipped. The cases are a
 * server-side failure followed by reconnect and re-login, a config sent in parts, a zipped reply,
 * a frame carrying another session, and a frame written in 10-byte slices over a raw socket.
 */
package com.sellalia.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.reconnect.ReconnectQqNetty;
import com.sellalia.stub.trade.TradeServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The trade nets as the screens use them, against the stub trading server on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class TradeNetTest {
    /**
     * A blocking queue, so that reply can wait on poll for events posted from other threads.
     */
    private final BlockingQueue<ResponseEvent> events = new LinkedBlockingQueue<>();
    private final QlMobileApp app = QlMobileApp.getInstance();
    /**
     * Replaced in aConfigSentInPartsIsSavedWholeAndRead; tearDown closes whichever server is
     * current.
     */
    private TradeServer server;

    @Subscribe
    public void onEvent(ResponseEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        EventBus.getDefault().register(this);
        server = new TradeServer(0);
        server.start();
        pointAt(server.getPort());
    }

    private void pointAt(int port) {
        app.spUtils.putArray(Collections.singletonList("127.0.0.1:" + port), "addr_trade_qq");
        app.spUtils.putArray(Collections.singletonList("127.0.0.1:" + port), "addr_trade_gp");
        app.qqAddressMap.clear();
        app.gpAddressMap.clear();
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        ReconnectQqNetty.getInstance().stop();
        // Cleared here because one test sets it to true.
        app.isTradeLogin = false;
        NettyManager.getInstance().disconnect(4);
        NettyManager.getInstance().disconnect(5);
        server.close();
    }

    /** The next reply to [main, sub], the replies to other requests passed over. */
    private ResponseEvent reply(int mainType, int subType) throws InterruptedException {
        // A single 10-second deadline for the whole search. poll waits only for the time left and
        // returns null once it has run out, which ends the loop and fails the test.
        long end = System.currentTimeMillis() + 10000;
        for (ResponseEvent e; (e = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            if (e.getMainType() == mainType && e.getSubType() == subType) {
                return e;
            }
        }
        fail("no reply to [" + mainType + "," + subType + "]");
        return null;
    }

    private ResponseEvent loginQq(String password) throws InterruptedException {
        // Setting an empty address list starts the connection. Its [146, 0] reply is awaited
        // before the login request goes out.
        app.mTradeqqNet.setNettyAddresses(new ArrayList<>());
        reply(146, 0);
        TradeLoginBean login = new TradeLoginBean();
        login.zjzh = "880001";
        login.tradePwd = password;
        app.mTradeqqNet.login(login);
        return reply(146, 1);
    }

    @Test
    public void aConnectionTheServerEndsIsReconnectedOnAFreshSessionAndLoggedInAgain() throws Exception {
        loginQq("123456");
        // Sets the flag and saved password a logged-in session would have. The test then expects a
        // second login reply without calling login itself.
        app.isTradeLogin = true;
        app.qqAccountInfo.mBasicInfo.PassWord = "123456";
        int session = app.mTradeqqNet.sessionId;
        // The server answers [146, 99] with an error. The expected sequence is a connection-end
        // event [0, 0] with what 204, then a login reply with what 100 on a new sessionId.
        server.handle(146, 99, r -> r.replyError("发送数据失败"));
        app.mTradeqqNet.sendRequestMdbf(146, 99, new MDBF());

        assertEquals(204, reply(0, 0).getWhat());
        assertEquals(100, reply(146, 1).getWhat());
        assertNotEquals(session, app.mTradeqqNet.sessionId);
        TradeBaseBean funds = new TradeBaseBean();
        // A query after the reconnect has to work on the new session; its reply carries the
        // account 880001 in field 1.
        app.mTradeqqNet.queryTrade217(funds);
        assertEquals("880001", ((MDBF) reply(146, 217).getData()).getString(1));
    }

    @Test
    public void aConfigSentInPartsIsSavedWholeAndRead() throws Exception {
        // Restarts the server with a config whose 9000-character comment line (the ";" line) makes
        // it large. The test then expects two [146, 17] replies before the file can be read.
        server.close();
        Path ini = Files.createTempFile("trade", ".ini");
        Files.write(ini, ("[opt_首页]\nfuncnum=1\n;" + String.join("", Collections.nCopies(9000, "x")) + "\nfunc1=146,217\n").getBytes("UTF-8"));
        server = new TradeServer(0, "stubs/com/sellalia/stub/trade/trade-seed.json", ini.toString());
        server.start();
        pointAt(server.getPort());
        app.mTradeqqNet.setNettyAddresses(new ArrayList<>());
        reply(146, 0);
        app.mTradeqqNet.sendRequestMdbf(146, 17, new MDBF());
        reply(146, 17);
        reply(146, 17);
        // Once both parts have arrived, the func1 key is read back from the saved config.
        assertEquals("146,217", app.getTradeCfg().ReadString("opt_首页", "func1", ""));
    }

    @Test
    public void aCompressedReplyIsExpandedAndAFrameOfAnotherSessionEndsTheConnection() throws Exception {
        // The server zips its replies, and the handler echoes the request. The text is 100 copies
        // of a four-character phrase, so 400 characters.
        server.zip = true;
        server.handle(146, 99, r -> r.reply(r.mdbf()));
        app.mTradeqqNet.setNettyAddresses(new ArrayList<>());
        reply(146, 0);
        String text = String.join("", Collections.nCopies(100, "买入开仓"));
        MDBF echo = new MDBF();
        echo.add(30, text);
        app.mTradeqqNet.sendRequestMdbf(146, 99, echo);
        assertEquals(text, ((MDBF) reply(146, 99).getData()).getString(30));

        // Bumping the client's sessionId makes the next exchange carry a session that does not
        // match. The test expects the connection-end event (what 204) instead of an echo.
        app.mTradeqqNet.sessionId++;
        app.mTradeqqNet.sendRequestMdbf(146, 99, echo);
        assertEquals(204, reply(0, 0).getWhat());
    }

    @Test
    public void aFrameArrivingInPartsIsReadWhole() throws Exception {
        // A bare ServerSocket in place of TradeServer, so the test controls exactly how the bytes
        // are written.
        try (ServerSocket listen = new ServerSocket(0)) {
            pointAt(listen.getLocalPort());
            app.mTradeqqNet.setNettyAddresses(new ArrayList<>());
            MDBF packet = new MDBF();
            packet.add(21, "ABCDEFGH");
            byte[] frame = new byte[128];
            MC_FrameHead head = new MC_FrameHead();
            head.mainType = 146;
            head.subType = 99;
            head.sessionId = 77;
            // The body is packed right after the header, into at most 112 bytes, and its packed
            // size becomes bodyLength.
            head.bodyLength = packet.pack(0, 1, frame, CMobileProt.HEAD_LEN, 112);
            int length = CMobileProt.makeFrame(head, frame, 0);
            try (Socket socket = listen.accept()) {
                OutputStream out = socket.getOutputStream();
                // Writes 10 bytes at a time with a 20 ms pause, so the frame arrives over many
                // reads.
                for (int from = 0; from < length; from += 10) {
                    out.write(frame, from, Math.min(10, length - from));
                    out.flush();
                    Thread.sleep(20);
                }
                assertEquals("ABCDEFGH", ((MDBF) reply(146, 99).getData()).getString(21));
                // The net takes over the session id 77 from the received head.
                assertEquals(77, app.mTradeqqNet.sessionId);
            }
        }
    }
}
