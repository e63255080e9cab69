package com.sellalia.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Handler;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.net.netty.jy.OptTradeMDBFRespListener;
import com.sellalia.common.net.netty.jy.qq.OptTradeQqNettyNet;
import com.sellalia.stub.StubServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The trade connection through the project's netty classes, against the stub server core. */
@RunWith(RobolectricTestRunner.class)
public class WireTest {
    private final BlockingQueue<Object> received = new LinkedBlockingQueue<>();
    private StubServer server;
    private OptTradeQqNettyNet net;

    /** The client side of the protocol, reduced to what these tests need. */
    private class Client implements OptTradeMDBFRespListener.TradeNet {
        final byte[] key = new byte[17];
        int sessionId;

        @Override
        public void connect() {
            byte[] random = new byte[1025];
            CDataEncrypt.fillRandom(random, 1024);
            MDBF packet = new MDBF();
            packet.add(20, "20090514.01");
            packet.add(21, random);
            System.arraycopy(CDataEncrypt.initialKey, 0, key, 0, 16);
            sendRequestMdbf(146, 0, packet);
            CDataEncrypt.deriveKey(random, 1024, key, 16);
        }

        @Override
        public int receive(byte[] frame, int length) {
            MC_FrameHead head = new MC_FrameHead();
            CMobileProt.checkData(frame, length, head);
            sessionId = sessionId == 0 ? head.sessionId : sessionId;
            byte[] body = Arrays.copyOfRange(frame, 16, length);
            if (head.crypt == 1) {
                CDataEncrypt.crypt(body, 0, body.length, body, 0, body.length, key);
            }
            if (head.zip == 1) {
                byte[] expanded = new byte[9000];
                body = Arrays.copyOf(expanded, new MLZW8192().expand(body, body.length, expanded, expanded.length));
            }
            MDBF reply = new MDBF();
            reply.unpack(body, 0, body.length);
            if (head.subType == 0) {
                String random = reply.getString(21);
                CDataEncrypt.deriveKey(random.getBytes(), random.length(), key, 16);
            }
            received.add(head);
            received.add(reply);
            return length;
        }

        @Override
        public int sendRequestMdbf(int mainType, int childType, MDBF packet) {
            byte[] buf = new byte[2048];
            int bytes = CDataEncrypt.crypt(buf, 16, packet.pack(0, 1, buf, 16, 2032), buf, 16, 2032, key);
            return sendBytes(buf, 0, CMobileProt.makeMdbfFrame(mainType, childType, 0, sessionId, childType, buf, 0, 16 + bytes, 1));
        }

        @Override
        public int sendRequest(int mainType, int childType, MDBFNew packet) {
            return -1;
        }

        @Override
        public int sendBytes(byte[] buf, int offset, int length) {
            return net.sendBytes(buf, offset, length);
        }

        @Override
        public void setHandler(Handler handler) {
        }

        @Override
        public Handler getHandler() {
            return null;
        }
    }

    @Subscribe
    public void onEvent(ResponseEvent event) {
        received.add(event);
    }

    private Client connect(int port) {
        Client client = new Client();
        OptTradeMDBFRespListener.setTradeNet(4, client);
        net = new OptTradeQqNettyNet(new OptTradeMDBFRespListener(4));
        net.connect(Collections.singletonList("127.0.0.1:" + port), true);
        return client;
    }

    private <T> T next(Class<T> type) throws InterruptedException {
        Object o = received.poll(5, TimeUnit.SECONDS);
        assertNotNull("nothing received", o);
        return type.cast(o);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        if (net != null) {
            net.disconnect();
        }
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void handshakeAgreesKeysThenAnEchoComesBackCompressed() throws Exception {
        server = new StubServer(0).start();
        server.handle(146, 99, request -> request.reply(request.mdbf()));
        server.zip = true;
        Client client = connect(server.getPort());

        assertEquals(0, next(MC_FrameHead.class).subType);
        assertEquals("stub-1.0", next(MDBF.class).getString(20));
        assertEquals("127.0.0.1:" + server.getPort(), QlMobileApp.getInstance().mConnectAddress.qqConnectedAddress);
        String text = String.join("", Collections.nCopies(100, "买入开仓"));
        MDBF echo = new MDBF();
        echo.add(30, text);
        client.sendRequestMdbf(146, 99, echo);

        MC_FrameHead head = next(MC_FrameHead.class);
        assertEquals(1, head.crypt);
        assertEquals(1, head.zip);
        assertEquals(client.sessionId, head.sessionId);
        assertEquals(text, next(MDBF.class).getString(30));
    }

    @Test
    public void aFrameOfAnotherSessionEndsTheConnection() throws Exception {
        EventBus.getDefault().register(this);
        server = new StubServer(0).start();
        Client client = connect(server.getPort());
        next(MC_FrameHead.class);
        next(MDBF.class);

        client.sessionId++;
        client.sendRequestMdbf(146, 2, new MDBF());
        ResponseEvent event = next(ResponseEvent.class);
        assertEquals(204, event.getWhat());
        assertEquals(1, event.getType());
    }

    @Test
    public void aFrameArrivingInPartsIsReadWhole() throws Exception {
        try (ServerSocket listen = new ServerSocket(0)) {
            connect(listen.getLocalPort());
            MDBF packet = new MDBF();
            packet.add(21, "ABCDEFGH");
            byte[] frame = new byte[128];
            MC_FrameHead head = new MC_FrameHead();
            head.mainType = 146;
            head.sessionId = 77;
            head.bodyLength = packet.pack(0, 1, frame, 16, 112);
            int length = CMobileProt.makeFrame(head, frame, 0);
            try (Socket socket = listen.accept()) {
                OutputStream out = socket.getOutputStream();
                for (int from = 0; from < length; from += 10) {
                    out.write(frame, from, Math.min(10, length - from));
                    out.flush();
                    Thread.sleep(20);
                }
                assertEquals(77, next(MC_FrameHead.class).sessionId);
                assertNotEquals(0, next(MDBF.class).getRecordCount());
            }
        }
    }
}
