/*
 * Stand-in for the broker's servers (trading and market data): the core they share.
 */
package com.sellalia.stub;

import com.sellalia.common.net.CDataEncrypt;
import com.sellalia.common.net.CMobileProt;
import com.sellalia.common.net.MC_FrameHead;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.MLZW8192;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for the broker's servers (trading and market data): the core they share. A TCP server
 * on loopback that speaks the app's frame protocol (CMobileProt) with its own packet classes: it
 * accepts connections, answers the handshake [146,0] and agrees the keys, keeps one session id per
 * connection (a request of another session ends the connection), reads frames that come in parts,
 * decrypts and expands request bodies, and hands each (main, sub) request to the handler the
 * concrete server registered. Replies echo the request's pageId, are encrypted once the keys are
 * agreed, compressed when zip is set and that makes them smaller, and are sent in parts of at most
 * 8000 bytes of records.
 */
public class StubServer implements Closeable {
    private static final int MAX_BODY = 8000;
    private static final int LZW_END = 256;
    private static final int LZW_FIRST = 257;
    private static final int LZW_SIZE = 8192;
    private static final int LZW_BITS = 13;
    private final ServerSocket serverSocket;
    private final Map<Integer, Handler> handlers = new ConcurrentHashMap<>();
    private final AtomicInteger sessions = new AtomicInteger(0x5100);
    /** Replies go out LZW-compressed when set. */
    public volatile boolean zip;

    /** What a concrete server does with one request: reply through it, or not at all. */
    public interface Handler {
        void handle(Request request) throws IOException;
    }

    /** Packs records of an MDBF or MDBFNew: its pack method. */
    private interface Packer {
        int pack(int firstRec, int count, byte[] dst, int off, int max);
    }

    /** Listens on loopback; port 0 takes a free one (getPort). */
    public StubServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Registers the handler of requests (mainType, subType). */
    public void handle(int mainType, int subType, Handler handler) {
        handlers.put(mainType << 8 | subType, handler);
    }

    /** The handler registered for (mainType, subType), null when none. */
    public Handler handler(int mainType, int subType) {
        return handlers.get(mainType << 8 | subType);
    }

    public StubServer start() {
        Thread thread = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Session session = new Session(serverSocket.accept());
                    Thread reader = new Thread(session::run, "stub-session");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException ignored) {
                }
            }
        }, "stub-accept");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    /** One request: its header, its body as sent before encryption, and the session to reply on. */
    public static class Request {
        public final Session session;
        public final MC_FrameHead head;
        public final byte[] body;

        Request(Session session, MC_FrameHead head, byte[] body) {
            this.session = session;
            this.head = head;
            this.body = body;
        }

        public MDBF mdbf() {
            MDBF packet = new MDBF();
            packet.unpack(body, 0, body.length);
            return packet;
        }

        public MDBFNew mdbfNew() {
            MDBFNew packet = new MDBFNew();
            packet.unpack(body, 0, body.length);
            return packet;
        }

        public void reply(MDBF packet) throws IOException {
            session.send(head.mainType, head.subType, head.pageId, packet);
        }

        public void reply(MDBFNew packet) throws IOException {
            session.send(head.mainType, head.subType, head.pageId, packet);
        }

        /** A body that is not one record set (the login's two blocks, the trade config), in parts of at most 8000 bytes. */
        public void replyRaw(byte[] body) throws IOException {
            int parts = Math.max(1, (body.length + MAX_BODY - 1) / MAX_BODY);
            for (int i = 0; i < parts; i++) {
                byte[] part = Arrays.copyOfRange(body, i * MAX_BODY, Math.min(body.length, (i + 1) * MAX_BODY));
                session.sendFrame(head.mainType, head.subType, head.pageId, 0, 0, parts, i, part);
            }
        }

        public void replyError(String text) throws IOException {
            session.sendError(head.mainType, head.subType, head.pageId, text);
        }
    }

    /** One connection. Its send methods also serve pushes the server starts itself. */
    public class Session {
        public final int sessionId = sessions.incrementAndGet();
        private final Socket socket;
        private final byte[] key = Arrays.copyOf(CDataEncrypt.initialKey, 17);
        private boolean keysAgreed;

        Session(Socket socket) {
            this.socket = socket;
        }

        void run() {
            byte[] buf = new byte[18200];
            int len = 0;
            try (Socket s = socket) {
                InputStream in = s.getInputStream();
                int n;
                while ((n = in.read(buf, len, buf.length - len)) > 0) {
                    len += n;
                    int frame;
                    while ((frame = CMobileProt.frameLength(buf, len)) > 0) {
                        if (!dispatch(Arrays.copyOf(buf, frame))) {
                            return;
                        }
                        len -= frame;
                        System.arraycopy(buf, frame, buf, 0, len);
                    }
                    if (frame < 0 || len == buf.length) {
                        return;
                    }
                }
            } catch (IOException ignored) {
            }
        }

        private boolean dispatch(byte[] frame) throws IOException {
            MC_FrameHead head = new MC_FrameHead();
            CMobileProt.checkData(frame, frame.length, head);
            if (head.sessionId != 0 && head.sessionId != sessionId) {
                return false;
            }
            byte[] body = Arrays.copyOfRange(frame, CMobileProt.HEAD_LEN, frame.length);
            if (head.crypt == 1) {
                CDataEncrypt.crypt(body, 0, body.length, body, 0, body.length, key);
            }
            if (head.zip == 1) {
                byte[] expanded = new byte[MAX_BODY + 1000];
                int n = new MLZW8192().expand(body, body.length, expanded, expanded.length);
                if (n <= 0) {
                    return false;
                }
                body = Arrays.copyOf(expanded, n);
            }
            Request request = new Request(this, head, body);
            if (head.mainType == 146 && head.subType == 0) {
                handshake(request);
                return true;
            }
            Handler handler = handlers.get(head.mainType << 8 | head.subType);
            if (handler != null) {
                handler.handle(request);
            } else {
                request.replyError("不支持的请求[" + head.mainType + "," + head.subType + "]");
            }
            return true;
        }

        /** Key from the client's 1024 random bytes, a reply with the server's random text, then the key from that text. */
        private void handshake(Request request) throws IOException {
            byte[] clientRandom = request.mdbf().getBytes(21);
            CDataEncrypt.deriveKey(clientRandom, 1024, key, 16);
            keysAgreed = true;
            byte[] random = new byte[32];
            new SecureRandom().nextBytes(random);
            StringBuilder text = new StringBuilder();
            for (byte b : random) {
                text.append((char) ('A' + (b & 0xFF) % 26));
            }
            MDBF reply = new MDBF();
            reply.add(20, "stub-1.0");
            reply.add(21, text.toString());
            request.reply(reply);
            CDataEncrypt.deriveKey(text.toString().getBytes(StandardCharsets.US_ASCII), text.length(), key, 16);
        }

        public void send(int mainType, int subType, int pageId, MDBF packet) throws IOException {
            sendRecords(mainType, subType, pageId, 0, packet.getRecordCount(), packet::pack);
        }

        /** Sends MDBFNew with frame flag unused = 1; each part says how many records the whole has. */
        public void send(int mainType, int subType, int pageId, MDBFNew packet) throws IOException {
            sendRecords(mainType, subType, pageId, 1, packet.getRecordCount(), packet::pack);
        }

        /** An error text (errorFlag 1), which the app shows as what 102. */
        public void sendError(int mainType, int subType, int pageId, String text) throws IOException {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            sendFrame(mainType, subType, pageId, 0, 1, 1, 0, Arrays.copyOf(bytes, bytes.length + 1));
        }

        private void sendRecords(int mainType, int subType, int pageId, int unused, int records, Packer packer) throws IOException {
            List<byte[]> parts = new ArrayList<>();
            byte[] buf = new byte[MAX_BODY];
            int first = 0;
            do {
                int count = records - first;
                int n;
                while ((n = packer.pack(first, count, buf, 0, MAX_BODY)) < 0 && count > 1) {
                    count /= 2;
                }
                if (n < 0) {
                    throw new IOException("record over " + MAX_BODY + " bytes");
                }
                parts.add(Arrays.copyOf(buf, n));
                first += count;
            } while (first < records);
            for (int i = 0; i < parts.size(); i++) {
                sendFrame(mainType, subType, pageId, unused, 0, parts.size(), i, parts.get(i));
            }
        }

        private void sendFrame(int mainType, int subType, int pageId, int unused, int errorFlag, int packageNum, int packageNo, byte[] body) throws IOException {
            MC_FrameHead head = new MC_FrameHead();
            if (zip) {
                byte[] packed = new byte[body.length];
                int n = compress(body, body.length, packed, packed.length);
                if (n > 0) {
                    body = Arrays.copyOf(packed, n);
                    head.zip = 1;
                }
            }
            if (keysAgreed) {
                CDataEncrypt.crypt(body, 0, body.length, body, 0, body.length, key);
                head.crypt = 1;
            }
            head.mainType = mainType;
            head.subType = subType;
            head.pageId = (byte) pageId;
            head.unused = unused;
            head.errorFlag = errorFlag;
            head.packageNum = packageNum;
            head.packageNo = packageNo;
            head.sessionId = sessionId;
            head.bodyLength = body.length;
            byte[] frame = new byte[CMobileProt.HEAD_LEN + body.length];
            CMobileProt.makeFrame(head, frame, 0);
            System.arraycopy(body, 0, frame, CMobileProt.HEAD_LEN, body.length);
            synchronized (this) {
                OutputStream out = socket.getOutputStream();
                out.write(frame);
                out.flush();
            }
        }
    }

    /**
     * The stub's own encoder of MLZW8192's code layout: compresses src into dst; returns the bytes
     * written, or -1 when dstMax is too small.
     */
    private static int compress(byte[] src, int srcLen, byte[] dst, int dstMax) {
        Map<Integer, Integer> dict = new HashMap<>();
        int[] state = new int[3]; // out, bits, bitBuf
        int next = LZW_FIRST;
        int w = -1;
        for (int i = 0; i < srcLen; i++) {
            int b = src[i] & 0xFF;
            if (w < 0) {
                w = b;
                continue;
            }
            Integer code = dict.get(w << 8 | b);
            if (code != null) {
                w = code;
                continue;
            }
            if (!emit(w, dst, dstMax, state)) {
                return -1;
            }
            if (next < LZW_SIZE) {
                dict.put(w << 8 | b, next++);
            }
            w = b;
        }
        if ((w >= 0 && !emit(w, dst, dstMax, state)) || !emit(LZW_END, dst, dstMax, state)) {
            return -1;
        }
        if (state[1] > 0) {
            if (state[0] >= dstMax) {
                return -1;
            }
            dst[state[0]++] = (byte) state[2];
        }
        return state[0];
    }

    private static boolean emit(int code, byte[] dst, int dstMax, int[] state) {
        state[2] |= code << state[1];
        state[1] += LZW_BITS;
        while (state[1] >= 8) {
            if (state[0] >= dstMax) {
                return false;
            }
            dst[state[0]++] = (byte) state[2];
            state[2] >>>= 8;
            state[1] -= 8;
        }
        return true;
    }
}
